package fairhost;

// The start command (mvn -q -Pstart test): starts the server stand-in, points the app at it with
// the "pointshow.server" setting, launches the app's launcher activity under Robolectric (the
// app's host here) and saves a PNG of each screen that it reaches, printing each path.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.activity.LoadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
	private int shots = 0;

	@Test
	public void start() throws Exception {
		FairServer server = FairServer.start(0);
		System.setProperty("pointshow.server", server.url());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class, launcher).setup().get();
		save(load, "splash");
		Intent next = null;
		for (int i = 0; i < 600 && next == null && !load.isFinishing(); i++) {
			idle();
			View splash = load.findViewById(R.id.imageSwitcher);
			if (splash.getVisibility() == View.VISIBLE && i % 20 == 19)
				splash.performClick();
			next = shadowOf(load).getNextStartedActivity();
		}
		save(load, "loading");
		if (next == null)
			next = shadowOf(load).getNextStartedActivity();
		if (next != null) {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			try {
				Activity home = Robolectric.buildActivity(screen, next).setup().get();
				for (int i = 0; i < 20; i++) { // lets the screen's opening animations run their course
					idle();
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				}
				save(home, screen.getSimpleName());
			} catch (RuntimeException e) {
				System.out.println(screen.getSimpleName() + " could not be shown: " + e);
			}
		}
		server.stop();
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}

	private void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + (++shots) + "-" + name + ".png").getAbsoluteFile();
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved: " + file);
	}
}

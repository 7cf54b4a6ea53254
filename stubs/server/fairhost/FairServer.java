package fairhost;

// A stand-in for the app's own server (http://www.fairhost.example), which can't be had. It is
// not that server: it answers, on 127.0.0.1, exactly the requests that http/WebService.java sends
// to <base>/Service/GetData.ashx (GET query, form or multipart POST, UTF-8), keeping the rows in
// memory (Store, seeded from seed.json beside this file), and serves uploaded files and QR
// pictures back at their server-relative paths. Api holds the per-nodeName logic.

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FairServer {
	static final String SEED = "stubs/server/fairhost/seed.json";

	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final Store db = new Store();
	final Api api = new Api(db, this);
	HttpServer http;
	ExecutorService pool;

	public static FairServer start(int port) throws IOException {
		FairServer s = new FairServer();
		try (InputStream in = new java.io.File(SEED).exists() ? new FileInputStream(SEED) : FairServer.class.getResourceAsStream("seed.json")) {
			s.db.seed(in);
		} catch (Exception e) {
			throw new IOException("seed: " + e, e);
		}
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "fairhost");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** A copy of one stored table's rows, for tests that check what a request stored. */
	public List<Map<String, Object>> rows(String table) {
		synchronized (api) {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : db.t(table))
				l.add(new LinkedHashMap<String, Object>(r));
			return l;
		}
	}

	/** Stores a row as the server's staff would (a published client version, say), for a test's setup. */
	public Map<String, Object> insert(String table, Map<String, Object> row) {
		synchronized (api) {
			return new LinkedHashMap<String, Object>(db.insert(table, new LinkedHashMap<String, Object>(row)));
		}
	}

	/** Serves bytes at a server-relative path (a published package, say), for a test's setup. */
	public void putFile(String path, byte[] bytes) {
		files.put(path, bytes);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
	}

	void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] out;
			String type = "text/plain; charset=utf-8";
			int code = 200;
			if (path.equalsIgnoreCase("/Service/GetData.ashx")) {
				Map<String, String> p = new LinkedHashMap<String, String>();
				List<Object[]> parts = new ArrayList<Object[]>();
				form(x.getRequestURI().getRawQuery(), p);
				byte[] body = x.getRequestBody().readAllBytes();
				String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
				Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
				if (ct.startsWith("multipart/") && b.find())
					multipart(body, b.group(1), p, parts);
				else
					form(new String(body, StandardCharsets.UTF_8), p);
				String reply;
				synchronized (api) {
					reply = api.answer(p, parts);
				}
				out = reply.getBytes(StandardCharsets.UTF_8);
			} else if ((out = files.get(path)) != null) {
				String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
				type = ext.equals("png") ? "image/png" : ext.matches("jpe?g") ? "image/jpeg" : ext.equals("amr") ? "audio/amr"
						: ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
			} else {
				code = 404;
				out = "not found".getBytes(StandardCharsets.UTF_8);
			}
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			try (OutputStream os = x.getResponseBody()) {
				os.write(out);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			x.sendResponseHeaders(500, -1);
		} finally {
			x.close();
		}
	}

	static void form(String q, Map<String, String> p) {
		if (q == null || q.isEmpty())
			return;
		for (String kv : q.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0)
				p.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
		}
	}

	/** Text parts go into p; each file part is added to files as {fileName, bytes}. */
	static void multipart(byte[] body, String boundary, Map<String, String> p, List<Object[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h), val = part.substring(h + 4);
			if (val.endsWith("\r\n"))
				val = val.substring(0, val.length() - 2);
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			byte[] raw = val.getBytes(StandardCharsets.ISO_8859_1);
			if (f.find())
				files.add(new Object[] { f.group(1), raw });
			else if (n.find())
				p.put(n.group(1), new String(raw, StandardCharsets.UTF_8));
		}
	}

	/** A PNG picture of a QR code holding text. */
	static byte[] qrPng(String text) {
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 2);
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, hints);
			BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

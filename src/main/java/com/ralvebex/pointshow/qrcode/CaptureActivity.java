/*
 * Runs a camera preview and decodes one frame at a time with ZXing until a code is found.
 * openCamera registers a one-shot preview callback; each frame is decoded when it arrives, and an
 * empty or repeated result only re-arms the callback through requestFrame. A JSON text with Type
 * and QRID is saved as a QR record and scanning resumes at once; any other text opens a remark
 * dialog, and the handling flag stops decoding until that dialog is dismissed. onResume opens the
 * camera and onPause releases it, while hasSurface decides whether the preview starts at once or
 * waits for surfaceCreated.
 */
package com.ralvebex.pointshow.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.MuiltGradeListAdapter;
import com.ralvebex.pointshow.http.DBManager;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码/条形码。
 * 二维码(JSON, 含Type和QRID)用SysUtil.SaveQR保存; 其他内容是产品条码, 填写备注后用SysUtil.SaveBar
 * 保存到偏好设置"ExpoID"/"CompanyID"所选的展会和公司。btn_choosecompany 选择展会和公司。
 * 每一帧预览图像在预览回调中(UI线程)解码。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private Context mContext;
	private Camera camera;
	private SurfaceView surfaceView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; it lets onResume start the preview at once
	 * on a surface that survived a pause.
	 */
	private boolean hasSurface = false;
	/** 条码备注对话框显示期间不再解码 */
	private boolean handling = false;
	/** 上一次处理的内容, 同一个码留在镜头前时不重复处理 */
	private String lastResult = null;
	/**
	 * Configured once in onCreate and reused for every frame; decode resets it after each attempt.
	 */
	private MultiFormatReader multiFormatReader;
	private Button btn_choosecompany;
	private Dialog chooseDialog;

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			// Returning here without re-arming leaves the camera with no callback, so no more
			// frames arrive until the dialog's dismiss listener calls requestFrame.
			if (handling || data == null)
				return;
			String text = decode(data, cam != null ? cam : camera);
			// Example: after code A is handled and its dialog closed, A still in view is skipped;
			// a different code B must be read before A is accepted again.
			if (text == null || text.equals(lastResult)) {
				requestFrame();
				return;
			}
			// Set before the text is handled, so the frames that follow compare against this text.
			lastResult = text;
			handleResult(text);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		mContext = this;

		// Limiting POSSIBLE_FORMATS to QR and the listed 1D formats keeps the reader from trying
		// other formats on every frame, and CHARACTER_SET tells it how to read byte content.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
				BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
				BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
				BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);

		surfaceView = (SurfaceView) findViewById(R.id.preview_view);

		btn_choosecompany = (Button) findViewById(R.id.btn_choosecompany);
		btn_choosecompany.setText(getCurrentCompanyName());
		btn_choosecompany.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showChooseDialog();
			}
		});

		Button btnQuit = (Button) findViewById(R.id.quit);
		btnQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = surfaceView.getHolder();
		// The camera is opened on every resume because onPause releases it.
		openCamera();
		if (hasSurface) {
			startPreview(holder);
		} else {
			// With no surface yet, the preview is started later by surfaceCreated through this
			// callback.
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		// While the surface still exists, the callback stays registered, so surfaceDestroyed can
		// still clear hasSurface.
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		cancelDialog();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a second surfaceCreated from restarting a preview that has already
		// started.
		if (!hasSurface) {
			hasSurface = true;
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera() {
		if (camera != null)
			return;
		try {
			camera = Camera.open();
		} catch (Exception e) {
			SysUtil.Log("CaptureActivity", "open camera fail: " + e.toString());
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(mContext, "无法打开摄像头", Toast.LENGTH_SHORT).show();
			return;
		}
		// In portrait only the on-screen image is rotated; the frame bytes keep the sensor's
		// orientation, and decode reads them as delivered.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			camera.setDisplayOrientation(90);
		}
		// 先注册回调, 预览开始后的第一帧即可解码
		camera.setOneShotPreviewCallback(previewCallback);
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			SysUtil.Log("CaptureActivity", "start preview fail: " + e.toString());
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Removing the callback before stopPreview and release keeps frames from reaching
			// previewCallback once the camera is gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 请求解码下一帧 */
	private void requestFrame() {
		// Does nothing while a remark dialog is open or the camera is closed, so a late frame
		// cannot start a second dialog.
		if (camera != null && !handling)
			camera.setOneShotPreviewCallback(previewCallback);
	}

	/**
	 * 解码一帧预览图像(NV21, 大小取自摄像头参数), 解码不出时返回null。
	 */
	private String decode(byte[] data, Camera cam) {
		if (cam == null)
			return null;
		try {
			Camera.Size size = cam.getParameters().getPreviewSize();
			// Uses the whole frame as the crop (left 0, top 0, full width and height), reading
			// only the first width times height bytes, which are the luminance plane of the NV21
			// data; false means no horizontal mirroring.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = multiFormatReader.decodeWithState(bitmap);
			return result.getText();
		} catch (ReaderException e) {
			// A ReaderException only means there was no code in this frame, so it is not logged.
			return null;
		} catch (RuntimeException e) {
			SysUtil.Log("CaptureActivity", "decode fail: " + e.toString());
			return null;
		} finally {
			// decodeWithState keeps state between calls, so reset runs after every attempt,
			// whether or not a code was found.
			multiFormatReader.reset();
		}
	}

	private void handleResult(String text) {
		playBeep();
		if (isQRCode(text)) {
			try {
				// The QR branch re-arms scanning straight away because no dialog is shown; a
				// failed save only shows a toast.
				SysUtil.SaveQR(mContext, DBManager.getInstance(mContext), text, 0);
				Toast.makeText(mContext, "二维码已保存", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "二维码保存失败", Toast.LENGTH_SHORT).show();
			}
			requestFrame();
		} else {
			showAddMarkDialog(text);
		}
	}

	/** 二维码内容是含Type和QRID的JSON对象, 其他都是产品条码 */
	private boolean isQRCode(String text) {
		try {
			JSONObject jo = new JSONObject(text);
			// Valid JSON without both keys, or any text that is not JSON, such as a product
			// barcode, counts as a barcode.
			return jo.has("Type") && jo.has("QRID");
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * 条码: 填写备注后保存到所选展会和公司的需求单。
	 */
	private void showAddMarkDialog(final String barcode) {
		// Set before the dialog appears, so frames that arrive meanwhile are ignored by
		// onPreviewFrame and requestFrame.
		handling = true;
		View view = LayoutInflater.from(mContext).inflate(R.layout.addmark, null);
		final EditText addmark_edit = (EditText) view.findViewById(R.id.addmark_edit);
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle("条码：" + barcode)
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Read when OK is pressed, so a company chosen after the dialog opened is
						// used; 0 for either id is the preference default.
						SharedPreferences sp = Util.getsPrefernces(mContext);
						int expoId = sp.getInt("ExpoID", 0);
						int companyId = sp.getInt("CompanyID", 0);
						int ret = SysUtil.SaveBar(DBManager.getInstance(mContext), barcode,
								addmark_edit.getText().toString(), expoId, companyId, 0);
						// SaveBar reports success with 1; any other return value shows the failure
						// toast.
						if (ret == 1) {
							Toast.makeText(mContext, "条码已保存", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, "条码保存失败", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();
		// The dismiss listener runs for OK, Cancel and the back key alike, so every way of closing
		// the dialog resumes scanning.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handling = false;
				requestFrame();
			}
		});
		dialog.show();
	}

	private void playBeep() {
		try {
			// create returns null when the sound cannot be prepared, and the player is released on
			// completion, so each beep frees its own instance.
			MediaPlayer mediaPlayer = MediaPlayer.create(mContext, R.raw.beep);
			if (mediaPlayer != null) {
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.start();
			}
		} catch (Exception e) {
			// 没有提示音也继续
		}
	}

	/** 当前所选公司的名字, 没有时提示选择 */
	private String getCurrentCompanyName() {
		SharedPreferences sp = Util.getsPrefernces(mContext);
		int expoId = sp.getInt("ExpoID", 0);
		int companyId = sp.getInt("CompanyID", 0);
		String name = null;
		// Company id 0 is the preference default, so the lookup runs only after a company has been
		// chosen.
		if (companyId != 0) {
			name = DBManager.getInstance(mContext).getCompanyName(String.valueOf(companyId),
					String.valueOf(expoId));
		}
		return name == null ? "选择公司" : name;
	}

	/**
	 * 选择展会和公司: 展会为一级, 其公司为二级; 选中公司时MuiltGradeListAdapter写入偏好设置并调用cancelDialog。
	 */
	private void showChooseDialog() {
		DBManager dbManager = DBManager.getInstance(mContext);
		ArrayList<HashMap<String, Object>> parents = dbManager.getExpoNamesForType(0);
		ArrayList<ArrayList<HashMap<String, Object>>> children = new ArrayList<ArrayList<HashMap<String, Object>>>();
		// children.get(i) holds the companies of parents.get(i); the two-level list relies on
		// these indices matching.
		for (int i = 0; i < parents.size(); i++) {
			children.add(dbManager.getCompanyNames(SysUtil.ObjToStr(parents.get(i).get("ExpoID"))));
		}
		chooseDialog = new Dialog(mContext);
		chooseDialog.setTitle("选择展会和公司");
		chooseDialog.setContentView(R.layout.muilt_grade_list_main);
		ExpandableListView expandableListView = (ExpandableListView) chooseDialog
				.findViewById(R.id.expandableListView);
		final MuiltGradeListAdapter adapter = new MuiltGradeListAdapter(mContext, parents,
				children, btn_choosecompany);
		expandableListView.setAdapter(adapter);
		// 选中公司的处理在adapter.selectChild中
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				return adapter.selectChild(groupPosition, childPosition);
			}
		});
		chooseDialog.show();
	}

	public void cancelDialog() {
		// Also called from onDestroy, so an open chooser is not left attached to a finished
		// activity.
		if (chooseDialog != null) {
			chooseDialog.dismiss();
		}
	}
}

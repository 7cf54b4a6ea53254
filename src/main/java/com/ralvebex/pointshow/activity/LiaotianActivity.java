/*
 * Runs a private chat between the logged-in user and the user whose ID and name arrive in the
 * launching intent. Each load, poll and send runs on a worker thread that calls the web service
 * and posts its result to a Handler on the UI thread. Only those handlers change liaotianlist,
 * which the adapter reads, and liaotianlist holds rows newest first. A polling thread fetches the
 * newest rows every ten seconds while isRunning is set. Messages go out as text, as a picture
 * taken or picked, cropped and saved to a private file, or as a hold-to-record voice clip, and
 * voice clip paths are kept in a local SQLite table for playback.
 */
package com.ralvebex.pointshow.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.adapter.LiaotianAdapter;
import com.ralvebex.pointshow.http.DatabaseHelper;
import com.ralvebex.pointshow.http.FormFile;
import com.ralvebex.pointshow.http.WebService;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.CustomToast;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LiaotianActivity extends TopTitleActivity {
	Context curContext;
	EditText liaotiancontent;
	ListView liaotianlistview;
	Button liaotiansend;
	Button liaotian_qiehuan;
	Button liaotian_paizhao;
	Button liaotian_xiangce;
	Button liaotian_voicetext;
	Button liaotianrecorder;
	
	View liaotian_fujian;
	/**
	 * Rows of the conversation, newest at index 0: the poll compares and inserts at the front, and
	 * sending adds at the front too.
	 */
	ArrayList<HashMap<String, Object>> liaotianlist = new ArrayList<HashMap<String, Object>>();
	/**
	 * Latest batch fetched by the polling thread; it is handed to the UI handler as the message
	 * object.
	 */
	ArrayList<HashMap<String, Object>> retlists=null;
	Integer objId = 0;
	String objName;
	LiaotianAdapter liaotianadapter;
	int xinzengtiaoshu;
	/**
	 * This screen's own polling flag. It is cleared by the back key, the left title button and
	 * onDestroy, and set again when polling starts and in onResume.
	 */
	private volatile boolean isRunning = true;
	
	// ***************** 声音文件存放地点　*********/
	String bendilujing;//本地路径
	/**
	 * Server path returned by the last voice upload, stored next to bendilujing in the recfile
	 * table.
	 */
	String fuwuqilujing;//服务器上路径
	MediaPlayer player;
	/**
	 * Upload result for the message being sent; empty for plain text, and reset to empty after
	 * each send attempt.
	 */
	String Attachments = "";
	/**
	 * Server path to local path of voice clips, read from SQLite once in initView and passed to
	 * every adapter.
	 */
	HashMap<String, String> map; 
	
	//定义动画对象
	AnimationDrawable manimation;
	
	/**
	 * Index of the last visible row, computed as first visible plus visible count minus one.
	 */
	int lastSelection;
	
	int firstItem;

	/**
	 * 0 while older pages may still exist, -1 once an older-page request came back empty, which
	 * stops loading on scroll to the top.
	 */
	int isExsitChatRecord = 0;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 指定布局
		this.setContentView(R.layout.liaotian);
		liaotianlistview = (ListView) findViewById(R.id.liaotianlistview);
		
		
		liaotianlistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				firstItem = firstVisibleItem;

				/** 计算最后可见条目的索引 */
				lastSelection = firstVisibleItem + visibleItemCount - 1;
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// 滚动停止时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// Only an idle list scrolled to its very top asks for an older page.
					if (firstItem == 0) {

						// 滚到了顶部，从网络加载更早的聊天记录
						if (isExsitChatRecord == 0
								&& liaotianlist.size() > 19) {
							// Page key is the date of the last element, the oldest row held; more
							// than 19 rows means the first page of 20 was full, so with 15 rows
							// nothing older is asked for.
							String myLastTime = SysUtil
									.GetDateTimeSec(liaotianlist
											.get(liaotianlist.size() - 1)
											.get("CreateDate").toString());

							loadLiaotianRecord(true, myLastTime);
						}

					}
				}

			}
		});
		
		liaotianlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				
				TextView liaotian_content = (TextView) v.findViewById(R.id.liaotian_content);
				ImageView liaotian_luyin_icon = (ImageView) v.findViewById(R.id.liaotian_luyin_icon);
				try {
					// A row with no tag throws here and the catch ignores the tap, so only tagged
					// rows start playback.
					String url = liaotian_content.getTag().toString();
					
					if (url != null) {
						playAudio(url);
						playAnimation(liaotian_luyin_icon);
					}
					
				} catch (Exception e) {
					
				}
			}
		});

		this.initView();
		isExsitChatRecord = 0;
		loadLiaotianRecord(true, null);
		this.realTimeRefresh();

	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop each flip the shared flag, so a matched pair leaves it as it was and it
		// stays inverted while this screen is visible.
		Common.isNotificationGo = !Common.isNotificationGo;
	}
	@Override
	protected void onStop() {
		super.onStop();
		Common.isNotificationGo = !Common.isNotificationGo;
	}

	private void initView() {
		// Without extras no view is looked up and no listener is set.
		if (this.getIntent().getExtras() != null) {
			if (curContext == null) {
				curContext = this;
			}

			try {
				objId = this.getIntent().getExtras().getInt("objId");
				
				objName = this.getIntent().getExtras().getString("objName");
				// An empty or blank name leaves the title empty; otherwise it reads as a private
				// message to that name.
				if (objName == null || objName.trim().equals("")) {
					this.initTitle("返回", "", "刷新");
				} else {
					this.initTitle("返回", "给" + objName + "发私信", "刷新");
				}

			} catch (Exception e) {
				SysUtil.Log("GETOBJID", e.toString());
			}

			liaotiancontent = (EditText) findViewById(R.id.liaotiancontent);
			liaotiansend= (Button) findViewById(R.id.liaotiansend);	
			liaotiansend.setOnClickListener(clickListener);
			
			liaotian_paizhao = (Button) findViewById(R.id.liaotian_paizhao);
			liaotian_paizhao.setOnClickListener(clickListener);
			
			liaotian_xiangce = (Button) findViewById(R.id.liaotian_xiangce);
			liaotian_xiangce.setOnClickListener(clickListener);
			
			liaotian_fujian = findViewById(R.id.liaotian_fujian);
			
			liaotian_qiehuan = (Button) findViewById(R.id.liaotianqiehuan);
			liaotian_qiehuan.setOnClickListener(clickListener);
			
			liaotian_voicetext = (Button) findViewById(R.id.liaotian_voicetext);
			liaotian_voicetext.setOnClickListener(clickListener);
			
			liaotianrecorder = (Button) findViewById(R.id.liaotianrecorder);		
			liaotianrecorder.setOnTouchListener(touchlistener);
			
			// Loads the voice clip map for rows sent by either side of this chat.
			map = getLocalSqliteList(objId + "", Util.getLoginUser(curContext).get("UserID").toString());
		}

	}
	
	/**
	 * 加载与某个人的聊天记录
	 * 
	 * @param isFirst
	 * @param myLastTime
	 */
	private void loadLiaotianRecord(final boolean isFirst,
			final String myLastTime) {
		// The progress toast is cancelled by the handler whatever code arrives.
		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...",curContext);
		dlg.show();
		// A refresh (isFirst false) empties the list first, so the reply replaces the rows instead
		// of being merged with them.
		if (!isFirst) {
			liaotianlist.clear();
			if (liaotianadapter != null)
				liaotianadapter.notifyDataSetChanged();
		}

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
				// Codes 1 to 20 are row counts, matching the page size of 20 asked from the
				// server; 22 is an empty newest page and shows nothing, 44 is an empty older page,
				// and anything else is a failure.
				if (msg.what > 0 && msg.what <= 20) {
					liaotianlist.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					if (liaotianlist.size() > 0) {
						// Fetched rows can overlap rows already held (an older page, or a poll that
						// came back before the first load), so duplicates are removed first.
						removeDuplicateWithOrder(liaotianlist);
						// A null key means the newest page, so a new adapter is built and the list
						// jumps to its last position.
						if (myLastTime == null) {
							liaotianadapter = new LiaotianAdapter(LiaotianActivity.this,
									liaotianlist, objName,map);
							liaotianlistview.setAdapter(liaotianadapter);
							liaotianlistview.setSelection(liaotianadapter
									.getCount() - 1);
						} else {
							// For an older page the existing adapter is refreshed and the
							// selection moves to the position equal to the count fetched, for
							// example 20 after a full page.
							liaotianadapter.notifyDataSetChanged();
							liaotianlistview.requestFocusFromTouch();
							liaotianlistview.setSelection(msg.what);
						}
					}
				} else if (msg.what != 22) {
					// An empty older page marks that nothing older exists, so scrolling up stops
					// asking.
					if (msg.what == 44) {
						isExsitChatRecord = -1;
					} else {
						Toast.makeText(LiaotianActivity.this, "加载聊天记录失败！",
								Toast.LENGTH_SHORT).show();
					}
				}
				
				dlg.cancel();
			}

		};

		// Asks for 20 rows from offset 0, older than myLastTime when it is given.
		Thread thread = new Thread() {
			public void run() {
				try {
					ArrayList<HashMap<String, Object>> retlist = WebService.GetMsg2UserChat(curContext, SysUtil
							.ObjToInt(Util.getLoginUser(curContext).get("UserID")),
							objId, 0, 20, myLastTime);
					if (retlist != null) {
						if (retlist.size() != 0) {
							// Each CreateDate is normalised through GetDateTimeSec so it compares
							// equal to the dates the poll and the older-page key use.
							for (int i = 0; i < retlist.size(); i++) {
								retlist.get(i).put(
										"CreateDate",
										SysUtil.GetDateTimeSec(SysUtil
												.ObjToStr(retlist.get(i).get(
														"CreateDate"))));
							}
							xinzengtiaoshu = retlist.size();
							// The rows are added to the list by the handler, on the UI thread that
							// the adapter reads it from.
							handler.obtainMessage(retlist.size(), retlist).sendToTarget();
						} else {
							// An empty reply means no history for a first load, or no older rows
							// for a page request.
							if (myLastTime == null) {
								handler.sendEmptyMessage(22);
							} else {
								handler.sendEmptyMessage(44);
							}
						}
					} else
						handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}

		};
		thread.start();
	}

	/**
	 * Sends one message, where an empty bendiluyin means text or picture and a path means a voice
	 * clip; the attachment is uploaded first and its result goes out with the text.
	 */
	private void FasongLiaotian(final String content, final String bendiluyin) {
		final Dialog dlg = SysUtil.progressDialog(this,
				"", "请稍候...");
		dlg.show();

		
		// Closes the progress dialog and any open picture dialog before handling the result.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dlg.dismiss();
				if (dialog != null)
					if (dialog.isShowing())
						dialog.cancel();

				if (msg.what > 0) {
					// 如果上传的语音文件,添加数据
					if (!bendiluyin.equals("")) {
						// A sent voice clip's local and server paths are saved so the clip can
						// later be played from the local file.
						ContentValues values = new ContentValues();
						values.put("bendilujing", bendilujing);
						values.put("fuwuqilujing", fuwuqilujing);
						values.put("sender",
								Util.getLoginUser(curContext).get("UserID")
										.toString());
						SysUtil.saveValues2Sqlite(LiaotianActivity.this,
								values, "recfile");
					}

					// Adds a local copy of the sent message with no ID key; the poll later removes
					// such rows in favour of the server's.
					HashMap<String, Object> d = new HashMap<String, Object>();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String createdate = sdf.format(new Date()); 
					SysUtil.Log("1111111111111111111", createdate);
					d.put("CreateDate", createdate);
					d.put("ClientType", "Android");
					d.put("Content", content);
					d.put("UserID", Util
							.getLoginUser(curContext).get("UserID"));
					d.put("Logo", Util
							.getLoginUser(curContext).get("Logo"));
					d.put("Attachments", Attachments);
					liaotianlist.add(0, d);
					// A first message in an empty chat has no adapter yet, so one is created here.
					if (liaotianlist.size() == 1) {
						liaotianadapter = new LiaotianAdapter(LiaotianActivity.this,
								liaotianlist, objName,map);
						liaotianlistview.setAdapter(liaotianadapter);
					}
					liaotianadapter.notifyDataSetChanged();
					liaotianlistview.setSelection(liaotianlist.size() - 1);
					liaotiancontent.setText("");
				} else {
					Toast.makeText(LiaotianActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
				// Clearing the attachment here keeps the next plain text message from carrying
				// this one's file.
				Attachments="";
			}
		};
		Thread thread = new Thread() {
			public void run() {
				try {
					Integer isprotected = 0;
					Integer userid = SysUtil
							.ObjToInt(Util.getLoginUser(curContext).get("UserID"));

					// A set imageUri means a picture waits to be sent; its cropped copy was saved
					// as huibopic.jpg in onActivityResult.
					if (imageUri != null) {
						getContentResolver();
						InputStream in = null;
						try {
							in = new FileInputStream(
									getApplicationContext().getFilesDir()
											.getPath()
											+ "/huibopic.jpg");
						} catch (FileNotFoundException e) {
							SysUtil.Log("TAG", e.toString());
						}
	
						FormFile afile = new FormFile(in, "1111.jpg", "file1",
								"multipart/form-data; boundary=---------------------------BoundaryString");
						String ss = WebService.UploadFile(curContext,afile);
						Attachments = ss;
						SysUtil.Log("upload file url ", ss);
						// Clearing imageUri after the upload keeps later text messages from
						// uploading the same picture again.
						imageUri = null;
						

						
					} 
					
					else if (!bendiluyin.equals("")) {
						// Voice branch: the recorded file is uploaded and its server path kept for
						// the recfile row.
						InputStream in = null;
						try {
							in = new FileInputStream(bendiluyin);
						} catch (FileNotFoundException e) {
							SysUtil.Log("TAG", e.toString());
						}

						FormFile afile = new FormFile(in, "1111.amr", "file1",
								"multipart/form-data; boundary=---------------------------BoundaryString");
						String ss = WebService.UploadFile(curContext, afile);
						fuwuqilujing = ss;
						Attachments = ss;
						SysUtil.Log("upload file url ", ss);
						
						
					}
					// That marker from the upload makes the whole send fail without posting the
					// message.
					if (!Attachments.equals("UPLOAD_FILE_FAILED")) {
						ArrayList<HashMap<String, Object>> ret = WebService
								.AddMsg2User(curContext, userid, objId, content,
										isprotected, Attachments);
						if (ret.size() > 0) {
							handler.sendEmptyMessage(1);
						} else
							handler.sendEmptyMessage(0);
					}else{
						handler.sendEmptyMessage(0);
					}

				} catch (Exception ex) {
					SysUtil.Log("send message error", ex.getMessage() + " ");
					handler.sendEmptyMessage(0);
				}
			}

		};
		thread.start();
	};
	
	/**
	 * Opens a content picker for images; the result comes back with request code 2.
	 */
	private void BrowsePhotos() {
		try {
			imageUri = null;
			System.gc();
			
			Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
            intent1.setType("image/*");
            intent1.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent1, 2);
			
		} catch (Exception ex) {
			
		}
	};
	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			isRunning = false;
			this.finish();
			break;
		case R.id.btnRight:
			isExsitChatRecord = 0;
			loadLiaotianRecord(false, null);
			break;
		}

	}
	
	/**
	 * Inserts an empty MediaStore image row to get a URI the camera writes its photo to; the
	 * result comes back with request code 1.
	 */
	private void ShowCamera() {
		try {
			imageUri = null;
			System.gc();
				
			Log.d("ANDRO_CAMERA", "Starting camera on the phone...");
			String fn = Common.genPhotoFileName();
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.TITLE, fn);
			v.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
			v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

			// imageUri是当前调用照相机后获取到的图片路径
			imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// 指定调用相机拍照后照片的储存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// 图像质量值 0~1,最低到最高
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 1);
				
		} catch (Exception ex) {
			SysUtil.Log("ShowCamara", ex.toString());
		}
	};
	/**
	 * Crops the image at 1:1 with a 400 by 300 output and asks for the bitmap in the result extras
	 * under data, with request code 3.
	 */
	public void startPhotoZoom(Uri uri) { 
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setDataAndType(uri, "image/jpeg"); 
        intent.putExtra("crop", "true"); 
        // aspectX aspectY 是宽高的比例 
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1); 
        // outputX outputY 是裁剪图片宽高 
        intent.putExtra("outputX", 400); 
        intent.putExtra("outputY", 300); 
        intent.putExtra("return-data", true); 
        startActivityForResult(intent, 3); 
	}; 
	
	/**
	 * Downloads the attachment image at DomainUrl plus the given path into drawAttachments on a
	 * worker thread.
	 */
	private void LoadAttachments(final String attachmentsPath) {
		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...",curContext);
		dlg.show();
		
		final Handler handler1 = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					if (drawAttachments != null) {
						drawAttachments = null;
					}

				}
				dlg.cancel();
			}

		};

		Thread thread = new Thread() {
			public void run() {
				try {
	    			
					SysUtil.Log("picture paht", WebService.DomainUrl + attachmentsPath+ " ");
	    			drawAttachments = Drawable.createFromStream(
	    					new URL(WebService.DomainUrl + attachmentsPath).openStream(), "");
	    			
	    			handler1.sendEmptyMessage(1);
				} catch (Exception e) {
					try {
						SysUtil.Log("0000000000", e.getMessage() + " ");
						handler1.sendEmptyMessage(0);

					} catch (Exception ex) {
					}
				}
			}

		};
		thread.start();
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			// Codes 1 and 2 both pass the image on to cropping, and code 3 carries the cropped
			// bitmap.
			if (requestCode == 1) {
				System.gc();
				try {
					
					// The camera wrote to imageUri, so that same URI is cropped.
					startPhotoZoom(imageUri);
					
				} catch (Exception ex) {
					SysUtil.Log("zoomPicture", ex.toString());
				}
			} else if (requestCode == 2) {
				System.gc();
				
				this.getContentResolver();
				
				imageUri = data.getData(); 
				try {
					startPhotoZoom(imageUri);
					
				} catch (Exception ex) {
				}

			} else if (requestCode == 3) {
				// 处理结果 
				showPictureDialog();
				
				// showPictureDialog runs first because it assigns imgPicture, which the bitmap is
				// shown in below.
				Bundle extras = data.getExtras(); 
				if (extras != null) { 
					SelPhoto = extras.getParcelable("data"); 
					ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
					SelPhoto.compress(Bitmap.CompressFormat.JPEG, 75, stream); 
					
						try {
							// Saves the crop as JPEG at quality 75 to the private file that
							// FasongLiaotian uploads.
							FileOutputStream out = new FileOutputStream(
									getApplicationContext().getFilesDir()
											.getPath()
											+ "/huibopic.jpg");
							SelPhoto.compress(Bitmap.CompressFormat.JPEG, 75, out);
							
						} catch (Exception ex) {
							SysUtil.Log("setImage", ex.toString());
						}
						
						imgPicture.setImageBitmap(SelPhoto);
				} 


			}
		} else {
			// A cancelled camera, gallery or crop leaves no picture to send.
			imageUri = null;
		}
	}
	/**
	 * Cropped bitmap from the last crop result.
	 */
	Bitmap SelPhoto;
	/**
	 * URI of the picture waiting to be sent; null when there is none.
	 */
	Uri imageUri;
	Drawable drawAttachments;
	
	AlertDialog.Builder dialogbuilder;
	/**
	 * Picture preview dialog; it is closed after a send finishes, and its cancel clears the
	 * picture.
	 */
	Dialog dialog;
	EditText liaotian_dialog_content;
	ImageView imgPicture;
	
	/**
	 * Shows the cropped picture with a caption field and send and cancel buttons, all wired to
	 * clickListener.
	 */
	private void showPictureDialog() {
		dialogbuilder = new AlertDialog.Builder(curContext);
		
		View dialog_view = View.inflate(curContext, R.layout.liaotian_dialog_showpicture, null);
		dialogbuilder.setView(dialog_view);
		Button liaotian_send = (Button) dialog_view.findViewById(R.id.liaotian_dialog_send);
		liaotian_send.setOnClickListener(clickListener);
		
		Button liaotian_cancel = (Button) dialog_view.findViewById(R.id.liaotian_dialog_cancel);
		liaotian_cancel.setOnClickListener(clickListener);
		
		liaotian_dialog_content = (EditText) dialog_view.findViewById(R.id.liaotian_dialog_content);
		imgPicture = (ImageView) dialog_view.findViewById(R.id.liaotian_dialog_imgPicture);
		dialog = dialogbuilder.create();
		// Leaving the dialog by the back key drops the picture, as its cancel button does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				imageUri = null;
			}
		});
		dialog.show();
		// Any text already typed moves into the caption field and leaves the main input, so it
		// goes out with the picture.
		if (!liaotiancontent.getText().toString().trim().equals("")) {
			liaotian_dialog_content.setText(liaotiancontent.getText());
			liaotiancontent.setText("");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes an open attachment panel; only when the panel is hidden does it stop
		// polling and leave.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {

			if (liaotian_fujian.getVisibility() == View.VISIBLE) {
				liaotian_fujian.setVisibility(View.GONE);

				return true;
			} else {
				isRunning = false;	
				return super.onKeyDown(keyCode, event);
			}
		}else
			return super.onKeyDown(keyCode, event);
		
	}
	
	/**
	 * Shows the image at url in a dialog; tapping the image closes it.
	 */
	private void popupPicture(String url, Context context) {
		
		LayoutInflater lay = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = lay.inflate(R.layout.popup_picture, null);
		
		ImageView img = (ImageView) layout.findViewById(R.id.imgAttachments);
		
		SysUtil.LoadImageFromNetworkWithThread(context,url,img, R.drawable.logo_default,false);
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);//实例化Dialog界面
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
	}
	
	/**
	 * 删除ArrayList中重复元素，保持顺序
	 * @param arlList
	 */
	private void removeDuplicateWithOrder(ArrayList arlList) {
		// Keeps the first copy of each row in order, for example A, B, A becomes A, B; two rows
		// match only when their maps are equal, that is, every key and value matches.
		try {
			Set set = new HashSet();
			List newList = new ArrayList();
			Iterator iter = arlList.iterator();
			while (iter.hasNext()) {
				Object element = iter.next();
				if (set.add(element))
					newList.add(element);
			}
			arlList.clear();
			arlList.addAll(newList);
		} catch (Exception ex) {
			SysUtil.Log("removeDuplicateWithOrder", ex.toString());
		}
	}

	
	/**
	 * Starts the polling thread and the handler that merges its batches; only code 1 changes the
	 * list, and codes 0 and 2 are ignored.
	 */
	@SuppressWarnings("unchecked")
	private void realTimeRefresh() {

		final Handler mhandler = new Handler() {
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				case 1:
					// Locally added copies of sent messages (rows without an ID) give way to the
					// server's rows, which are inserted at the front in server order. Rows already
					// present are equal maps after normalisation, and removeDuplicateWithOrder
					// drops them.
					for (int i = liaotianlist.size() - 1; i >= 0; i--)
						if (!liaotianlist.get(i).containsKey("ID"))
							liaotianlist.remove(i);
					liaotianlist.addAll(0, (ArrayList<HashMap<String, Object>>) msg.obj);
					removeDuplicateWithOrder(liaotianlist);
					if (liaotianadapter == null) {
						liaotianadapter = new LiaotianAdapter(LiaotianActivity.this,
								liaotianlist, objName,map);
						liaotianlistview.setAdapter(liaotianadapter);
						liaotianlistview.setSelection(liaotianadapter.getCount() - 1);
						Log.e("adapterisnull", "adapterisnull");
					} else {
						
						liaotianadapter.notifyDataSetChanged();
						liaotianlistview.setSelection(liaotianadapter.getCount() - 1);
						Log.e("adapterisnotnull", "adapterisnotnull");
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		isRunning = true;
		new Thread() {
			public void run() {
				// Each pass asks for the newest 10 rows.
				while (isRunning) {
					try {
						retlists = WebService.GetMsg2UserChat(curContext, SysUtil
								.ObjToInt(Util
												.getLoginUser(curContext).get("UserID")),
								objId, 0, 10, null);					
						if (retlists != null) {
							// A reply of zero or one row counts as nothing new.
							if (retlists.size() > 1) {
								String msgdate1 = SysUtil.GetDateTimeSec(retlists
										.get(0).get("CreateDate").toString());
								// New rows exist only when the newest fetched date differs from
								// the date at the list's head; an empty list compares against an
								// empty string.
								String msgdate2 = liaotianlist.isEmpty() ? "" : liaotianlist.get(0).get("CreateDate")
										.toString();
								if (!msgdate1.equals(msgdate2)) {
									for (int i = 0; i < retlists.size(); i++) {
										retlists.get(i).put(
												"CreateDate",
												SysUtil.GetDateTimeSec(SysUtil
														.ObjToStr(retlists.get(i)
																.get("CreateDate"))));
									}
									// The handler merges the batch into the list on the UI thread.
									mhandler.obtainMessage(1, retlists).sendToTarget();
								} else
									mhandler.sendEmptyMessage(2);
							} else
								mhandler.sendEmptyMessage(2);
						} else
							mhandler.sendEmptyMessage(0);
						// The loop polls every 10 seconds (10 * 1000 ms). It runs until the
						// screen's isRunning flag is cleared.
						sleep(1000 * 10);// 线程暂停10秒，单位毫秒
					} catch (Exception ex) {
						SysUtil.Log("RealTimeRefresh", ex.toString());
					}
				}
			}
		}.start();
	}

	@Override
	public void onResume() {
		// Sets the polling flag again when the screen comes back to the front.
		isRunning = true;
		super.onResume();
	} 

	@Override
	protected void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}
	

	
	/**
	 * Uploads the clip at bendilujing, and on a non-empty server path records the local and server
	 * path pair in recfile.
	 */
	private void uploadRecFile() {
		final Handler mhandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					DatabaseHelper helper = new DatabaseHelper(
							LiaotianActivity.this);
					SQLiteDatabase db = helper.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("bendilujing", bendilujing);
					values.put("fuwuqilujing", fuwuqilujing);
					values.put("sender",
							Util.getLoginUser(curContext)
									.get("UserID").toString());
					db.insert("recfile", null, values);
				}
			}
		};

		new Thread() {
			public void run() {
				InputStream in = null;
				try {
					in = new FileInputStream(bendilujing);
				} catch (FileNotFoundException e) {
					SysUtil.Log("TAG", e.toString());
				}

				FormFile afile = new FormFile(in, "1111.amr", "file1",
						"multipart/form-data; boundary=---------------------------BoundaryString");
				String ss = WebService.UploadFile(curContext, afile);
				// An empty path from the upload is treated as failure and writes nothing.
				if (!ss.equals("")) {
					fuwuqilujing = ss;
					SysUtil.Log("upload file url ", ss);
					mhandler.sendEmptyMessage(1);
				} else
					mhandler.sendEmptyMessage(0);
			}
		}.start();
	}

	// 查询本地sqlite中的录音记录，返回服务器路径到本地路径的映射
	private HashMap<String, String> getLocalSqliteList(String userid,String touserid) {
		
		DatabaseHelper helper = new DatabaseHelper(LiaotianActivity.this);
		SQLiteDatabase db=helper.getReadableDatabase(); 
		String columns[] = new String[]{"bendilujing","fuwuqilujing","sender"};
		// Matches rows whose sender is either of the two IDs given.
		String selection = "sender=?" + " or " + "sender=?";
		String[] selectionArgs = new String[]{userid,touserid};
		
		Cursor cursor = db.query("recfile", columns, selection, selectionArgs, null, null, null);
		HashMap<String, String> map = new HashMap<String, String>();
		
		// Column 1 (server path) is the key and column 0 (local path) the value, so for a repeated
		// server path the last row read wins.
		while(cursor.moveToNext()){
			map.put(cursor.getString(1), cursor.getString(0));
		}
		
		db.close();
		return map;		
	};
	
	/**
	 * 播放录音文件
	 * @param url
	 */
	private void playAudio(String url) {
		
		try {
			// Any earlier player is stopped if playing and released before a new one is made, so
			// only one clip plays at a time.
			if (player == null) {
				player = new MediaPlayer();
			}else{
				if (player.isPlaying()) {
					player.stop();
					player.release();
					player = null;
				} else {
					player.release();
					player = null;
				}
				
				player = new MediaPlayer();
			}    
	
	       // prepare is synchronous, so playback starts only after the source is ready; failures
	       // are caught and printed.
	       player.setDataSource(url);
           player.prepare();
           player.start();
           // When playback ends, the speaker animation of the tapped row stops.
           player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					if (manimation != null) {
						manimation.stop();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		} catch (Exception e) {
			e.printStackTrace();
		}
		   

    }
	
	/**
	 * 加载动画
	 * @param v
	 */
	private void playAnimation(View v) {
		
		try {
			// The icon's background must be an AnimationDrawable; any earlier animation is stopped
			// first so only one runs, and a cast failure is caught and logged.
			if (manimation == null) {
				manimation = (AnimationDrawable) v
						.getBackground();
				manimation.start();
			} else {
				if (manimation.isRunning()) {
					manimation.stop();
				}
				manimation = null;
				manimation = (AnimationDrawable) v
						.getBackground();
				manimation.start();
			}
		} catch (Exception e) {
			Log.e("TAG", e.toString());
		}
		
	}

	/**
	 * 
	 * 按钮点击事件
	 */

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Photo and gallery buttons open their picker and also toggle the attachment panel.
			case R.id.liaotian_paizhao:
				ShowCamera();
				
				if (liaotian_fujian.getVisibility() == View.GONE) {
					liaotian_fujian.setVisibility(View.VISIBLE);
				} else {
					liaotian_fujian.setVisibility(View.GONE);
				}
				System.out.println("paizhao");
				break;
			case R.id.liaotian_xiangce:
				BrowsePhotos();
				if (liaotian_fujian.getVisibility() == View.GONE) {
					liaotian_fujian.setVisibility(View.VISIBLE);
				} else {
					liaotian_fujian.setVisibility(View.GONE);
				}
				System.out.println("xiangce");
				break;
			case R.id.liaotian_voicetext:
				// Switches between the text field with send button and the hold-to-record button,
				// and relabels the toggle.
				if (liaotianrecorder.getVisibility() == View.VISIBLE) {
					liaotiancontent.setVisibility(View.VISIBLE);
					liaotianrecorder.setVisibility(View.GONE);
					liaotian_voicetext.setText("文字");
					liaotian_qiehuan.setVisibility(View.VISIBLE);
					liaotiansend.setVisibility(View.VISIBLE);
				} else {
					liaotiancontent.setVisibility(View.GONE);
					liaotianrecorder.setVisibility(View.VISIBLE);
					liaotian_voicetext.setText("语音");
					liaotian_qiehuan.setVisibility(View.GONE);
					liaotiansend.setVisibility(View.GONE);
					
				}
				
				break;
			case R.id.liaotianqiehuan:
				
				if (liaotian_fujian.getVisibility() == View.GONE) {
					liaotian_fujian.setVisibility(View.VISIBLE);
				} else {
					liaotian_fujian.setVisibility(View.GONE);
				}
				System.out.println("qiehuan");
				break;
			case R.id.liaotiansend:
				// Blank text after trimming is refused with a toast.
				if (liaotiancontent.getText().toString().trim().equals("")) {
					Toast.makeText(LiaotianActivity.this,
							"您还没有输入您想说的哦！", Toast.LENGTH_SHORT).show();
				} else {
					
					System.out.println("send");
					FasongLiaotian(liaotiancontent.getText().toString().trim(),"");
				}
				
				break;
			case R.id.liaotian_dialog_send:
				// A picture can only be sent with a non-blank caption.
				if (liaotian_dialog_content.getText().toString().trim().equals("")) {
					Toast.makeText(LiaotianActivity.this, "您还没有输入您想说的哦！", Toast.LENGTH_SHORT).show();
				}else{
					FasongLiaotian(liaotian_dialog_content.getText().toString().trim(),"");
				}
				break;
			case R.id.liaotian_dialog_cancel:
				// Clearing the URI keeps the next text send from uploading the discarded picture.
				imageUri = null;
				dialog.cancel();
				break;
			}

		}
	};

	// 按住录音，松开发送
	View.OnTouchListener touchlistener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Recording starts on press, and a failure to start is only printed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {	// 如果是按下，说明按住时进行录音				
				try {
					Common.startRecording();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if (event.getAction()==MotionEvent.ACTION_UP) {	// 如果松开，说明录音结束
				// On release the recording stops, and its file path is sent at once as a voice
				// message with empty text.
				bendilujing = Common.stopRecording();
				
				// 获得录音路径，发送录音
				FasongLiaotian("",bendilujing);									
			}
			// Returning false leaves the event for the button's own handling.
			return false;
		}
	};
}

/*
 * Provides a screen for composing a post: a private message to a user (type 3), optionally
 * forwarding earlier HTML content and attaching one picture, or a rated comment to an expo (type
 * 1) or company (type 2). IniView reads the target and any forwarded content from the launching
 * intent and shows the controls for that type. For messages it may also load the chat history and
 * a picture that was already posted. Pictures come from the camera or gallery and pass through a
 * crop step; the cropped bitmap is kept in SelPhoto and saved to a private file. Sending runs on a
 * worker thread; for type 3 it uploads that file first, then posts, and the main-thread handler
 * broadcasts the new post and closes the screen.
 */
package com.ralvebex.pointshow.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.pointshow.R;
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
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 文件描述：发送信息
 */
public class SendMessageActivity extends TopTitleActivity {

	Button btnSelFriend,btnSend, btnCamera, btnBrowse;
	TextView tvName,textView1;
	EditText edContent;
	LinearLayout layoutCamera,layoutImage,layoutPingFen;
	TextView  zhuanfa_content_tv;
	ImageView imgPicture;
	CheckBox checkShare;
	RadioGroup radiogroupFen;

	Context curContext;
	/**
	 * Target ID; 0 until an extra, the friend picker (999) or the expo picker (888) sets it, and
	 * chat history is only fetched when it is above 0.
	 */
	Integer objId = 0;
	String objName;
	Integer objType;
	/**
	 * The text actually posted, rebuilt on each send from the typed text plus any forward block,
	 * and also put into the success broadcast.
	 */
	String sendContents = "";
	/**
	 * Server-relative picture path: taken from the intent, loaded by prefixing
	 * WebService.DomainUrl, and replaced by the upload result when a new picture is sent.
	 */
	String Attachments = "";
	String sendContent = "";
	/**
	 * Hands the decoded picture from LoadAttachments' worker thread to its handler, which shows it
	 * and then clears this field.
	 */
	Drawable drawAttachments;
	/**
	 * Cropped bitmap from request 3; together with imageUri it decides whether SendMessage uploads
	 * a picture, and onDestroy recycles it.
	 */
	Bitmap SelPhoto;
	ListView listRecord;
	ClickListener clicklistener;
	Integer ShowChatRecord = 0;
	SimpleAdapter saRecord;
	/**
	 * Source of the picture being cropped: a new MediaStore row for the camera or the gallery
	 * result; cleared before each pick and after a successful upload.
	 */
	private Uri imageUri;
	private static final String FRESH_PINGJIA ="com.ralvebex.pointshouw.activity.FRESH_PINGJIA";
	private static final String GetNewMsgAction ="com.ralvebex.pointshow.activity.FRESH_HUIBO";
	/**
	 * Rating from 1 to 5, read from radiogroupFen on each send; stays at its last value if no
	 * button is checked.
	 */
	Integer pingfen;
	String UserAlias;//转发原发送人的名称
	private ArrayList<HashMap<String, Object>> recordlist = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message);
		curContext = this;
		pingfen=1;
		IniView();
	}

	/**
	 * All view binding and listener setup sits inside the extras check, so a launch with no extras
	 * leaves every field unset.
	 */
	private void IniView() {
		if (getIntent().getExtras() != null) {
			// Bundle.getInt gives 0 and getString gives null for absent keys, so missing extras
			// leave zeros and nulls rather than throwing.
			try {
				objId = getIntent().getExtras().getInt("objId");
				objName = getIntent().getExtras().getString("objName");
				objType = getIntent().getExtras().getInt("objType");
				sendContent = getIntent().getExtras().getString("content");
				Attachments = getIntent().getExtras().getString("attachment");
				UserAlias = getIntent().getExtras().getString("UserAlias");
			} catch (Exception e) {}
			listRecord = (ListView) findViewById(R.id.listRecord);
			btnSelFriend = (Button) findViewById(R.id.btnSelFriend);
			tvName = (TextView) findViewById(R.id.tvName);
			checkShare = (CheckBox) findViewById(R.id.checkShare);
			textView1 = (TextView) findViewById(R.id.textView1);
			// Must come after tvName and textView1 are bound, since it writes to both.
			checkZhuanfa();
			// History only applies to a user message with a real target, and only when the caller
			// asked for it with ShowChatRecord 1.
			if (objType == 3 && objId>0) {
				try {
					ShowChatRecord = getIntent().getExtras().getInt("ShowChatRecord");
				} catch (Exception e) {}
				if (ShowChatRecord ==1) {
					listRecord.setVisibility(View.VISIBLE);
					// The adapter holds recordlist itself, so rows added to that list later show
					// after notifyDataSetChanged; each row map supplies the four keys shown.
					saRecord = new SimpleAdapter(this, recordlist,
							R.layout.chat_record_list_item, new String[] {
									"UserAlias", "CreateDate", "ClientType",
									"Content" }, new int[] { R.id.tvPerson,
									R.id.tvTime, R.id.tvDevice, R.id.tvContent });
					listRecord.setAdapter(saRecord);
					GetRecords();
					// With history shown the recipient is fixed, so the friend picker is hidden.
					btnSelFriend.setVisibility(View.GONE);
				} else {
					listRecord.setVisibility(View.GONE);
					btnSelFriend.setVisibility(View.VISIBLE);
				}
			} else {
				listRecord.setVisibility(View.GONE);
			}

			clicklistener = new ClickListener();
			layoutCamera = (LinearLayout) findViewById(R.id.layoutCamera);
			layoutImage = (LinearLayout) findViewById(R.id.layoutImage);
			layoutPingFen = (LinearLayout) findViewById(R.id.layoutPingFen);
			zhuanfa_content_tv = (TextView) findViewById(R.id.zhuanfa_content_tv);
			edContent = (EditText) findViewById(R.id.edContent);
			imgPicture = (ImageView) findViewById(R.id.imgPicture);
			
			// Messages get the picture controls and no rating; comments get the rating row
			// instead. A non-empty sendContent switches the title to the forward heading.
			if (objType == 3) {
				layoutCamera.setVisibility(View.VISIBLE);
				layoutImage.setVisibility(View.VISIBLE);
				layoutPingFen.setVisibility(View.GONE);
				if(sendContent != null && !sendContent.equals("")){
					initTitle("返回", getString(R.string.zhuanfa), "");
					zhuanfa_content_tv.setVisibility(View.VISIBLE);
					// sendContent is HTML: it is rendered here for display and appended raw to the
					// post in SendMessage.
					zhuanfa_content_tv.setText(Html.fromHtml(sendContent));
				}else{
					initTitle("返回", getString(R.string.main_menu_message), "");
					zhuanfa_content_tv.setVisibility(View.GONE);
				}
				edContent.setHint(R.string.message_hint);
			} else {
				layoutCamera.setVisibility(View.GONE);
				layoutImage.setVisibility(View.GONE);
				layoutPingFen.setVisibility(View.VISIBLE);
				initTitle("返回", getString(R.string.pinglun), "");
				edContent.setHint(R.string.pinglun_default_hint);
			}
			setGone(R.id.btnRight);
			radiogroupFen = (RadioGroup)findViewById(R.id.radiogroupFen);
			
			btnSelFriend.setOnClickListener(clicklistener);
			
			btnCamera = (Button) findViewById(R.id.btnCamera);
			btnCamera.setOnClickListener(clicklistener);

			btnBrowse = (Button) findViewById(R.id.btnBrowse);
			btnBrowse.setOnClickListener(clicklistener);

			btnSend = (Button) findViewById(R.id.btnSend);
			btnSend.setOnClickListener(clicklistener);

			// Only a non-blank path is fetched; null or whitespace leaves the picture view
			// untouched.
			if (Attachments != null) {
				if (!Attachments.trim().equals("")) {
					LoadAttachments(Attachments);
				}
			}
		}
	}
	
	/**
	 * Refreshes the "@ " marker on return, because tvName may have been filled by the friend or
	 * expo picker.
	 */
	@Override
	protected void onRestart() {
		if(tvName.getText().toString().equals("")){
			textView1.setText("");
		}else{
			textView1.setText("@ ");
		}
		super.onRestart();
	}
	
	// 检查信息转发
	private void checkZhuanfa(){
		// The "@ " marker appears only when there is a target name to follow it.
		if(objName.equals("")){
			tvName.setText("");
			textView1.setText("");
		}else{
			tvName.setText(objName);
			textView1.setText("@ ");
		}
	}

	/**
	 * 获取聊天记录
	 */
	private void GetRecords() {
		// The rows are fetched and their dates formatted on a worker thread; the handler applies
		// them and closes dlg on success or failure alike.
		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...",
				curContext);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// The rows come from the worker thread in the message; recordlist and the
					// adapter change only here, on the main thread.
					recordlist.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					saRecord.notifyDataSetChanged();
					if(recordlist.size()>0){
						// Moves the list to its last row once rows are present; an empty result
						// leaves the position alone.
						listRecord.setSelection(recordlist.size()-1);
					}
				} else {
					Toast.makeText(curContext,R.string.toast_loaddata_failed,
							Toast.LENGTH_SHORT).show();
				}
				dlg.cancel();
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// Fetches the chat between the logged-in user and objId.
					ArrayList<HashMap<String, Object>> retlist = WebService
							.GetMsg2UserChat(
									curContext,
									SysUtil.ObjToInt( Util.getLoginUser(curContext).get("UserID")),
									objId, 0, 0, null);
					if (retlist != null) {
						for (int i = 0; i < retlist.size(); i++) {
							// Each CreateDate is rewritten through SysUtil.GetDateTime here,
							// before handoff, so the main thread only appends rows.
							retlist.get(i)
									.put("CreateDate",
											SysUtil.GetDateTime(SysUtil
													.ObjToStr(retlist.get(i)
															.get("CreateDate"))));
						}
						// what 1 carries the list; a null result and any exception both send what
						// 0, which shows the load-failed toast.
						handler.sendMessage(handler.obtainMessage(1, retlist));
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}

	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}

	/**
	 * 浏览图片
	 */
	private void BrowsePhotos() {
		// Clears imageUri so a cancelled pick can't reuse an earlier picture; the gallery result
		// returns under request code 2.
		try {
			imageUri = null;
			System.gc();
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, 2);
		} catch (Exception ex) {
		}
	}

	/**
	 * 照相
	 */
	private void ShowCamera() {
		// The camera writes into a new MediaStore row whose Uri is kept in imageUri, because
		// onActivityResult reads the picture from that Uri rather than from the returned intent.
		try {
			// delete previous Uri
			imageUri = null; 
			System.gc();

		        Log.d("ANDRO_CAMERA", "Starting camera on the phone...");
		        String fileName = Common.genPhotoFileName();  // external file name 
		        ContentValues values = new ContentValues();  
		        values.put(MediaStore.Images.Media.TITLE, fileName);         
		        values.put(MediaStore.Images.Media.DESCRIPTION,"Image capture by camera"); 
		        values.put(MediaStore.Images.ImageColumns.MIME_TYPE,   "image/jpeg");
		        imageUri = getContentResolver().insert(
		        		android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                                                values); 

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // action is capture
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  // set the image file name 
            // set the video image quality to high 
	        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 1);
		} catch (Exception ex) {
		}

	}
	
	/**
	 * Asks the system crop activity to return the bitmap itself (return-data), which arrives under
	 * request code 3 in the "data" extra; the requested output is 400 by 300 pixels.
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
	}
		
	/**
	 * Request codes: 1 camera, 2 gallery, 3 crop, 999 friend picker, 888 expo picker. Results
	 * other than RESULT_OK are ignored for all of them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (resultCode == RESULT_OK) {		
			if (requestCode == 1) {
				System.gc();
				try {
					// The camera result intent is not used; the picture is cropped from the Uri
					// chosen in ShowCamera.
					startPhotoZoom(imageUri);				
					
				} catch (Exception e) {
				}
			}else if (requestCode == 2) {				
				System.gc();
				imageUri =data.getData();
				try {
				    startPhotoZoom(imageUri);				
				   }catch (Exception e) {
				}
			}
			else if (requestCode == 3) {
				Bundle extras = data.getExtras();
				if (extras != null) {
                    SelPhoto = (Bitmap) extras.getParcelable("data");
          
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    
                  SelPhoto.compress(Bitmap.CompressFormat.JPEG, 75, baos);
					try {
					// Saved at JPEG quality 75 to the same private path that SendMessage reads for
					// the upload, so each crop overwrites the previous file.
					String cFile =this.getApplicationContext().getFilesDir().getPath() +"/huibopic.jpg";
					  FileOutputStream fos1 = new FileOutputStream(cFile);
						       SelPhoto.compress(Bitmap.CompressFormat.JPEG, 75, fos1); 
					} catch (Exception e) {
					}
				    imgPicture.setImageBitmap(SelPhoto);
				}
			}
			else if(requestCode==999)
			{
				if(resultCode==RESULT_OK)
				{
					
					//获得选择的用户
					objId = data.getIntExtra("FriendID", 0);
					objName = data.getStringExtra("FriendName");		
					tvName.setText(objName);
					// The title changes to "@ " plus the chosen name, replacing the message
					// heading.
					initTitle("返回", "@ " + objName, "");
				}
			}else if (requestCode ==888 && resultCode==RESULT_OK) {
				// The expo picker returns its ID as a string, so it is parsed to an int here.
				objId = Integer.parseInt(data.getStringExtra("ToExpoID"));
				objName = data.getStringExtra("ExpoName");
				tvName.setText(objName);
				initTitle("返回", "@ " + objName, "");
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SysUtil.Log("0000000000system gc", "message:system gc");
		imageUri = null;
		// The view drops its image before SelPhoto is recycled, so it never holds a recycled
		// bitmap.
		imgPicture.setImageDrawable(null);
		drawAttachments = null;
		if (SelPhoto != null && !SelPhoto.isRecycled()) {
			SelPhoto.recycle();
			SelPhoto = null;
		}
		System.gc();
	}

	/**
	 * 发表会话信息
	 */
	private void SendMessage() {
		// The dialog shows at once and is dismissed first thing in the handler, for success and
		// failure.
		final Dialog dlg = SysUtil.progressDialog(curContext, "", "请稍候...");
		dlg.show();
		sendContents = "";
		// The forward block is added only when forwarded text is visible and non-blank. Example:
		// typed "hi" with alias "A" gives "hi" + the coloured "【转发-A】:" line + the original HTML;
		// with no alias the tag reads "【转发-】".
		if(zhuanfa_content_tv.getVisibility() == View.VISIBLE && !zhuanfa_content_tv.getText().toString().trim().equals("")){
			if(UserAlias != null){
				sendContents = edContent.getText().toString().trim() +
				 "<font color=#03478e><br />【转发-" + UserAlias + "】:</font>" + sendContent;
			}else{
				sendContents = edContent.getText().toString().trim() +
				 "<font color=#03478e><br />【转发" + "-" + "】:</font>" + sendContent;
			}
			
		}else{
			sendContents = edContent.getText().toString().trim();
		}
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dlg.dismiss();
				// what above 0 means success, and msg.obj holds the ID of the first row the server
				// returned.
				if (msg.what > 0) {
					Toast.makeText(curContext, "发表成功", Toast.LENGTH_SHORT)
							.show();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			        // The broadcast time is the device's local clock at success, in yyyy-MM-dd
			        // HH:mm:ss form.
			        String createdate=sdf.format(new Date());
					Intent intentBroadcast=new Intent();
					// Types 1 and 2 broadcast FRESH_PINGJIA with the target name and rating. Type
					// 3 broadcasts GetNewMsgAction with the attachment path and the new post's ID
					// (msg.obj, from the server's reply). Any other type sends an intent with no action.
					switch (objType) {
					
					case 1://to expo
					case 2://to company
						Bundle b=new Bundle();
					    b.putString("CreateDate", createdate);
					    b.putString("ClientType","Android");
					    b.putString("Content", sendContents);
					    b.putString("DestName", tvName.getText().toString());
					    b.putString("Rating", pingfen.toString());
					    intentBroadcast.setAction(FRESH_PINGJIA);
					    intentBroadcast.putExtra("zuixinfabiao", b);
						break;
					case 3://to user
						Bundle bb=new Bundle();
						bb.putString("CreateDate", createdate);
					    bb.putString("ClientType","Android");
					    bb.putString("Content", sendContents);
					    bb.putString("Attachments", Attachments);
					    bb.putString("ID", SysUtil.ObjToStr(msg.obj));
					    intentBroadcast.setAction(GetNewMsgAction);
					    intentBroadcast.putExtra("zuixinfabiao", bb);
						break;
					default:
						break;
					}
					sendBroadcast(intentBroadcast);
					// The screen closes only on success; after a failure the typed text stays for
					// another try.
					finish();
				} else {
					Toast.makeText(curContext, "发表失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					ArrayList<HashMap<String, Object>> ret = null;
					// Every post is sent with isprotected set to 1.
					Integer isprotected=1;
					Integer userid=SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID"));
					// Maps the checked button to a rating; for example radio2 gives pingfen 3 for
					// this and later sends.
					switch (radiogroupFen.getCheckedRadioButtonId()) {
					case R.id.radio0:pingfen=1;break;
					case R.id.radio1:pingfen=2;break;
					case R.id.radio2:pingfen=3;break;
					case R.id.radio3:pingfen=4;break;
					case R.id.radio4:pingfen=5; break;
					default:break;
				}
					switch (objType) {
						case 1://to expo
							ret = WebService.AddMsg2Expo(curContext,userid,objId,sendContents,isprotected,Attachments,pingfen);
							break;
						case 2://to company
							ret = WebService.AddMsg2Company(curContext,userid,objId,sendContents,isprotected,Attachments,pingfen);
							break;
						case 3://to user
							//upload the saved image file and use the returned path as attachment
							if(imageUri !=null && SelPhoto != null){
								// A new picture was chosen when the camera or gallery flow set
								// imageUri and its crop came back in SelPhoto. After a cancelled
								// crop the file holds no picture of this screen.
								InputStream in= null;
							   try {
								   String cFile =getApplicationContext().getFilesDir().getPath() +"/huibopic.jpg";
								   in =new FileInputStream(cFile);
								}
								catch (FileNotFoundException e) {
					             
								}
							    // The saved crop is sent as form field file1 under the name
							    // "1111.jpg".
							    FormFile afile = new FormFile(in,"1111.jpg","file1","multipart/form-data; boundary=---------------------------BoundaryString");
						    	// UploadFile returns either the stored path or the marker
						    	// UPLOAD_FILE_FAILED, which is stored in Attachments either way.
						    	String uploadPath=WebService.UploadFile(curContext, afile);	
						    	Attachments = uploadPath;						
						    	
						    	SysUtil.Log("upload file url ",uploadPath);
								// Clearing imageUri means a later send only uploads again if a new
								// picture has been picked or taken; after a failed upload the next
								// send tries again.
								if (!"UPLOAD_FILE_FAILED".equals(uploadPath))
									imageUri = null;	
							}							
							// A failed upload posts nothing, so the send shows 发表失败.
							if (!"UPLOAD_FILE_FAILED".equals(Attachments))
								ret = WebService.AddMsg2User(curContext,userid,objId,sendContents,isprotected,Attachments);
							break;
						default:
							break;
					}
					
					// Success needs a non-empty result; only the first row's ID is passed on.
					if (ret != null) {
						if (ret.size() > 0) {
							handler.sendMessage(handler.obtainMessage(1, ret.get(0).get("ID")));
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception ex) {
					SysUtil.Log("send message error", ex.getMessage() + " ");
					handler.sendEmptyMessage(0);
				}
			}
		};
		thread.start();
	}

	/**
	 * 加载图片
	 * 
	 * @param attachmentsPath
	 */
	private void LoadAttachments(final String attachmentsPath) {
		// The picture is downloaded and decoded on a worker thread and handed over through
		// drawAttachments; on failure the default logo is shown.
		final CustomToast dlg = SysUtil.createProgressCustomToast("加载中...", curContext);
		dlg.show();
		final Handler handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				// Both checks are needed: a stream that decodes to nothing gives a null drawable
				// even though what is 1, and that case falls back to the default logo.
				if (msg.what > 0 && drawAttachments != null) {
					imgPicture.setImageDrawable(drawAttachments);
					drawAttachments = null;
				} else {
					imgPicture.setImageResource(R.drawable.xiaoxi_default_logo);
				}
				dlg.cancel();
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					SysUtil.Log("picture paht",WebService.DomainUrl+attachmentsPath+" ");
					// The full address is WebService.DomainUrl followed directly by the stored
					// path, with no separator added.
					InputStream is = new URL(WebService.DomainUrl+attachmentsPath)
							.openStream();
					drawAttachments = Drawable.createFromStream(is, "");
					handler1.sendEmptyMessage(1);
				} catch (Exception e) {
					try {
						SysUtil.Log("0000000000",e.getMessage()+" ");
						handler1.sendEmptyMessage(0);
					} catch (Exception ex) {}
				}
			}
		};
		thread.start();
	}


	/**
	 * One listener serves the camera, gallery, friend and send buttons, routing by view ID.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCamera:
				ShowCamera();
				break;
			case R.id.btnSelFriend:
			{

				Bundle bundle = new Bundle();
				// Opens the friend list in selection mode; the choice returns under request 999 as
				// FriendID and FriendName.
				bundle.putSerializable("UserInfo", Util.getLoginUser(curContext));
				bundle.putInt("FriendFans", 0);
				bundle.putInt("IsSelectFriend", 1);
				Intent intent = new Intent(SendMessageActivity.this, FriendFansActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent,999);
				break;
			}
			case R.id.btnBrowse:
				BrowsePhotos();
				break;
			case R.id.btnSend:
				// Blank text is refused only when there is no forwarded content; a bare forward
				// can be sent without added text.
				if (edContent.getText().toString().trim().equals("") && zhuanfa_content_tv.getVisibility() ==View.GONE) {
					Toast.makeText(curContext, R.string.toast_message_hint, Toast.LENGTH_SHORT).show();
				} else {
					SendMessage();
				}
				break;
			}
		}
	}
}

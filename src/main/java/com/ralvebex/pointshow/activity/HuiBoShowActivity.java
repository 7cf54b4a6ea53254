/*
 * Shows one post whose data arrives entirely in the launching intent's extras: HTML content, date,
 * client, an optional @target, the poster's logo and an attachment image. IniView runs once from
 * onCreate, reads the extras into fields (UserID, HuiBoID, UserAlias, Attachments, DestID,
 * DestType) and wires the views. ClickListener and onTopClick then use those fields to route taps
 * to Common helpers. Images load only when SystemSetup.ShowPicture is on, and onDestroy clears
 * them. Back and the left title button close the screen only while both run flags are false.
 */
package com.ralvebex.pointshow.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;
import com.ralvebex.pointshow.util.Util;

public class HuiBoShowActivity extends TopTitleActivity {
	TextView tvContent;
	TextView tvDestName;
	Button btnGuanZhu, btnShouCang, btnZhuanBo, btnHuiYou, btnFenXiang;
	ImageView imgLogo, imgAttachments;
	String Logo, Attachments, UserAlias;
	ClickListener clicklistener;
	Drawable drawLogo,drawAttachments;
	Integer UserID;
	Integer HuiBoID;
	Context curContext;
	int DestID = 0;
	String DestType = null;
	Boolean thread1Run = false;
	Boolean thread2Run = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huibo_show);
        curContext = this;
		
		// Any failure during setup is only logged, so the activity stays open with whatever views
		// were filled before the exception.
		try{
			IniView();
		}catch (Exception e) {
			SysUtil.Log("TAG", e.toString());
		}
	}

	private void IniView() {
		// Without extras no listener, text or image is set, and the layout shows its defaults.
		if(getIntent().getExtras()!=null){
			System.gc();
			clicklistener = new ClickListener();
	        // Bundle.getInt yields 0 for an absent key, so a missing id becomes 0 rather than
	        // null.
	        UserID = getIntent().getExtras().getInt("UserID");
	        HuiBoID = getIntent().getExtras().getInt("HuiBoID");
			UserAlias = getIntent().getExtras().getString("UserAlias");
			Logo = getIntent().getExtras().getString("Logo");
			Attachments = getIntent().getExtras().getString("Attachments");
			
	        initTitle("返回", UserAlias, "私信");
	        ((TextView)findViewById(R.id.tvPerson)).setText(UserAlias);
	        ((TextView)findViewById(R.id.tvPerson)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			tvContent = (TextView) findViewById(R.id.tvContent);
			tvContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			// Content is HTML, so tags such as bold are rendered as styling instead of shown
			// literally.
			tvContent.setText(Html.fromHtml(getIntent().getExtras().getString("Content")));
			((TextView)findViewById(R.id.tvDate)).setText(getIntent().getExtras().getString("CreateDate"));
			// A blank client type clears the label; otherwise "Android" would display as
			// "来自Android".
			if(!getIntent().getExtras().getString("ClientType").trim().equals("")){
				((TextView)findViewById(R.id.tvClient)).setText("来自"+getIntent().getExtras().getString("ClientType"));
			}else{
				((TextView)findViewById(R.id.tvClient)).setText("");
			}
			
			
			String DestName=null;
			// Absent keys leave DestName and DestType null and DestID 0, which hides the target
			// label below.
			try {
				DestName = getIntent().getExtras().getString("DestName");
				DestType = getIntent().getExtras().getString("DestType");
				DestID = getIntent().getExtras().getInt("DestID");
			} catch (Exception e) {
				SysUtil.Log("TAG", e.toString()); 
			}
			
			tvDestName = (TextView)findViewById(R.id.tvDestName);
			if (DestName == null || DestName.equals("")) {
				tvDestName.setVisibility(View.GONE);
			} else {
				tvDestName.setText("@" + DestName);
				tvDestName.setVisibility(View.VISIBLE);
			}
			tvDestName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The type "VExpo" opens expo details; any other type opens company details,
					// both keyed by DestID.
					if (DestType.equals("VExpo")) {
						Common.getExpoDetail(HuiBoShowActivity.this, DestID, DestType);
					} else {
						Common.getCompanyDetail(curContext, DestID,DestType);

					}
				}
			});
	        
			btnGuanZhu = (Button)findViewById(R.id.btnGuanZhu);

			// ShowType 1 only restyles and relabels this button; its click still returns RESULT_OK
			// and finishes.
			if (getIntent().getExtras().getInt("ShowType") == 1) {
				btnGuanZhu.setBackgroundResource(R.drawable.bottom_huibo);
				btnGuanZhu.setText("会博");
			}
			btnGuanZhu.setOnClickListener(clicklistener);
	        btnShouCang = (Button)findViewById(R.id.btnShouCang);
	        btnShouCang.setOnClickListener(clicklistener);
	        btnZhuanBo = (Button)findViewById(R.id.btnZhuanBo);
	        btnZhuanBo.setOnClickListener(clicklistener);
	        btnHuiYou = (Button)findViewById(R.id.btnHuiYou);
	        btnHuiYou.setOnClickListener(clicklistener);
	        btnFenXiang=(Button)findViewById(R.id.btnFenXiang);
	        btnFenXiang.setOnClickListener(clicklistener);

			imgLogo = (ImageView)findViewById(R.id.imgLogo);
	        imgAttachments = (ImageView)findViewById(R.id.imgAttachments);
	        
			// When pictures are disabled, both image views are hidden regardless of the URLs.
			if (SystemSetup.ShowPicture) {
				if (!Logo.trim().equals("")) {
					imgLogo.setVisibility(View.VISIBLE);
					SysUtil.LoadImageFromNetworkWithThread(curContext,
							Logo, imgLogo, R.drawable.logo_default,true);
				} else {
					imgLogo.setImageResource(R.drawable.logo_default);
				}
				
				// A blank attachment hides its view, whereas a blank logo keeps its view and shows
				// the default image.
				if (!Attachments.trim().equals("")) {
					imgAttachments.setVisibility(View.VISIBLE);
					SysUtil.LoadImageFromNetworkWithThread(curContext,
							Attachments, imgAttachments, R.drawable.xiaoxi_default_logo,true);
				} else {
					imgAttachments.setImageResource(R.drawable.xiaoxi_default_logo);
					imgAttachments.setVisibility(View.GONE);

				}
			} else {
				imgLogo.setVisibility(View.GONE);
				imgAttachments.setVisibility(View.GONE);
			}
		}
		
	}

	class ClickListener implements View.OnClickListener {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnLeft:
				Common.SendMsg2User(curContext, UserID, UserAlias, 1);
				break;
			case R.id.btnRight:
				if (!thread1Run && !thread2Run) {
					finish();
				}
				break;
			case R.id.btnGuanZhu:
				// RESULT_OK lets the calling screen act on this choice after the activity closes.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.btnShouCang:
				// The logged-in user is the owner of the favourite and the post's own id, passed in
				// as "HuiBoID", is its target.
				Common.AddUserFav(curContext,SysUtil.ObjToInt(Util.getLoginUser(curContext).get("UserID")),HuiBoID,"UserFavMsg","Msg2User");
				break;
			case R.id.btnZhuanBo:
				// The text comes from the rendered view, so HTML markup is already stripped from
				// what is forwarded.
				Common.zhuanfaHuibo(curContext, 0, "", tvContent.getText().toString(), Attachments.trim(), UserAlias);
				break;

			case R.id.btnHuiYou:
				Intent intent = new Intent(HuiBoShowActivity.this,
						ExpoFriendsActivity.class);
				startActivity(intent);
				break;
			case R.id.btnFenXiang:
				// Shares the same plain text plus the trimmed attachment string.
				Common.ShareDialog(curContext, tvContent.getText().toString(), Attachments.trim(), null);
				
				break;
			case R.id.tvTitle:
				Common.ShowUserInfo(curContext,UserID);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Dropping the drawable fields and clearing both image views releases the bitmaps before
	 * System.gc is requested.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		SysUtil.Log("0000000000system gc","message:system gc");
		drawLogo=null;
		// the views stay unset when the intent had no extras or setup failed early
		if (imgLogo != null) {
			imgLogo.setImageDrawable(null);
		}
		drawAttachments=null;
		if (imgAttachments != null) {
			imgAttachments.setImageDrawable(null);
		}
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While either flag is set, the default back handling is skipped, so the activity
			// stays open.
			if(thread1Run||thread2Run){
				return false;
			}else{
				return super.onKeyDown(keyCode, event);
			}
			
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			if (!thread1Run && !thread2Run) {
				
				finish();
			}
			break;
		case R.id.btnRight:
			// The right title button, labelled "私信" in IniView, opens a chat with the poster.
			Common.Liaotian2User(curContext, UserID, UserAlias, 1);
			break;
		}
	}
}

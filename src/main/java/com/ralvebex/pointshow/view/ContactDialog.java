/*
 * Shows a contact's name, mobile number, office number and email in a dialog. Each filled value
 * becomes a clickable row, and rows whose value is null or empty are hidden. The setters store
 * each value and attach one shared listener, which later reads those fields to call, text, mail or
 * open user info. The setters look views up with findViewById, so the dialog's content view must
 * already be set when they run.
 */
package com.ralvebex.pointshow.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;

public class ContactDialog extends Dialog {
	
	private Context mContext;
	private String mobileNo;
	private String officeNo;
	private String email;
	
	/**
	 * One instance serves every clickable row; it tells them apart by view id.
	 */
	private ClickListener listener = new ClickListener();
	
	public ContactDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public void setName(String name,String contactUserId) {
		TextView tvName = ((TextView) findViewById(R.id.tvName));
		tvName.setText(name);
		if(contactUserId!=null&&!"".equals(contactUserId)){
			try {
				// Only a positive integer makes the name a link: "12" underlines it and stores tag
				// 12, while "0" stays plain, and "abc" throws, is caught, and also stays plain.
				int ContactUserID=Integer.parseInt(contactUserId);
				if (ContactUserID > 0) {
					tvName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					tvName.getPaint().setAntiAlias(true);// 抗锯齿
					tvName.setOnClickListener(listener);
					// Boxed as an Integer, which the listener casts back on a tap.
					tvName.setTag(ContactUserID);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setMobileNo(String mobileNo){
		// Stored even when empty; the listener reads these fields at click time.
		this.mobileNo=mobileNo;
		if(mobileNo!=null && !"".equals(mobileNo)){
			((TextView) findViewById(R.id.tvMobileNo)).setText(mobileNo);
			((LinearLayout) findViewById(R.id.layout_callmobile)).setOnClickListener(listener);
			((LinearLayout) findViewById(R.id.layout_sendsms)).setOnClickListener(listener);
		}else{
			// Without a number, both the call and text rows and the divider below them are hidden.
			findViewById(R.id.layout_callmobile).setVisibility(View.GONE);
			findViewById(R.id.layout_sendsms).setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
		}
	}
	public void setOfficeNo(String officeNo){
		this.officeNo=officeNo;
		if(officeNo!=null&&!"".equals(officeNo)){
			((TextView) findViewById(R.id.tvOfficeNo)).setText(officeNo);
			((LinearLayout) findViewById(R.id.layout_calloffice)).setOnClickListener(listener);
		}else{
			findViewById(R.id.layout_calloffice).setVisibility(View.GONE);
			findViewById(R.id.line2).setVisibility(View.GONE);
		}
	}
	public void setEmail(String email){
		this.email=email;
		if(email!=null&&!"".equals(email)){
			((TextView) findViewById(R.id.tvEmail)).setText(email);
			((LinearLayout) findViewById(R.id.layout_sendemail)).setOnClickListener(listener);
		}else{
			findViewById(R.id.layout_sendemail).setVisibility(View.GONE);
			findViewById(R.id.line3).setVisibility(View.GONE);
		}
	}
	
	private class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvName:
				// The name view only gets this listener in setName, after its Integer tag is set.
				int ContactUserID = (Integer) v.getTag();
				Common.ShowUserInfo(mContext, ContactUserID);
				break;
			case R.id.layout_callmobile:
				SysUtil.GoCall(mobileNo, mContext);
				break;
			case R.id.layout_sendsms:
				Common.SendSms(mContext, mobileNo, "");
				break;
			case R.id.layout_calloffice:
				SysUtil.GoCall(officeNo, mContext);
				break;
			case R.id.layout_sendemail:
				SysUtil.SendMail(mContext, email);
				break;
			}
		}
	}
	
}

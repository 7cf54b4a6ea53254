/*
 * Fills an exhibitor profile page from the launching intent's extras: type, scale, capital,
 * address, phones, website, email, sales, rating, promotion and logo. After filling, blank fields
 * get a placeholder text, and call buttons appear only beside phone numbers that are present. A
 * shared click listener builds a short contact message from the displayed phone and website for
 * forwarding or sharing. The same listener also saves the exhibitor as a favourite or dials either
 * number. The extras must be present, since every field is read from them directly.
 */
package com.ralvebex.pointshow.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.SystemSetup;
import com.ralvebex.pointshow.util.Util;

public class ZhanShangJianJieActivity extends StatActivity {

	Context curContext;
	Drawable drawableLogo;
	ImageButton btnDianHua1, btnDianHua2;
	Button btnShouCang, btnZhuanBo, btnFenXiang;
	ImageView imgLogo;

	TextView tvDianHua1, tvDianHua2, tvCompanyTypeName, tvScaleName,
			tvZhuCeZiJin, tvAddress, tvWebSite, tvEmail, tvYingYeE, tvRating,tvPromotion;
	RatingBar ratingbar_PingFen;

	Integer CompanyId = 0;
	String pathLogo;
		TextView textView1;
	TextView textView2;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zhanshang_jianjie);
		this.curContext = this;
		IniView();
	}

	String AboutInfoStr = "";

	private void IniView() {
		imgLogo = (ImageView) this.findViewById(R.id.imgLogo);
		clicklistener = new ClickListener();
// textView1 and textView2 are hidden later by checkTextView, and only when the sales amount or
// registered capital is unknown.
textView1=(TextView)  this.findViewById(R.id.textView1);
textView2=(TextView)  this.findViewById(R.id.textViewwan);
		btnDianHua1 = (ImageButton) this.findViewById(R.id.btnDianHua1);
		btnDianHua1.setOnClickListener(clicklistener);
		// Both call buttons start hidden and are shown further down only if their number is
		// non-blank.
		btnDianHua1.setVisibility(View.GONE);
		btnDianHua2 = (ImageButton) this.findViewById(R.id.btnDianHua2);
		btnDianHua2.setOnClickListener(clicklistener);
		btnDianHua2.setVisibility(View.GONE);
		tvDianHua1 = (TextView) this.findViewById(R.id.tvDianHua1);
		tvDianHua2 = (TextView) this.findViewById(R.id.tvDianHua2);

		CompanyId = getIntent().getExtras().getInt("ZhanShangID");


		btnZhuanBo = (Button) this.findViewById(R.id.btnZhuanBo);
		btnZhuanBo.setOnClickListener(clicklistener);
		btnShouCang = (Button) this.findViewById(R.id.btnShouCang);
		btnShouCang.setOnClickListener(clicklistener);
		btnFenXiang = (Button) this.findViewById(R.id.btnFenXiang);
		btnFenXiang.setOnClickListener(clicklistener);

		
		ratingbar_PingFen = (RatingBar) this.findViewById(R.id.ratingbar_PingFen);
		tvPromotion = (TextView) this.findViewById(R.id.tvPromotion);
		tvPromotion.setText(getIntent().getExtras().getString("Promotion"));
		tvRating = (TextView) this.findViewById(R.id.tvRating);
		// The integer rating drives both the text and the star bar. A missing Rating key reads as
		// 0, so the bar then shows no stars.
		tvRating.setText(SysUtil.ObjToStr(getIntent().getExtras().getInt("Rating")));
		ratingbar_PingFen.setRating(getIntent().getExtras().getInt("Rating")*1F);
		tvCompanyTypeName = (TextView) this.findViewById(R.id.tvCompanyTypeName);
		tvCompanyTypeName.setText(getIntent().getExtras().getString("CompanyTypeName"));
		tvScaleName = (TextView) this.findViewById(R.id.tvScaleName);
		tvScaleName.setText(getIntent().getExtras().getString("ScaleName"));
		tvZhuCeZiJin = (TextView) this.findViewById(R.id.tvZhuCeZiJin);
		tvZhuCeZiJin.setText(getIntent().getExtras().getString("RegisteredCapital"));
		tvAddress = (TextView) this.findViewById(R.id.tvAddress);
		tvAddress.setText(getIntent().getExtras().getString("Address"));
		tvDianHua1.setText(getIntent().getExtras().getString("OfficeNo"));
		tvDianHua2.setText(getIntent().getExtras().getString("MobileNo"));
		tvWebSite = (TextView) this.findViewById(R.id.tvWebSite);
		tvWebSite.setText(getIntent().getExtras().getString("WebSite"));
		tvEmail = (TextView) this.findViewById(R.id.tvEmail);
		tvEmail.setText(getIntent().getExtras().getString("Email"));
		tvYingYeE = (TextView) this.findViewById(R.id.tvYingYeE);
		tvYingYeE.setText(getIntent().getExtras().getString("SalesAmount"));

		pathLogo = getIntent().getExtras().getString("Logo");
		// A visible call button also gets an icon that SysUtil chooses from the trimmed number.
		if (!tvDianHua1.getText().toString().trim().equals("")) {
			btnDianHua1.setVisibility(View.VISIBLE);
			btnDianHua1.setImageResource(SysUtil.GetMobilePhoneImage(tvDianHua1
					.getText().toString().trim()));
		}
		if (!tvDianHua2.getText().toString().trim().equals("")) {
			btnDianHua2.setVisibility(View.VISIBLE);
			btnDianHua2.setImageResource(SysUtil.GetMobilePhoneImage(tvDianHua2
					.getText().toString().trim()));
		}
		drawableLogo = null;
		// The logo is handed to SysUtil.LoadImageFromNetworkWithThread, with the default logo
		// resource, only when pictures are enabled and a logo path was given. Otherwise the image
		// view is hidden.
		if (SystemSetup.ShowPicture) {
			if (!pathLogo.trim().equals("")) {
				imgLogo.setVisibility(View.VISIBLE);
				SysUtil.LoadImageFromNetworkWithThread(curContext, pathLogo, imgLogo,
						R.drawable.zhanshang_default_logo, true);
			} else {
				imgLogo.setVisibility(View.GONE);
			}
		} else {
			imgLogo.setVisibility(View.GONE);
		}

		// tvDianHua2 and tvPromotion are left out of this array, so they can stay blank instead of
		// showing the placeholder.
		TextView tvarray[] = { tvDianHua1,
				tvWebSite, tvRating, tvScaleName,
				tvZhuCeZiJin, tvAddress, tvEmail, tvYingYeE, tvCompanyTypeName };
		checkTextView(tvarray);
	}

	/**
	 * Replaces each exactly empty text with 不详. A failure on one view is logged with its index,
	 * and the loop moves on. Then, if either the sales amount or the registered capital ended up
	 * as the placeholder, textView1 and textView2 are hidden together.
	 */
	private void checkTextView(TextView[] tvarray) {
		for (int i = 0; i < tvarray.length; i++) {
			try {
				if (tvarray[i].getText().toString().equals("")) {
					tvarray[i].setText("不详");
				}
			} catch (Exception ex) {
				SysUtil.Log("CHECKTEXTVIEW", ex.toString() + i);
			}
		}
		if(tvYingYeE.getText().toString().trim().equals("不详")||tvZhuCeZiJin.getText().toString().trim().equals("不详")){
			textView2.setVisibility(View.GONE);
			textView1.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the logo references and requests a garbage collection once the activity is torn
		// down.
		drawableLogo = null;
		imgLogo = null;
		System.gc();
	}

	ClickListener clicklistener;

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String msg = "";
			switch (v.getId()) {
			case R.id.btnZhuanBo:
				// The message uses the name from the extras and only the first phone number. If
				// the phone or website was empty, the message now carries the placeholder text set
				// by checkTextView.
				msg = "【" + getIntent().getExtras().getString("ZhanShangName")
						+ "】 联系电话：" + tvDianHua1.getText().toString() + " 网址："
						+ tvWebSite.getText().toString();

				Common.SendMsg2User(curContext, 0, "", msg, "");
				break;
			case R.id.btnShouCang:
				Common.AddUserFav(
						curContext,
						SysUtil.ObjToInt(Util.getLoginUser(curContext).get(
								"UserID")), CompanyId, "UserFavCompany", "");
				break;
			case R.id.btnFenXiang:
				msg = "【" + getIntent().getExtras().getString("ZhanShangName")
						+ "】 联系电话：" + tvDianHua1.getText().toString() + " 网址："
						+ tvWebSite.getText().toString();
				Common.ShareDialog(curContext, msg, "", null);
				break;
			case R.id.btnDianHua1:
				SysUtil.GoCall(tvDianHua1.getText().toString(), curContext);
				break;
			case R.id.btnDianHua2:
				SysUtil.GoCall(tvDianHua2.getText().toString(), curContext);
				break;
			}
		}
	}
}

/*
 * Shows an exhibitor's two product texts taken from the launching intent's extras, and lets the
 * user forward them as a message, save the exhibitor to favourites, or share them. The extras fill
 * the text views and the company ID and name fields. The click listener later reads those fields
 * to build the outgoing text.
 */
package com.ralvebex.pointshow.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.util.Common;
import com.ralvebex.pointshow.util.SysUtil;
import com.ralvebex.pointshow.util.Util;

public class ZhanShangChanPinActivity extends StatActivity {

	Context curContext;
	Button btnShouCang, btnZhuanBo, btnFenXiang;
	TextView tvProduct1, tvProduct2;

	/**
	 * Stays 0, and the name stays empty, unless the intent carries extras.
	 */
	Integer CompanyId = 0;
	String CompanyName = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zhanshang_chanpin);
		this.curContext = this;
		IniView();
	}

	private void IniView() {
		clicklistener = new ClickListener();
		Bundle bundle = getIntent().getExtras();
		// The views and button listeners are set up only when extras exist, so without extras no
		// button is wired.
		if (bundle != null) {
			tvProduct1 = (TextView) this.findViewById(R.id.tvProduct1);
			tvProduct1.setText( bundle.getString("BuyWords"));
			tvProduct2 = (TextView) this.findViewById(R.id.tvProduct2);
			tvProduct2.setText(bundle.getString("SaleWords"));

			CompanyId = bundle.getInt("ZhanShangID");
			CompanyName = bundle.getString("ZhanShangName");

			btnZhuanBo = (Button) this.findViewById(R.id.btnZhuanBo);
			btnZhuanBo.setOnClickListener(clicklistener);
			btnShouCang = (Button) this.findViewById(R.id.btnShouCang);
			btnShouCang.setOnClickListener(clicklistener);
			btnFenXiang = (Button) this.findViewById(R.id.btnFenXiang);
			btnFenXiang.setOnClickListener(clicklistener);
		}
	}

	ClickListener clicklistener;

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String msg = "";
			switch (v.getId()) {
			case R.id.btnZhuanBo:
				// Example: a name X with products A and B gives 【X】 参展产品：A, then a space and CRLF,
				// then B.
				msg = "【" + CompanyName + "】 参展产品："
						+ tvProduct1.getText().toString() + " \r\n"
						+ tvProduct2.getText().toString();
				Common.SendMsg2User(curContext, 0, "", msg, "");
				break;
			case R.id.btnShouCang:
				// The favourite is stored against the logged-in user's UserID, converted to an
				// int, with this exhibitor's ID under the UserFavCompany key.
				Common.AddUserFav(
						curContext,
						SysUtil.ObjToInt(Util.getLoginUser(curContext).get(
								"UserID")), CompanyId, "UserFavCompany", "");
				break;
			case R.id.btnFenXiang:
				msg = "【" + CompanyName + "】 参展产品："
						+ tvProduct1.getText().toString() + " \r\n"
						+ tvProduct2.getText().toString();
				Common.ShareDialog(curContext, msg, "", null);
				break;
			}
		}
	}
}

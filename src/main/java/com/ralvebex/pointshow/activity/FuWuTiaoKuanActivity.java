/*
 * Shows the terms of service from an HTML file bundled in the app's assets inside a WebView, with
 * only a back button in the title bar.
 */
package com.ralvebex.pointshow.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ralvebex.pointshow.R;

public class FuWuTiaoKuanActivity extends TopTitleActivity {
	WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fuwutiaokuan);
		IniView();
	}
	private void IniView(){
		initTitle("返回", "服务条款", "");
		// The right title button is hidden, so only the left one is handled below.
		setGone(R.id.btnRight);
		webview = (WebView)findViewById(R.id.webview);
	    webview.loadUrl("file:///android_asset/fuwutiaokuan.html");
	}
	
	@Override
	protected void onTopClick(View item) {
		switch (item.getId()) {
			case R.id.btnLeft: finish(); break;
	
		}
	}
}

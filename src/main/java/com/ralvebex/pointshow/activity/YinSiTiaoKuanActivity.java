/*
 * Shows the bundled asset yinsitiaokuan.html in a WebView under a title bar with the right button
 * hidden.
 */
package com.ralvebex.pointshow.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ralvebex.pointshow.R;

public class YinSiTiaoKuanActivity extends TopTitleActivity {
	
	WebView webview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.yinsitiaokuan);
        IniView();
	}
	private void IniView(){
		initTitle("返回",getString(R.string.yinsitiaokuan_title),"");
		setGone(R.id.btnRight);
		webview=(WebView) findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/yinsitiaokuan.html");

	}
	/**
	 * Only the left button acts, closing the screen.
	 */
	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
			case R.id.btnLeft:
				this.finish();
				break;
			default:
				break;
		}
	}
	   
}

/*
 * Shows the about screen: the title bar keeps only its back button, and two text views show the
 * installed package's version name and WebService.DomainUrl.
 */
package com.ralvebex.pointshow.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvebex.pointshow.R;
import com.ralvebex.pointshow.http.WebService;

/**
 * 关于我们: 显示软件版本和网址。
 */
public class AboutActivity extends TopTitleActivity {
	TextView tvSoftVersion, tvUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		IniView();
	}

	private void IniView() {
		initTitle("返回", getString(R.string.about_title), "");
		setGone(R.id.btnRight);
		// Stays empty when the package lookup throws, and the null check below covers a package
		// with no version name, so in both cases the label shows only its prefix.
		String ver = "";
		try {
			ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (ver == null)
			ver = "";
		tvSoftVersion = (TextView) findViewById(R.id.tvSoftVersion);
		tvSoftVersion.setText("版本：" + ver);
		tvUrl = (TextView) findViewById(R.id.tvUrl);
		tvUrl.setText(WebService.DomainUrl);
	}

	@Override
	protected void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		}
	}
}

/*
 * Shows a titled screen with a back button and the app's version name, read from the package
 * manager.
 */
package com.dallerio.basic.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallerio.jzUserPhone.R;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends ActivitySupport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_actvity);
		((TextView) findViewById(R.id.title)).setText("关于");
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView version = (TextView) findViewById(R.id.versions_no);
		try {
			// Looks up this app's own package. If the lookup throws, the stack trace is printed
			// and the version text stays as the layout set it.
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText("版本号：" + pi.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows one help entry. The "title" extra goes in the header and the "content" extra is rendered
 * as HTML in the text view; the back button closes the screen.
 */
package com.dallerio.basic.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallerio.jzUserPhone.R;

/**
 * 帮助中心 
 *
 */
@SuppressLint("NewApi")
public class HelpItemDetailActivity extends ActivitySupport {

	// 消息接收时间
	private TextView textTime;
	private TextView textView;
	
	// 传过来的消息Id
	private String messageId = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_helpitemdetail_activity);
		// The launching intent must carry extras, because the title is read from this bundle
		// without a null check.
		Bundle bundle = getIntent().getExtras();	
		textView = (TextView)findViewById(R.id.textview);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(bundle.getString("title"));
		ImageButton back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		back.setVisibility(View.VISIBLE);
		// Html.fromHtml turns markup in the content into styled text, so tags appear as formatting
		// rather than literally.
		textView.setText(Html.fromHtml(getIntent().getExtras().getString("content")));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}

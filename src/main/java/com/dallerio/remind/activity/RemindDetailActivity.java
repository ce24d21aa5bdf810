/*
 * Shows one message's text and time, taken from the Intent extras contents and time, under a fixed
 * title; the back button closes the screen.
 */
package com.dallerio.remind.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.jzUserPhone.R;

/**
 * 消息详情：显示消息内容和时间（消息中心和推送通知都传"time"）
 */
public class RemindDetailActivity extends ActivitySupport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_details);
		((TextView) findViewById(R.id.title)).setText("消息详情");
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String contents = getIntent().getStringExtra("contents");
		String time = getIntent().getStringExtra("time");
		// 推送的内容形如"内容^消息id^时间"，只显示内容部分
		if (contents != null) {
			// split takes a regular expression, so the caret is escaped; text without a caret
			// comes back whole, a^b^c gives a, and ^x gives an empty string.
			contents = contents.split("\\^")[0];
		}
		((TextView) findViewById(R.id.content_text)).setText(contents);
		((TextView) findViewById(R.id.time)).setText(time);
	}
}

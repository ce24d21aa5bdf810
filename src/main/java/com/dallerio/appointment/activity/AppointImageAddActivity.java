package com.dallerio.appointment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.jzUserPhone.R;

/**
 * 预约后填写主诉并添加图片。
 * Extras: appointId, sex, name, idNo, basePath (String) and age (int).
 */
public class AppointImageAddActivity extends ActivitySupport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_add_image_activity);
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.appoint_add_image_patient_name)).setText(bundle.getString("name"));
		((TextView) findViewById(R.id.appoint_add_image_patient_sex)).setText(bundle.getString("sex"));
		((TextView) findViewById(R.id.appoint_add_image_patient_age)).setText(bundle.getInt("age") + "岁");
		ImageButton back = (ImageButton) findViewById(R.id.appoint_add_image_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

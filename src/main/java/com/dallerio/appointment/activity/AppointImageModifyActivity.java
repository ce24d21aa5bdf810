package com.dallerio.appointment.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.jzUserPhone.R;

/**
 * 修改预约的诊断、主诉和图片。
 * Extras (all String): name, sex, age, diagnosis, complaint, complaintId, deviceId, appointId, topath.
 */
public class AppointImageModifyActivity extends ActivitySupport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_modify_image_activity);
		Bundle bundle = getIntent().getExtras();
		((TextView) findViewById(R.id.appoint_modify_image_patient_name)).setText(bundle.getString("name"));
		((TextView) findViewById(R.id.appoint_modify_image_patient_sex)).setText(bundle.getString("sex"));
		((TextView) findViewById(R.id.appoint_modify_image_patient_age)).setText(bundle.getString("age") + "岁");
		((EditText) findViewById(R.id.appoint_modify_image_patient_diagnosis)).setText(bundle.getString("diagnosis"));
		((EditText) findViewById(R.id.appoint_modify_image_patient_diseases)).setText(bundle.getString("complaint"));
		ImageButton back = (ImageButton) findViewById(R.id.appoint_modify_image_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

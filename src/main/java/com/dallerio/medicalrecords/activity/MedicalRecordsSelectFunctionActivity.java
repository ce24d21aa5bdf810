/*
 * Menu page for medical records. onCreate sets the title and routes the back button and both
 * options to a single onClick, which branches on the clicked view's id.
 */
package com.dallerio.medicalrecords.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.jzUserPhone.R;

/**
 * 类描述 : 病历功能选择（查看就诊病历 / 自我病历维护）
 */
public class MedicalRecordsSelectFunctionActivity extends ActivitySupport implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicalrecord_select_function_activity);
		((TextView) findViewById(R.id.title)).setText("我的病历");
		ImageButton back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(this);
		findViewById(R.id.checkMedicalRecord).setOnClickListener(this);
		findViewById(R.id.maintenanceMyRecords).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.checkMedicalRecord:
			// This page stays underneath the record list, so returning from that list lands here
			// again.
			startActivity(new Intent(this, MedicalRecordsAllActivity.class));
			break;
		case R.id.maintenanceMyRecords:
			// 自我病历维护返回时会重新打开本页面，所以这里关闭本页面
			startActivity(new Intent(this, MedicalRecordsSelfMaintenanceActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}

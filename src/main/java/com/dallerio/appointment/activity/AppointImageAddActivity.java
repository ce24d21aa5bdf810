/*
 * Screen for entering a diagnosis and chief complaint for a new appointment and attaching photos.
 * The base class fills the patient header, handles grid taps and photo picking, and calls addImage
 * once for each picked photo. This class keeps those photos in list and shows them through the
 * adapter. On submit it gathers every picked path, because none have been uploaded yet, and passes
 * an empty delete-id string.
 */
package com.dallerio.appointment.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dallerio.appointment.adapter.AppointImageAddAdapter;
import com.dallerio.appointment.bean.BitmapBean;
import com.dallerio.jzUserPhone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约后填写诊断、主诉并添加图片。
 * Extras: appointId, sex, name, idNo, basePath (String) and age (int).
 */
public class AppointImageAddActivity extends AppointImageSupport {

	private EditText diagnosisEdit;
	private EditText diseasesEdit;
	private List<BitmapBean> list = new ArrayList<BitmapBean>();
	private AppointImageAddAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_add_image_activity);
		// The age extra is read as an int here, while the modify screen reads it as a String.
		// initPatient accepts either because it only appends the value to text.
		initPatient(getIntent().getExtras().getInt("age"), R.id.appoint_add_image_patient_name,
				R.id.appoint_add_image_patient_sex, R.id.appoint_add_image_patient_age, R.id.appoint_add_image_back);
		diagnosisEdit = (EditText) findViewById(R.id.appoint_add_image_patient_diagnosis);
		diseasesEdit = (EditText) findViewById(R.id.appoint_add_image_patient_diseases);
		GridView gridView = (GridView) findViewById(R.id.appoint_add_image_patient_gridView);
		adapter = new AppointImageAddAdapter(this, list);
		gridView.setAdapter(adapter);
		initGridView(gridView);
		findViewById(R.id.appoint_to_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<String> imagePaths = new ArrayList<String>();
				for (BitmapBean bean : list) {
					imagePaths.add(bean.getImagePath());
				}
				submit(diagnosisEdit.getText().toString().trim(), diseasesEdit.getText().toString().trim(), "", imagePaths);
			}
		});
	}

	@Override
	protected void addImage(Bitmap bitmap, String imagePath) {
		BitmapBean bean = new BitmapBean();
		bean.setBitmap(bitmap);
		bean.setImagePath(imagePath);
		list.add(bean);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void showDelete(boolean show) {
		adapter.setlsShowDelete(show);
	}
}

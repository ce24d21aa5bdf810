/*
 * Shows the details of one medical folder and links to its photos. onCreate takes the
 * SelfMedicalFolder from the "smf" extra, and initView copies its visit date, department, hospital
 * and diagnosis into the form and turns the type code into a visit kind. Tapping the photo row
 * opens MedicalRecordPhotoDetailActivity with the folder id as "smfId".
 */
package com.dallerio.medicalrecords.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.bean.SelfMedicalFolder;

/**
 * 类描述 : 查看病历信息详情
 */
public class MedicalRecordInfoDetailActivity extends ActivitySupport {

	private ImageButton back;
	private RelativeLayout uploadPhoto;								 	// 查看图片
	private TextView title;												// 标题
	private EditText typeEdit;												// 类型
	private EditText medicalDateEdit;									// 就诊日期
	private EditText docTypeNameEdit;									// 二级科室
	private EditText hospitalNameEdit;									// 医院名称
	private EditText diagnoseNameEdit;									// 诊断名称
	private SelfMedicalFolder smf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicalrecord_info_detail_activity);
		
		// The caller must supply this extra, since initView reads from it right away.
		smf = (SelfMedicalFolder)getIntent().getSerializableExtra("smf");
		
		initView();
	}
	
	private void initView() {
		
		medicalDateEdit = (EditText) findViewById(R.id.medicalDateEdit);
		medicalDateEdit.setText(smf.getClinicDate());
		typeEdit = (EditText) findViewById(R.id.typeEdit);
		docTypeNameEdit = (EditText) findViewById(R.id.docTypeNameEdit);
		docTypeNameEdit.setText(smf.getDept());
		hospitalNameEdit = (EditText) findViewById(R.id.hospitalNameEdit);
		hospitalNameEdit.setText(smf.getHospital());
		diagnoseNameEdit = (EditText) findViewById(R.id.diagnoseNameEdit);
		diagnoseNameEdit.setText(smf.getDiagnoseName());
		String type = smf.getType();
		// "0" shows outpatient and "1" inpatient; any other code leaves the type field empty.
		if(type.equals("0")){
			typeEdit.setText("门诊");
		}else if(type.equals("1")){
			typeEdit.setText("住院");
		}
		title = (TextView) findViewById(R.id.title);
		title.setText("查看病历详情");
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		uploadPhoto = (RelativeLayout) findViewById(R.id.uploadPhotoLayout);
		uploadPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MedicalRecordInfoDetailActivity.this,MedicalRecordPhotoDetailActivity.class);
				// The photo screen receives only this id and uses it to query the server for the
				// folder's images.
				intent.putExtra("smfId", smf.getId());
				startActivity(intent);
			}
		});
	}

}

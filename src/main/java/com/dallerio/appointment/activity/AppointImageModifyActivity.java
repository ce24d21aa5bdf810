/*
 * Screen for editing an appointment's diagnosis, chief complaint and photos. It fills the text
 * fields from the intent extras, then asks the server for the photos already uploaded and adds one
 * id-only bean for each. Beans with an id came from the server; beans without one were picked here
 * through the base class's addImage. On submit only the id-less beans are uploaded, and the ids
 * collected in deleteList go to the server as one comma-joined string.
 */
package com.dallerio.appointment.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dallerio.appointment.adapter.AppointImageModifyAdapter;
import com.dallerio.appointment.bean.MedicalRecordImgBean;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改预约的诊断、主诉和图片。
 * Extras (all String): name, sex, age, diagnosis, complaint, complaintId, deviceId, appointId, topath.
 */
public class AppointImageModifyActivity extends AppointImageSupport {

	private EditText diagnosisEdit;
	private EditText diseasesEdit;
	private List<MedicalRecordImgBean> list = new ArrayList<MedicalRecordImgBean>();
	/** 删掉的已上传图片id */
	private List<String> deleteList = new ArrayList<String>();
	private AppointImageModifyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_modify_image_activity);
		Bundle bundle = getIntent().getExtras();
		initPatient(bundle.getString("age"), R.id.appoint_modify_image_patient_name,
				R.id.appoint_modify_image_patient_sex, R.id.appoint_modify_image_patient_age, R.id.appoint_modify_image_back);
		diagnosisEdit = (EditText) findViewById(R.id.appoint_modify_image_patient_diagnosis);
		diagnosisEdit.setText(bundle.getString("diagnosis"));
		diseasesEdit = (EditText) findViewById(R.id.appoint_modify_image_patient_diseases);
		diseasesEdit.setText(bundle.getString("complaint"));
		GridView gridView = (GridView) findViewById(R.id.appoint_modify_image_patient_gridView);
		// Both lists are passed as the same objects the activity holds, so whatever the adapter
		// changes in them is exactly what the submit click reads.
		adapter = new AppointImageModifyAdapter(this, list, deleteList);
		gridView.setAdapter(adapter);
		initGridView(gridView);
		findViewById(R.id.appoint_modify_to_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 只上传新选的图片，已上传的有id
				List<String> imagePaths = new ArrayList<String>();
				for (MedicalRecordImgBean bean : list) {
					if (StringUtil.empty(bean.getId())) {
						imagePaths.add(bean.getImagePath());
					}
				}
				submit(diagnosisEdit.getText().toString().trim(), diseasesEdit.getText().toString().trim(),
						TextUtils.join(",", deleteList), imagePaths);
			}
		});
		// Runs after the adapter is attached, because the response handler fills list and notifies
		// that adapter.
		getComplaintImgs();
	}

	/**
	 * 查询已上传的图片
	 */
	private void getComplaintImgs() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "getComplaintImgs");
		// appointId was set by initPatient earlier in onCreate, so this request must not be sent
		// before that call.
		map.put("appointId", appointId);
		map.put("deviceType", "android");
		new HttpGetDataTask(Constant.HTTP_SERVER + "/appoint.do", map) {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				try {
					JSONObject jo = new JSONObject(result);
					// Flag "0" is success; any other flag shows the server's err text. A malformed
					// response lands in the catch and shows a generic toast.
					if ("0".equals(jo.getString("flag"))) {
						JSONArray data = jo.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							MedicalRecordImgBean bean = new MedicalRecordImgBean();
							// Only the id is stored, with no bitmap or local path. The submit loop
							// skips these beans because their id is not empty.
							bean.setId(data.getJSONObject(i).getString("id"));
							list.add(bean);
						}
						adapter.notifyDataSetChanged();
					} else {
						Utils.show(getApplicationContext(), jo.getString("err"));
					}
				} catch (Exception e) {
					Utils.show(getApplicationContext(), "查询图片失败");
				}
			}
		}.execute();
	}

	@Override
	protected void addImage(Bitmap bitmap, String imagePath) {
		MedicalRecordImgBean bean = new MedicalRecordImgBean();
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

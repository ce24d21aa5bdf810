/*
 * Form for creating or editing one self-kept medical visit record, where an isUpdate extra and,
 * for edits, the existing record prefill the fields. Hospital and department come from picker
 * activities: onActivityResult posts each result to this activity's Handler, and handleMessage
 * writes it into the form and tracks the hospital id. The finish button and the photo-upload row
 * share one validation and server save. On success, finish opens the record list and closes this
 * screen, while upload opens the photo screen and leaves this form editing the saved record.
 */
package com.dallerio.medicalrecords.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.HspSelectActivity;
import com.dallerio.basic.bean.HspBean;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.bean.HspDeptBaseinfo;
import com.dallerio.medicalrecords.bean.SelfMedicalFolder;
import com.dallerio.medicalrecords.component.DateSelectionComponent;
import com.dallerio.updatephoto.util.Bimp;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @description:新增修改就诊情况档案
 */
public class AddOrUpdateMedicalRecordActivity extends ActivitySupport implements
		Handler.Callback {
	private ImageButton back;
	private TextView title;
	private Button finishBtn;
	private Spinner selectOutpOrHosp;// 门诊或住院
	private DateSelectionComponent medicalDateEdit;//门诊时间
	private DateSelectionComponent ihDateEdit;//住院时间
	private TextView hospitalNameText;//医院名称
	private TextView docTypeNameText;//科室
	private EditText diagnoseNameEdit;//诊断内容
	private LinearLayout clinicDateLayout;
	private LinearLayout inOrOutDateLayout;
	private RelativeLayout uploadPhoto;
	private LinearLayout selectHspLayout;

	/**
	 * Starts from the intent extra and turns true after an upload-photo save, so the next submit
	 * updates that record instead of creating another.
	 */
	private boolean isUpdate;// 区分是保存还是修改

	/**
	 * In update mode its id is sent as smfId, so it must be non-null whenever isUpdate is true;
	 * each successful save replaces it with the server's copy.
	 */
	private SelfMedicalFolder smf;

	/**
	 * Latest diagnosis text from onTextChanged, read in afterTextChanged for the length check.
	 */
	private CharSequence temp;

	private Handler handler;
	/**
	 * Request codes for the two pickers, taken from resource ids; they only need to differ so
	 * onActivityResult can tell the results apart.
	 */
	private final int HSP_SELECT = R.string.only_choose_num;
	private final int DEPT_SELECT = R.string.drop_down_list_header_release_text;
	private String hspName = "";
	/**
	 * Empty until a hospital is picked on this screen, in edit mode too, so the department picker
	 * stays blocked until then.
	 */
	private String hspId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicalrecord_add_update_activity1);
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);// 区分保存和修改
		smf = (SelfMedicalFolder) getIntent().getSerializableExtra("smf");
		initView();
	}

	private void initView() {
		handler = new Handler(AddOrUpdateMedicalRecordActivity.this);
		selectOutpOrHosp = (Spinner) findViewById(R.id.selectOutpOrHosp);
		medicalDateEdit = (DateSelectionComponent) findViewById(R.id.medicalDateEdit);
		ihDateEdit = (DateSelectionComponent) findViewById(R.id.IHDateEdit);
		docTypeNameText = (TextView) findViewById(R.id.docTypeNameEdit);
		hospitalNameText = (TextView) findViewById(R.id.hospitalNameEdit);
		diagnoseNameEdit = (EditText) findViewById(R.id.diagnoseNameEdit);
		clinicDateLayout = (LinearLayout) findViewById(R.id.clinicDateLayout);
		inOrOutDateLayout = (LinearLayout) findViewById(R.id.inOrOutDateLayout);
		selectHspLayout = (LinearLayout) findViewById(R.id.selectHspLayout);
		// Prefilling needs the views found above, so it has to run after them.
		initDate();

		finishBtn = (Button) findViewById(R.id.finishBtn);
		title = (TextView) findViewById(R.id.title);
		if (!isUpdate) {//标题
			title.setText("新增病历");
		} else {
			title.setText("修改病历");
		}
		back = (ImageButton) findViewById(R.id.backImg);// 后退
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
				// "1" sends saveOrUpdate down the photo-upload path; the finish button below
				// passes "0".
				saveOrUpdate("1");
			}
		});

		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveOrUpdate("0");
			}
		});

		selectOutpOrHosp
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 is outpatient and shows the visit-date field, and any other
						// position is inpatient and shows the admission-date field. The same
						// position, as text, is the record type sent to the server.
						if (position == 0) {
							clinicDateLayout.setVisibility(View.VISIBLE);
							inOrOutDateLayout.setVisibility(View.GONE);
						} else {
							clinicDateLayout.setVisibility(View.GONE);
							inOrOutDateLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		selectHspLayout.setOnClickListener(new View.OnClickListener() {// 选择医院

					@Override
					public void onClick(View v) {
						Intent hspIntent = new Intent(
								AddOrUpdateMedicalRecordActivity.this,
								HspSelectActivity.class);
						startActivityForResult(hspIntent, HSP_SELECT);
					}
				});

		docTypeNameText.setOnClickListener(new View.OnClickListener() {// 选择科室
					@Override
					public void onClick(View v) {
						// Departments are requested per hospital id, so the picker is refused
						// until a hospital has been chosen here.
						if (hspId == null || hspId.equals("")) {
							Toast.makeText(AddOrUpdateMedicalRecordActivity.this, "请先选择医院！",
									Toast.LENGTH_LONG).show();
							return;
						}
						Intent hspIntent = new Intent(
								AddOrUpdateMedicalRecordActivity.this,
								HspDeptSelectActivity.class);
						hspIntent.putExtra("hspId", hspId);
						startActivityForResult(hspIntent, DEPT_SELECT);
					}
				});

		// 编辑框监听器
		diagnoseNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int editStart = diagnoseNameEdit.getSelectionStart();
				int editEnd = diagnoseNameEdit.getSelectionEnd();

				// At 101 characters the toast shows and the one character just before the cursor
				// is removed, which takes a single typed character back to the limit of 100.
				if (temp.length() > 100) {
					Toast.makeText(AddOrUpdateMedicalRecordActivity.this, "你输入的字数已经超过了限制！",
							Toast.LENGTH_SHORT).show();

					s.delete(editStart - 1, editEnd);
				}
			}
		});
	}

	private void initDate() {
		if (isUpdate && smf != null) {
			String type = smf.getType();
			// The stored type is a numeric string used directly as the spinner position, so a
			// non-numeric value makes parseInt throw.
			selectOutpOrHosp.setSelection(Integer.parseInt(type));
			if (type.equals("0")) {
				// Both types keep their date in clinicDate; the type only decides which date field
				// shows it.
				medicalDateEdit.setValue(smf.getClinicDate());
			} else if (type.equals("1")) {
				ihDateEdit.setValue(smf.getClinicDate());
			}
			docTypeNameText.setText(smf.getDept());
			diagnoseNameEdit.setText(smf.getDiagnoseName());
			hospitalNameText.setText(smf.getHospital());
		}
	}

	private void saveOrUpdate(final String btnType) {
		String clinicDate = medicalDateEdit.getValue() == null ? "" : medicalDateEdit.getValue().toString();
		String dept = docTypeNameText.getText() == null ? "" : docTypeNameText.getText().toString();
		String hospital = hospitalNameText.getText() == null ? "" : hospitalNameText.getText().toString();
			String type = selectOutpOrHosp.getSelectedItemPosition() + "";
		String diagnoseName = diagnoseNameEdit.getText() == null ? "" : diagnoseNameEdit
				.getText().toString();
		String inDate = ihDateEdit.getValue() == null ? "": ihDateEdit.getValue().toString();
		
		
		String userId = getUserInfo().getUserId();
		String securityUserBaseInfoId = getUserInfo().getSecurityUserBaseinfoId();
		//门诊就诊日期或者住院入院日期为空时区别对待
		if (type.equals("0")) {
			if (clinicDate == null || clinicDate.equals("")) {
				Toast.makeText(AddOrUpdateMedicalRecordActivity.this, "就诊日期不能为空",
						Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			if (inDate == null || inDate.equals("")) {
				Toast.makeText(AddOrUpdateMedicalRecordActivity.this,"入院日期不能为空",
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (hospital == null || hospital.equals("")) {
			Toast.makeText(AddOrUpdateMedicalRecordActivity.this, "请选择医院",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (dept == null || dept.equals("")) {
			Toast.makeText(AddOrUpdateMedicalRecordActivity.this, "请选择科室",
					Toast.LENGTH_LONG).show();
			return;
		}

		if (diagnoseName == null || diagnoseName.equals("")) {
			Toast.makeText(AddOrUpdateMedicalRecordActivity.this, "诊断不能为空",
					Toast.LENGTH_LONG).show();
			return;
		}
		String httpUrl = null;
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("securityId", securityUserBaseInfoId);
		map.put("clinicDate", clinicDate);
		map.put("dept", dept);
		map.put("hospital", hospital);
		map.put("type", type);
		map.put("diagnoseName", diagnoseName);
		// Both dates are sent whichever type is chosen, each carrying whatever its field holds.
		map.put("inDate", inDate);
		
		if (!isUpdate) {
			map.put("verbId", "saveSelfMedicalReocrd");
		} else {
			// The id comes from the record passed in or from the one the server returned after an
			// earlier save on this screen.
			map.put("smfId", smf.getId());
			map.put("verbId", "updateSMF");
		}
		map.put("deviceType", "android");

		httpUrl = Constant.HTTP_SERVER + "/medicalRecord.do";
		new HttpGetDataTask(httpUrl, map) {

			@Override
			protected void onPreExecute() {
				// The progress dialog opens before the request and is closed first thing in
				// onPostExecute, whatever the outcome.
				startProgressDialog("保存中,请稍后~");
			}
			
			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(AddOrUpdateMedicalRecordActivity.this, "保存失败！",
							Toast.LENGTH_LONG).show();
				} else {
					ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
					// Any flag other than "1" is taken as success; a null parse result or a flag
					// of "1" falls through to the failure toast.
					if (reJson != null && !reJson.getFlag().equals("1")) {//成功
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) reJson
								.getData();
						
						// The record is rebuilt from the server's data map, so later updates and
						// the photo screen use the server-assigned id.
						smf = new SelfMedicalFolder();
						smf.setClinicDate((String) map.get("clinicDate"));
						smf.setDept((String) map.get("dept"));
						smf.setDiagnoseName((String) map.get("diagnoseName"));
						smf.setHospital((String) map.get("hospital"));
						smf.setId((String) map.get("id"));
						smf.setSecurityUserBaseinfoId((String) map.get("securityUserBaseinfoId"));
						smf.setType((String) map.get("type"));
						if (btnType.equals("0")) {// 保存
							Intent intent = new Intent(
									AddOrUpdateMedicalRecordActivity.this,
									MedicalRecordsSelfMaintenanceActivity.class);
							startActivity(intent);
							finish();
						} else {// 拍照上传
							
							// Empties the static list held by Bimp before the photo screen opens,
							// so that screen starts without entries left from an earlier use.
							Bimp.mapList.clear();
							Intent intent = new Intent(
									AddOrUpdateMedicalRecordActivity.this,
									MedicalRecordUploadPhotoActivity1.class);
							// The photo screen gets the flag as it was for this save, before it is
							// switched on below.
							intent.putExtra("isUpdate", isUpdate);
							intent.putExtra("smf", smf);
							startActivity(intent);
							// 已保存，再点完成时修改这条记录
							isUpdate = true;
						}
					} else {
						Toast.makeText(AddOrUpdateMedicalRecordActivity.this,
								"保存失败！", Toast.LENGTH_LONG).show();
					}
				}
			};

		}.execute();

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			HspBean hspBean = new HspBean();
			HspBean data = (HspBean) msg.obj;
			hspBean = data;
			// Only a different hospital is applied, and it clears the department because
			// departments are picked per hospital id; re-picking the same hospital keeps both
			// fields.
			if (!hspId.equals(hspBean.getHspId())) {
				hspName = hspBean.getHspName();
				hspId = hspBean.getHspId();
				docTypeNameText.setText("");// 设置EditText清空
				if (NaNN.isNotNull(hspName)) {
					hospitalNameText.setText(hspName);// 设置EditText内容
				}
			}
			break;
		case 2:
			HspDeptBaseinfo deptData = (HspDeptBaseinfo) msg.obj;
			if (NaNN.isNotNull(deptData.getDeptName())) {
				docTypeNameText.setText(deptData.getDeptName());// 设置EditText内容
			}
			break;

		default:
			break;
		}
		// Returning false also lets the Handler's own handleMessage run, which does nothing for
		// the plain Handler created here.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case HSP_SELECT:// 选择了医院
			if (resultCode == RESULT_OK) {
				// Null data or missing extras throw here; the exception is logged and the form is
				// left unchanged.
				try {
					HspBean hsp = (HspBean) data.getExtras().getSerializable(
							"hspInfo");
					if (hsp != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = hsp;
						// Posting through the Handler applies the pick on a later pass of the main
						// loop rather than inside this callback.
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					Log.e("选择医院返回异常", "");
					e.printStackTrace();
				}
			}
			break;
		case DEPT_SELECT:// 选择了科室
			if (resultCode == RESULT_OK) {
				try {
					HspDeptBaseinfo dept = (HspDeptBaseinfo) data.getExtras()
							.getSerializable("deptInfo");
					if (dept != null) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = dept;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					Log.e("选择科室返回异常", "");
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}
}

/*
 * Lists the signed-in user's self-built medical records page by page and opens the tapped one for
 * editing. onCreate reads userId from the "userInfo" preferences and securityId from getUserInfo,
 * and both are sent with every query. initView wires the back button and the row listener, fetches
 * page 1, and sets up load-more and pull-to-refresh. queryData serves three modes: "1" (first
 * load) and "3" (refresh) rebuild the list from page 1, and "2" appends the next page. Tapping a
 * row starts AddOrUpdateMedicalRecordActivity in update mode and hides the list until onResume
 * shows it again.
 */
package com.dallerio.medicalrecords.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.adapter.SelfMedicalFolderAdapter;
import com.dallerio.medicalrecords.bean.SelfMedicalFolder;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.view.PullRefreshListView;
import com.dallerio.view.PullRefreshListView.OnLoadListener;
import com.dallerio.view.PullRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicalRecordsSmfUpdateActivity extends ActivitySupport {
	
	private ProgressBar progressBar;
	private PullRefreshListView listView;
	private SelfMedicalFolderAdapter smfAdapter;
	private ImageButton back;
	/**
	 * 1-based number of the last page requested. queryData sets it, and a failed load-more steps
	 * it back.
	 */
	private int currentPage = 1;
	/**
	 * Rows shown so far. Modes "1" and "3" replace the list, and mode "2" appends to it.
	 */
	private List<SelfMedicalFolder> list = new ArrayList<SelfMedicalFolder>();
	private String userId;
	private String securityId;
	private SharedPreferences userInfoShare;
	private TextView title;
	private AdapterView.OnItemClickListener dataUpdateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicalrecord_smf_update_activity);
		userInfoShare = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = userInfoShare.getString("userId", null);
		securityId = getUserInfo().getSecurityUserBaseinfoId();
		initView();
	}
	
	@Override
	protected void onResume() {
		// Makes the list visible again when returning from the edit screen, since the row tap hid
		// it. The null check covers any resume before initView has run.
		if(listView!=null)
		{
		listView.setVisibility(View.VISIBLE);	
		}
		super.onResume();
	}

	private void initView() {

		progressBar = (ProgressBar) findViewById(R.id.selfMedicalRecords_progress);
		title = (TextView) findViewById(R.id.title);
		title.setText("选择病历修改");
		listView = (PullRefreshListView) findViewById(R.id.selfMedicalRecordslistview);
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MedicalRecordsSmfUpdateActivity.this,MedicalRecordsSelfMaintenanceActivity.class);
				startActivity(intent);
				finish();
			}
		});
		setItemClickListenerToUpdate();
		queryData("1", currentPage, true, true);
		listView.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onLoad() {
				currentPage++;
				queryData("2", currentPage, true, true);
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh asks for page 1, and queryData resets currentPage to 1, so the next
				// load-more asks for page 2.
				queryData("3", 1, true, true);
			}
		});
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
		Intent intent=new Intent(this,MedicalRecordsSelfMaintenanceActivity.class);
		startActivity(intent);
		finish();
	}

	private void queryData(final String dropDownStr, int currentPageNum,
			boolean isShowProgress, boolean isCleanData) {
		// The page is stored before the request so that onPostExecute can step it back if a
		// load-more fails.
		currentPage = currentPageNum;
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("securityId", securityId);
		map.put("pageNo", currentPageNum + "");
		map.put("pageSize", "10");
		map.put("verbId", "findSMFListByUserId");
		map.put("deviceType", "android");

		String httpUrl = Constant.HTTP_SERVER + "/medicalRecord.do";

		new HttpGetDataTask(httpUrl, map) {

			@Override
			protected void onPreExecute() {
				startProgressDialog("数据查询中,请稍后~");
			}

			@Override
			protected void onPostExecute(String result) {

				stopProgressDialog();
				// Both list indicators are reset whatever the outcome, so another load or refresh
				// can start.
				listView.onLoadComplete();
				listView.onRefreshComplete();
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(MedicalRecordsSmfUpdateActivity.this, "查询列表失败！",
							Toast.LENGTH_LONG).show();
					// A failed load-more asks for the same page next time.
					if (dropDownStr.equals("2")) {
						currentPage--;
					}
				} else {
					if (dropDownStr.equals("1")) {
						// Only the first load and a refresh start from a new list. A load-more
						// keeps adding to the current one.
						list = new ArrayList<SelfMedicalFolder>();
					}else if (dropDownStr.equals("3")) {
						list = new ArrayList<SelfMedicalFolder>();
					}
					ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
					// The JSON data is read as a list of maps, and each field below is cast to
					// String.
					List<Map<String, Object>> maplist = (List<Map<String, Object>>) reJson
							.getData();

					if (maplist != null && maplist.size() > 0) {

						for (int i = 0; i < maplist.size(); i++) {
							Map<String, Object> map = maplist.get(i);
							SelfMedicalFolder smf = new SelfMedicalFolder();
							smf.setClinicDate((String) map.get("clinicDate"));
							smf.setDept((String) map.get("dept"));
							smf.setDiagnoseName((String) map.get("diagnoseName"));
							smf.setHospital((String) map.get("hospital"));
							smf.setId((String) map.get("id"));
							smf.setSecurityUserBaseinfoId((String) map
									.get("securityUserBaseinfoId"));
							smf.setType((String) map.get("type"));
							list.add(smf);
						}
						if (dropDownStr.equals("1")
								|| dropDownStr.equals("3") || smfAdapter == null) {
							// Pages 1 and 3 rebuild the adapter with delete checkboxes hidden.
							// Page 2 reuses the adapter and only pushes the grown list, or builds
							// the adapter if none was.
							smfAdapter = new SelfMedicalFolderAdapter(list, MedicalRecordsSmfUpdateActivity.this);
							smfAdapter.setShowDeleteCheckBox(false);
							listView.setAdapter(smfAdapter);
						} else if (dropDownStr.equals("2")) {
							// The adapter is given the same grown list and told to redraw.
							smfAdapter.setListData(list);
							smfAdapter.notifyDataSetChanged();
						}

					} else {
						// An empty page during load-more reports no more records. An empty first
						// page or refresh reports no records at all and empties the shown list.
						if (dropDownStr.equals("2")) {
							Toast.makeText(MedicalRecordsSmfUpdateActivity.this,
									"没有更多自建病历", Toast.LENGTH_LONG).show();
						} else {
							if (smfAdapter != null) {
								// list is the fresh empty list here, so the adapter is emptied and
								// shows no rows.
								smfAdapter.setListData(list);
								smfAdapter.notifyDataSetChanged();
							}
							Toast.makeText(MedicalRecordsSmfUpdateActivity.this, "没有自建病历",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}

		}.execute();

	}
	
	private void setItemClickListenerToUpdate(){
		if(dataUpdateListener==null){
			dataUpdateListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// position is offset by one for the list header
					SelfMedicalFolder smf = (SelfMedicalFolder) smfAdapter.getItem(position - 1);
					Intent intent = new Intent(
							MedicalRecordsSmfUpdateActivity.this,
							AddOrUpdateMedicalRecordActivity.class);
					intent.putExtra("isUpdate", true);
					// The record travels as an intent extra, so SelfMedicalFolder has to be
					// Serializable or Parcelable for this call to compile.
					intent.putExtra("smf", smf);
					startActivity(intent);
					// The list stays hidden until onResume makes it visible again.
					listView.setVisibility(View.INVISIBLE);
				}
			};
		}
		listView.setOnItemClickListener(dataUpdateListener);
	}

}

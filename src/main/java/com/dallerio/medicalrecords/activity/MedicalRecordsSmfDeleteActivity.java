/*
 * Lists the signed-in user's self-built medical records from the server, ten per page, so that
 * several can be ticked and deleted in one request. onCreate reads userId from the "userInfo"
 * preferences, and initView wires the buttons and the row listener, then fetches page 1. Scrolling
 * to the end loads and appends further pages, while pull-to-refresh only shows a message. Tapping
 * a row flips its checked flag and keeps viewList in step. The delete button joins the checked ids
 * with commas and asks for confirmation in a popup; deleteSMF then sends them and, on success,
 * drops the ticked rows from list. Both back paths open the self-maintenance screen and finish.
 */
package com.dallerio.medicalrecords.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.adapter.SelfMedicalFolderDeleteAdapter;
import com.dallerio.medicalrecords.bean.SelfMedicalFolder;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.view.PullRefreshListView;
import com.dallerio.view.PullRefreshListView.OnLoadListener;
import com.dallerio.view.PullRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicalRecordsSmfDeleteActivity extends ActivitySupport {
	
	private ProgressBar progressBar;
	private PullRefreshListView listView;
	private SelfMedicalFolderDeleteAdapter smfAdapter;
	private ImageButton back;
	private Button deleteBtn;
	/**
	 * 1-based number of the last page requested. queryData sets it, onLoad raises it, and a failed
	 * load-more lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Rows loaded so far. initData replaces the list, loadMore appends to it, and a successful
	 * delete removes rows from it.
	 */
	private List<SelfMedicalFolder> list = new ArrayList<SelfMedicalFolder>();
	/**
	 * Rows the user has ticked, in the order they were tapped. The row listener adds and removes
	 * them, and deleteSMF uses them to prune list after the server confirms.
	 */
	private List<SelfMedicalFolder> viewList = new ArrayList<SelfMedicalFolder>();
	private String userId;
	private SharedPreferences userInfoShare;
	private TextView title;
	private AdapterView.OnItemClickListener selecteCheckBoxListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicalrecord_smf_delete_activity);
		userInfoShare = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// getString yields null when no userId is stored, and that null is put into the query map
		// unchanged.
		userId = userInfoShare.getString("userId", null);
		initView();
	}

	private void initView() {

		progressBar = (ProgressBar) findViewById(R.id.selfMedicalRecords_progress);
		title = (TextView) findViewById(R.id.title);
		title.setText("选择病历删除");
		listView = (PullRefreshListView) findViewById(R.id.selfMedicalRecordslistview);
		deleteBtn = (Button) findViewById(R.id.deleteSMFBtn);
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteConfirm();
			}
		});
		back = (ImageButton) findViewById(R.id.backImg);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MedicalRecordsSmfDeleteActivity.this,MedicalRecordsSelfMaintenanceActivity.class);
				startActivity(intent);
				finish();
			}
		});
		setItemClickListenerTodelete();
		// Mode "1" sends the first page to initData, which starts a fresh list.
		queryData("1", currentPage, true, true);
		listView.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onLoad() {
				// currentPage is rolled back when the request fails, so the next load asks for
				// the same page. It is not rolled back when a page comes back empty.
				currentPage++;
				queryData("2", currentPage, true, true);
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// No request is made here, so the loaded pages and the ticked state stay as they
				// are.
				Utils.show(MedicalRecordsSmfDeleteActivity.this, "删除页面不能下拉刷新");
			}
		});
	}
	
	public void onBackPressed()
	{
		super.onBackPressed();
		// After the default back handling, the maintenance screen is started explicitly and this
		// one is finished, as the back button does.
		Intent intent=new Intent(this,MedicalRecordsSelfMaintenanceActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Sends findSMFListByUserId for page currentPageNum with a page size of 10. dropDownStr picks
	 * the result handler: "1" goes to initData and "2" goes to loadMore.
	 */
	private void queryData(final String dropDownStr, int currentPageNum,
			boolean isShowProgress, boolean isCleanData) {
		// The page is stored before the request so that onPostExecute can step it back if a
		// load-more fails.
		currentPage = currentPageNum;
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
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
				// Both list indicators are reset whatever the outcome, so the list can trigger
				// another load or refresh later.
				listView.onLoadComplete();
				listView.onRefreshComplete();
				// An empty response counts as failure. For example, if page 3 fails, currentPage
				// drops back to 2 and the next onLoad asks for 3 again.
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(MedicalRecordsSmfDeleteActivity.this, "查询列表失败！",
							Toast.LENGTH_LONG).show();
					if (dropDownStr.equals("2")) {
						currentPage--;
					}
				} else {
					if (dropDownStr.equals("1")) {
						initData(result);
					} else if (dropDownStr.equals("2")) {
						loadMore(result);
					}
				}
			}

		}.execute();

	}
	
	private void loadMore(String result){
		ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
		// The JSON data is read as a list of maps, and each field below is cast to String.
		List<Map<String, Object>> maplist = (List<Map<String, Object>>) reJson.getData();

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
			// Appends to the same list instance the adapter was built with in initData, or
			// builds the adapter if the first page brought none. currentPage was already
			// advanced by onLoad.
			if (smfAdapter == null) {
				smfAdapter = new SelfMedicalFolderDeleteAdapter(list, this);
				listView.setAdapter(smfAdapter);
			}
			smfAdapter.setListData(list);
			smfAdapter.notifyDataSetChanged();
		}else{
			Toast.makeText(this, "没有更多自建病历", Toast.LENGTH_LONG).show();
		}
	}
	
	private void initData(String result){
		// A new list replaces the old one. If the first page is empty, no adapter is built and
		// smfAdapter stays null.
		list = new ArrayList<SelfMedicalFolder>();
		ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
		List<Map<String, Object>> maplist = (List<Map<String, Object>>) reJson.getData();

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
			// The adapter holds this same list instance, so loadMore can append to list and just
			// notify the adapter.
			smfAdapter = new SelfMedicalFolderDeleteAdapter(list, this);
			listView.setAdapter(smfAdapter);
		}
		else{
			Toast.makeText(this, "没有自建病历", Toast.LENGTH_LONG).show();
		}
		
	}
	
	private void setItemClickListenerTodelete(){
		// The listener is created once and reused if this method runs again.
		if(selecteCheckBoxListener==null){
			selecteCheckBoxListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> apdaterView, View view,
						int position, long arg3) {
					// position is offset by one for the list header
					boolean isCheck = ((SelfMedicalFolder) smfAdapter.getItem(position - 1)).isChecked();
					((SelfMedicalFolder) smfAdapter.getItem(position - 1)).setChecked(!isCheck);
					// Redraws the rows so the flipped checkbox shows.
					smfAdapter.notifyDataSetChanged();
					// isCheck is the state before the flip. If it was true, the row is being
					// unticked, so it leaves viewList; otherwise it joins.
					if(isCheck){
						viewList.remove((SelfMedicalFolder) smfAdapter.getItem(position - 1));
					}else{
						viewList.add((SelfMedicalFolder) smfAdapter.getItem(position - 1));
					}
				}
			};
		}
		listView.setOnItemClickListener(selecteCheckBoxListener);
	}
	
	private void deleteConfirm(){
		// smfAdapter is only created once a page has rows. If it is null, nothing was loaded
		// and nothing can be selected.
		if(smfAdapter == null){
			Toast.makeText(this, "请选择需要删除的数据", Toast.LENGTH_SHORT).show();
			return;
		}
		// The ids come from the checked flags on the adapter's rows, not from viewList.
		List<SelfMedicalFolder> list = smfAdapter.getListData();
		StringBuilder idSb = new StringBuilder();
		for(SelfMedicalFolder info : list){
			if(info.isChecked()){
				idSb.append(info.getId()).append(",");
			}
		}
		if(idSb.length() == 0){
			Toast.makeText(this, "请选择需要删除的数据", Toast.LENGTH_SHORT).show();
		}else{
			// Drops the trailing comma. For ids a and b the builder holds "a,b," and this yields
			// "a,b".
			String idsStr = idSb.substring(0, idSb.length()-1);
			alertDeleteConferpupop(idsStr);
		}
		
	}
	
	private void alertDeleteConferpupop(final String smfIds){
		// Full-screen confirmation popup. Confirm dismisses it and then calls deleteSMF with the
		// joined ids; cancel only dismisses it.
		final PopupWindow popup = new PopupWindow(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.delete_popup, null);
		TextView sure = (TextView) view.findViewById(R.id.sure);
		sure.setText("确定");
		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				deleteSMF(smfIds);
			}
		});

		TextView cancle = (TextView) view.findViewById(R.id.cancle);
		cancle.setText("取消");
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
		((TextView) view.findViewById(R.id.content_text)).setText("数据删除后不可恢复，您确定要删除");
		popup.setContentView(view);
		// 整个popup的宽和高
		popup.setWidth(LayoutParams.FILL_PARENT);
		popup.setHeight(LayoutParams.FILL_PARENT);
		popup.setFocusable(true);
		popup.setAnimationStyle(R.style.AnimBottom1);
		// ARGB colour: an alpha of 0xB0 over black dims the screen behind the popup.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		popup.setBackgroundDrawable(dw);
		popup.setOutsideTouchable(false);

		popup.setTouchable(true);
		// Shown centred over the activity's root layout.
		popup.showAtLocation((View) findViewById(R.id.deleteSmfLayout),
				Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Sends every selected id in one deleteSMFById request, as a single comma-joined parameter.
	 */
	private void deleteSMF(String smfIds){
		Map<String, String> map = new HashMap<String, String>();
		map.put("smfIds", smfIds);
		map.put("verbId", "deleteSMFById");
		map.put("deviceType", "android");

		String httpUrl = Constant.HTTP_SERVER + "/medicalRecord.do";

		new HttpGetDataTask(httpUrl, map) {

			@Override
			protected void onPreExecute() {
				startProgressDialog("删除中,请稍后~");
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				// A null parse result is reported as a failed delete.
				ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
				if (reJson == null) {
					Toast.makeText(MedicalRecordsSmfDeleteActivity.this, "删除失败",
							Toast.LENGTH_LONG).show();
				} else {
					if (reJson != null) {
						// A flag of "1" means the server refused, and its err text is shown. Any
						// other flag is treated as success.
						if(reJson.getFlag().equals("1")){
							Toast.makeText(MedicalRecordsSmfDeleteActivity.this, reJson.getErr(), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(MedicalRecordsSmfDeleteActivity.this, "删除成功", Toast.LENGTH_LONG).show();
							// Each ticked row is removed from list with List.remove, which matches
							// by equals. The adapter is then given list again and redrawn.
							for(SelfMedicalFolder smf : viewList){
								list.remove(smf);
							}
							smfAdapter.setListData(list);
							smfAdapter.notifyDataSetChanged();						
						}
					}
				}
			}

		}.execute();
	}

}

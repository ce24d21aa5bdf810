/*
 * Lists the user's self-built medical records 10 per page, with pull-to-refresh and load-more, and
 * a "more" popup that opens the add, modify and delete screens. queryData sends the stored user id
 * and visit number. Its callback sends replies for first load and refresh (modes "1" and "3") to
 * initData and replies for load-more (mode "2") to loadMore. Both parsers fill the shared list and
 * smfAdapter, which the row-click listener reads. The back button and the back key both open the
 * function-selection screen and finish this one.
 */
package com.dallerio.medicalrecords.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询自我病历维护的列表
 *
 */
public class MedicalRecordsSelfMaintenanceActivity extends ActivitySupport  {
    //返回按钮
	private ImageButton back;
	//病历列表
	private PullRefreshListView listView;
	//加载进度条
	private ProgressBar progressBar;
	/**
	 * The "userInfo" preferences; they are only used to read userId.
	 */
	private SharedPreferences userInfoShare;
	//当前页码
	private int currentPage=1;
	//标题
	private TextView title;
	//功能选择
	private TextView functionSelect;
	//自建病历
	private List<SelfMedicalFolder> list = new ArrayList<SelfMedicalFolder>();
	/**
	 * Null until a reply first brings rows; after that, initData or loadMore creates it.
	 */
	private SelfMedicalFolderAdapter smfAdapter;
	//用户id
	private String userId;
	// 居民就诊号
	private String securityId;
	/**
	 * Created once and reused whenever setItemClickListenerTodetailData runs.
	 */
	private AdapterView.OnItemClickListener dataDetailListener=null;//病历列表项的点击监听
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicalrecord_self_maintenance_activity);
		userInfoShare=getSharedPreferences("userInfo", MODE_PRIVATE);
		// userId is null when nothing is stored under "userId", and it is sent as it stands.
		userId=userInfoShare.getString("userId", null);
		// Unlike the all-records screen, this screen sends the request whether or not a visit
		// number is present.
		securityId=getUserInfo().getSecurityUserBaseinfoId();
		
		
		initView();	
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		progressBar=(ProgressBar)findViewById(R.id.selfMedicalRecords_progress);
		title=(TextView)findViewById(R.id.title);
		title.setText("自我病历维护");
		functionSelect=(TextView)findViewById(R.id.function_textview);
		functionSelect.setText("更多");
		listView=(PullRefreshListView)findViewById(R.id.selfMedicalRecordslistview);
		
		back=(ImageButton)findViewById(R.id.backImg);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(MedicalRecordsSelfMaintenanceActivity.this,MedicalRecordsSelectFunctionActivity.class);
				MedicalRecordsSelfMaintenanceActivity.this.startActivity(intent);
				MedicalRecordsSelfMaintenanceActivity.this.finish();
			}
		});	
		functionSelect.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				morePopup(v);
			}
		});
		setItemClickListenerTodetailData();
		// The first load uses mode "1" for page 1, which is handled by initData.
		queryData("1",currentPage,true,true);
		
		
		
		
		
		listView.setOnLoadListener(new PullRefreshListView.OnLoadListener(){
									public void onLoad() {
										// Example: from page 2, load-more asks for page 3. If the
										// reply is empty, page 2 is restored, so the next pull
										// asks for page 3 again.
										currentPage++;
										queryData("2",currentPage,true,true);
								}
		});
				
		listView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener(){
										public void onRefresh() {
											// currentPage is reset here and again by queryData, so
											// paging after a refresh restarts at page 2.
											currentPage=1;
											queryData("3",1,true,true);
										}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving this screen always goes to the function-selection screen.
		Intent intent = new Intent(MedicalRecordsSelfMaintenanceActivity.this,MedicalRecordsSelectFunctionActivity.class);
		startActivity(intent);
		finish();	
	}



	/**
	 * 
	 * 【描述】点击事件
	 * 
	 */
	private void setItemClickListenerTodetailData(){
		if(dataDetailListener==null){
			dataDetailListener =new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
					// The click position is one more than the adapter index, so position 1 reads
					// item 0.
					SelfMedicalFolder smf = (SelfMedicalFolder) smfAdapter.getItem(position - 1);
					Intent intent = new Intent(MedicalRecordsSelfMaintenanceActivity.this,MedicalRecordInfoDetailActivity.class);
					intent.putExtra("smf", smf);
					startActivity(intent);
				}
			};
			
		}
		listView.setOnItemClickListener(dataDetailListener);
      
	}
	

	/**
	 * 
	 * 【描述】查询数据的方法
	 * @param dropDownStr
	 * @param currentPageNum
	 * @param isShowProgress
	 * @param isCleanData
	 */
	private void queryData(final String dropDownStr,final int currentPageNum,final boolean isShowProgress,final boolean isCleanData){
		currentPage=currentPageNum;
		Map<String,String> map = new HashMap <String,String>(); 
    	map.put("userId", userId);
      	map.put("securityId", securityId);
      	map.put("pageNo",new StringBuilder(String.valueOf(currentPageNum)).toString());
      	map.put("pageSize", "10");
      	map.put("verbId", "findSMFListByUserId");
      	map.put("deviceType", "android");
      	String httpUrl=Constant.HTTP_SERVER+"/medicalRecord.do";
      	new HttpGetDataTask(httpUrl,map){
      		//加载
    		protected void onPreExecute(){
    			MedicalRecordsSelfMaintenanceActivity.this.startProgressDialog("数据查询中，请稍后~");
    		}
			@Override
			protected void onPostExecute(String result) {
				MedicalRecordsSelfMaintenanceActivity.this.stopProgressDialog();
				listView.onLoadComplete();
				listView.onRefreshComplete();
				// An empty reply is handled here; any other reply goes to a parser chosen by its
				// mode.
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(MedicalRecordsSelfMaintenanceActivity.this, "查询列表失败！", Toast.LENGTH_LONG).show();
					// A failed load-more asks for the same page next time.
					if (dropDownStr.equals("2")) {
						currentPage--;
					}
				} else if (dropDownStr.equals("1")) {
					// 数据请求成功，解析数据
					initData(result);
				} else if (dropDownStr.equals("3")) {
					 //数据请求成功，解析数据
					initData(result);
				} else if (dropDownStr.equals("2")) {
					// 数据请求成功,解析数据
					loadMore(result);
				}
			}
      	}.execute();
	}
	
	/**
	 * 
	 * 【描述】加载更多
	 * @param result
	 */
	private void loadMore(final String result) {
		// Pages are appended to the list built by initData, and the existing adapter is reused.
		// If the first load brought no rows, the adapter is built here.
		ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
		@SuppressWarnings("unchecked")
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
				smf.setSecurityUserBaseinfoId((String) map.get("securityUserBaseinfoId"));
				smf.setType((String) map.get("type"));
				list.add(smf);
			}
			// Normally initData has already built the adapter; it is created here only when the
			// first load brought no rows.
			if (smfAdapter == null) {
				smfAdapter = new SelfMedicalFolderAdapter(list, this);
				smfAdapter.setShowDeleteCheckBox(false);
				listView.setAdapter(smfAdapter);
			}
			smfAdapter.setListData(list);
			smfAdapter.notifyDataSetChanged();	
		}else {
			// An empty page only shows a toast; currentPage stays at the page that was asked for.
			Toast.makeText(MedicalRecordsSelfMaintenanceActivity.this, "没有更多自建病历", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * 
	 * 【描述】json方式解析数据
	 * @param result
	 */
	private void initData(final String result){
		
		// A fresh list is started here. If the reply is empty, the old adapter is given the empty
		// list, so the shown rows are cleared.
		list = new ArrayList<SelfMedicalFolder>();
		ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
		@SuppressWarnings("unchecked")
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
				smf.setSecurityUserBaseinfoId((String) map.get("securityUserBaseinfoId"));
				smf.setType((String) map.get("type"));
				list.add(smf);
			}
			// Every non-empty first load or refresh builds a new adapter, with its delete
			// checkboxes hidden.
			smfAdapter = new SelfMedicalFolderAdapter(list, this);
			smfAdapter.setShowDeleteCheckBox(false);
			listView.setAdapter(smfAdapter);
		} else {
			if (smfAdapter != null) {
				smfAdapter.setListData(list);
				smfAdapter.notifyDataSetChanged();
			}
			Toast.makeText(MedicalRecordsSelfMaintenanceActivity.this, "没有自建病历", Toast.LENGTH_LONG).show();
		}
	

	
	}
	
	
	/**
	 * 
	 * 添加popupWindow弹出框
	 * @param v
	 */
	private void morePopup(View v) {

		View popupView = LayoutInflater.from(this).inflate(
				R.layout.medicalredords_self_maintenance_more_popupwindow, null);
		RadioGroup radioGroup = (RadioGroup) popupView.findViewById(R.id.selfMoreRadioGroup);
		// The popup is one third of the display width; for example, a 1080-pixel display gives
		// 360.
		int winth = getWindowManager().getDefaultDisplay().getWidth();
		final PopupWindow orderPopupwindow = new PopupWindow(popupView,winth/3,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		orderPopupwindow.setOutsideTouchable(true);
		// Together with setOutsideTouchable, this background lets a touch outside the popup close
		// it.
		orderPopupwindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		orderPopupwindow.showAsDropDown(v);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The popup is closed before any choice opens another screen.
				orderPopupwindow.dismiss();
				if(checkedId == R.id.addMR){
					Intent intent = new Intent(MedicalRecordsSelfMaintenanceActivity.this,
							AddOrUpdateMedicalRecordActivity.class);
					// Add mode is started with isUpdate false and an empty info string.
					intent.putExtra("isUpdate", false);
					intent.putExtra("info", "");//病历信息
					startActivity(intent);
				}else if(checkedId == R.id.modifyMR){
					Intent intent = new Intent(MedicalRecordsSelfMaintenanceActivity.this,
							MedicalRecordsSmfUpdateActivity.class);
					startActivity(intent);
				}else if(checkedId == R.id.deleteMR){
					Intent intent = new Intent(MedicalRecordsSelfMaintenanceActivity.this,
							MedicalRecordsSmfDeleteActivity.class);
					startActivity(intent);
				}
			}
		});
	}
}

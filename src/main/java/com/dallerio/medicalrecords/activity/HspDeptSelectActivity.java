/*
 * Lets the user pick a department of one hospital and hands it back to the caller. onCreate reads
 * the hospital id from the intent, then initDate asks the server for the department list. Each
 * returned entry becomes a large department in the left list, and initSmallDeptList fills the
 * right list with that entry's small departments. The first large department is shown on its own
 * once the left list has laid out its rows. Tapping a small department puts its HspDeptBaseinfo
 * under "deptInfo" in the result intent with RESULT_OK and closes the screen, so the caller should
 * start this activity for a result.
 */
package com.dallerio.medicalrecords.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.medicalrecords.adapter.HspBigDeptListAdapter;
import com.dallerio.medicalrecords.adapter.HspSmallDeptListAdapter;
import com.dallerio.medicalrecords.bean.DeptListBean;
import com.dallerio.medicalrecords.bean.HspDeptBaseinfo;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HspDeptSelectActivity extends ActivitySupport {

	private ListView bigDeptListview;
	private ListView smallDeptListview;
	
	private HspBigDeptListAdapter bigAdapter;
	private HspSmallDeptListAdapter smallAdapter;
	
	/**
	 * Hospital id from the launching intent's "hspId" extra; when it is null or empty, initDate
	 * sends no request and both lists stay empty.
	 */
	private String hspId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_hsp_dept_list);
		
		//动态设置标题
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("选择科室");
		
		Intent intent = getIntent();
		hspId = intent.getStringExtra("hspId");
		
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initViews();
		
		initDate();
	}

	private void initViews() {
		
		bigDeptListview = (ListView)findViewById(R.id.bigDept_listview);
		smallDeptListview = (ListView)findViewById(R.id.smallDept_listview);
		
		//大科室列表view添加监听器
		bigDeptListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Highlights the tapped row white, then replaces the right list with that large
				// department's small departments.
				view.setBackgroundResource(R.color.white);
				DeptListBean db = (DeptListBean)parent.getItemAtPosition(position);
				//添加左列表右侧的小科室列表
				initSmallDeptList(db);
			}
		});
		
		//小科室列表view添加监听器
		smallDeptListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The item is cast to HspDeptBaseinfo, so HspSmallDeptListAdapter must return
				// those from getItem; the whole object goes into the result as a Serializable
				// extra.
				HspDeptBaseinfo info = (HspDeptBaseinfo)parent.getItemAtPosition(position);
				bundle.putSerializable("deptInfo", info);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 查询科室列表信息
	 */
	private void initDate() {
		
		if(hspId != null && !hspId.equals("")){
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("hspId", hspId);
			// verbId selects the server action on deptAction.do; the task is given these entries
			// together with the URL.
			map.put("verbId", "getHspDeptList");
			map.put("deviceType", "android");
			String httpUrl = Constant.HTTP_SERVER + "/deptAction.do";
			HttpGetDataTask task = new HttpGetDataTask(httpUrl,map){
			
				@Override
				protected void onPreExecute() {
					startProgressDialog("数据查询中,请稍后~");
				}		
				
				@Override
				protected void onPostExecute(String result) {
					stopProgressDialog();
					// An empty result shows an error toast and keeps the screen open with empty
					// lists.
					if(StringUtil.isEmpty(result)){
						Toast.makeText(HspDeptSelectActivity.this, "查询科室列表失败！", Toast.LENGTH_LONG).show();
					}else{
						try {
							JSONObject jo = new JSONObject(result);
							String flag = jo.getString("flag");
							// Flag "0" means success; any other flag shows the server's "err" text
							// instead.
							if("0".equals(flag)){
								JSONArray array = jo.getJSONArray("data");
								if(array != null && array.length()>0){
									List<DeptListBean> list = new ArrayList<DeptListBean>();
									for(int i=0;i<array.length();i++){
										// Each array element is parsed from its JSON string into a
										// DeptListBean, which carries its own small department
										// list.
										DeptListBean bean = JsonUtils.fromJson(array.getString(i), DeptListBean.class);
										list.add(bean);
									}									
									bigAdapter = new HspBigDeptListAdapter(list, HspDeptSelectActivity.this);
									bigDeptListview.setAdapter(bigAdapter);
									
									// Posted so it runs after the ListView has created its child
									// rows; right after setAdapter, getChildAt(0) would find no
									// row yet.
									bigDeptListview.post(new Runnable() {
										
										@Override
										public void run() {
											bigDeptListview.getChildAt(0).setBackgroundResource(R.color.white);
											DeptListBean db = (DeptListBean)bigAdapter.getItem(0);
											//添加左列表右侧的小科室列表
											initSmallDeptList(db);
										}
									});	
								}else{
									Toast.makeText(HspDeptSelectActivity.this, "查询科室列表为空！", Toast.LENGTH_LONG).show();
									// An empty list closes the screen without setting a result, so
									// the caller receives RESULT_CANCELED.
									finish();
								}
							}else{
								Toast.makeText(HspDeptSelectActivity.this, jo.getString("err"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							// Any parse failure, such as a missing "flag" or "data" key, lands
							// here and keeps the screen open.
							Toast.makeText(HspDeptSelectActivity.this, "查询科室列表异常", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				}
			};
			task.execute();
		}
	}
	
	/**
	 * 大科室列表点击事件，用来控制右边的小科室列表
	 * @param db
	 */
	private void initSmallDeptList(DeptListBean db){
		
		// A new adapter is built on every call, so the right list only ever shows the most
		// recently chosen large department's small departments.
		List<HspDeptBaseinfo> smallDepts = db.getSmallDepts();
		//右侧小科室列表
	    smallAdapter = new HspSmallDeptListAdapter(smallDepts, HspDeptSelectActivity.this);
	    smallDeptListview.setAdapter(smallAdapter);
	}
	
}

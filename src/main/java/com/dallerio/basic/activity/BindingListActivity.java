/*
 * Shows the visit numbers bound to the logged-in user and lets them add more. When the user has a
 * security id, it queries getBindingPids and fills a list the adapter already holds, then posts
 * message 1 so handleMessage updates the header and refreshes the list view. The bind button
 * launches BindingPidActivity for a result, and a non-empty returned list replaces the current
 * one.
 */
package com.dallerio.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.adapter.BindingAdapter;
import com.dallerio.basic.bean.BindingBean;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定列表activity
 */
public class BindingListActivity extends ActivitySupport implements Handler.Callback, View.OnClickListener{
	private TextView binding_btn;
	private ListView binding_pid_listview;
	private Handler handler;
	private TextView text;
	/**
	 * Owned by this activity and shared by reference with the adapter, so adding to it plus
	 * notifyDataSetChanged is how the view updates.
	 */
	private List<BindingBean> list = new ArrayList<BindingBean>();
	private BindingAdapter adapter = null;
	/**
	 * Holds the same resource id that onClick and onActivityResult use directly as the request
	 * code.
	 */
	private final int BINDING_REQUEST = R.string.load_full;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_binding_list);
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText("绑定就诊号");
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Must run before initData because it creates the handler and adapter that the response
		// callback uses.
		initViews();
		// Without a security id there is nothing to query, so only the hint text is set.
		if(NaNN.isNotNull(getUserInfo().getSecurityUserBaseinfoId())){
			initData();
		}else {
			text.setText("您未绑定就诊号");
			Toast.makeText(this, "您还未绑定就诊号！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks baseFunctionAction.do for the bound visit numbers of the current security id.
	 */
	private void initData(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "getBindingPids");
		map.put("securityId", getUserInfo().getSecurityUserBaseinfoId());
		map.put("deviceType", "android");

		String httpUrl = Constant.HTTP_SERVER	+ "/baseFunctionAction.do";
		new HttpGetDataTask(httpUrl, map) {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("查询绑定pid", result);
				stopProgressDialog();
				Date date = new Date();
				// An empty response, a non-"0" flag, an empty array and a parse error each give
				// their own toast and leave the list unchanged.
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(BindingListActivity.this,
							"查询绑定pid失败！", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if ("0".equals(flag)) {
							JSONArray array = jo.getJSONArray("data");
							if (array != null && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									// Each element is parsed into a BindingBean and appended; the
									// list is not cleared first, so a second call would add to
									// existing rows.
									BindingBean bean = JsonUtils.fromJson(array.getString(i), BindingBean.class);
									list.add(bean);
								}
								// The refresh goes through the handler, which calls
								// notifyDataSetChanged once for the whole batch.
								handler.sendEmptyMessage(1);
							} else {
								Toast.makeText(
										BindingListActivity.this,
										"查询绑定信息为空！", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(BindingListActivity.this, jo.getString("err"), Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(BindingListActivity.this, "查询绑定pid异常", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					} 
				}
			}
		}.execute();
	}
	
	/**
	 * Builds the adapter on the empty list and attaches it before any data arrives.
	 */
	private void initViews(){
		binding_btn = (TextView) findViewById(R.id.binding_btn);
		binding_btn.setOnClickListener(this);
		binding_pid_listview = (ListView) findViewById(R.id.binding_pid_listview);
		handler = new Handler(this);
		adapter = new BindingAdapter(list, 
				getApplicationContext()
				);
		binding_pid_listview.setAdapter(adapter);
		text = (TextView) findViewById(R.id.text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_btn:		
			Intent bindingIntent = new Intent(this, BindingPidActivity.class);
			// Uses the R.string.load_full resource id as the request code, so onActivityResult
			// must match that same value.
			startActivityForResult(bindingIntent, R.string.load_full);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 is the only code sent, both after loading and after a returned binding.
		switch (msg.what) {
		case 1:
			text.setText("已绑定的就诊号");
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only OK results for this request code are read; a null data Intent throws and is caught
		// below.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case R.string.load_full:
			if (resultCode == RESULT_OK) {
				try {
					ArrayList<BindingBean> bindingBeans = data.getExtras()
							.getParcelableArrayList("bindingBeans");
					// An empty or missing "bindingBeans" list keeps the current rows; a non-empty
					// one replaces them entirely.
					if (bindingBeans != null && bindingBeans.size() > 0) {		
						list.clear();
						for (BindingBean bindingBean : bindingBeans){
							list.add(bindingBean);
						}
						handler.sendEmptyMessage(1);
					} 

				} catch (Exception e) {
					// Logs with an empty message; the stack trace below carries the details.
					Log.e("绑定返回异常", "");
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}	
}

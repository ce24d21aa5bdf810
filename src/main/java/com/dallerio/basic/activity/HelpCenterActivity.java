/*
 * Shows a list of help questions fetched from the server and opens a detail screen for the tapped
 * one. onCreate sets the header and back button, then initViews wires the row click and starts
 * loadHelpData, which sends the queryHelp request with a progress dialog shown around it. When the
 * reply has flag "0" and a non-empty data array, each element is parsed into a
 * PhoneHelpCenterMaster and a new adapter is attached; every other outcome shows the same failure
 * toast. A row click passes that entry's type name and content to HelpItemDetailActivity.
 */
package com.dallerio.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.adapter.HelpCenterAdapter;
import com.dallerio.basic.bean.PhoneHelpCenterMaster;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述： 帮助中心
 */
public class HelpCenterActivity extends ActivitySupport implements Handler.Callback {
	
	private Handler handler;	
	private ListView mListView;
	private HelpCenterAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_helpcenter_activity);
		// The handler uses this activity as its Callback, so its messages are handled by
		// handleMessage on the thread that runs onCreate.
		handler = new Handler(this);
		((TextView)findViewById(R.id.title)).setText("常见问题");
		
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ib_back.setVisibility(View.VISIBLE);
		
		initViews();
	}
	
	private void initViews() {
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mAdapter is assigned only after a successful load, so this guard covers clicks
				// that arrive before any data is shown.
				if(mAdapter != null){
					String content = mAdapter.getListData().get(position).getPhoneHelpCenterConter();
					String title = mAdapter.getListData().get(position).getPhoneHelpCenterTypeName();
					Intent intent = new Intent(HelpCenterActivity.this, HelpItemDetailActivity.class);
					// The "title" and "content" keys must match the keys that
					// HelpItemDetailActivity reads.
					intent.putExtra("title",title);
					Log.e("content", content);
					intent.putExtra("content", content);
					startActivity(intent);
				}
			}
		});
		loadHelpData();
	}
	
	private void loadHelpData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "queryHelp");
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/baseFunctionAction.do";
		new HttpGetDataTask(httpUrl, map) {
			@Override
			protected void onPreExecute() {
				// The dialog opens before the request and is closed first in onPostExecute, so it
				// is dismissed on every outcome, including empty and failed replies.
				startProgressDialog(); // 远程请求调用,显示提示框
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog(); // 远程请求成功,取消提示框显示
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(HelpCenterActivity.this, "获取帮助中心消息失败", Toast.LENGTH_SHORT).show();
				} else {// 请求成功后将帮助信息显示出来
					Log.e("result", result);
					try {
						JSONObject jo = new JSONObject(result);
						// If "flag" is missing, getString throws, and the catch block below
						// reports the failure.
						String flag = jo.getString("flag");
						if ("0".equals(flag)) {// 查询成功
							JSONArray array = jo.getJSONArray("data");
							List<PhoneHelpCenterMaster> helps = new ArrayList<PhoneHelpCenterMaster>();
							// An empty data array counts as a failure, and any adapter from an
							// earlier load stays in place.
							if (null != array && array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
									PhoneHelpCenterMaster help = JsonUtils.fromJson(array.getString(i), PhoneHelpCenterMaster.class);
									helps.add(help);
								}
								// Each successful load builds a new adapter from its own list, so
								// a reply with three elements gives exactly three rows.
								mAdapter = new HelpCenterAdapter(helps, HelpCenterActivity.this);
								mListView.setAdapter(mAdapter);
							} else {
								Toast.makeText(HelpCenterActivity.this, "获取帮助中心消息失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(HelpCenterActivity.this, "获取帮助中心消息失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(HelpCenterActivity.this, "获取帮助中心消息失败", Toast.LENGTH_SHORT).show();
						Log.e("查询帮助中心异常！", e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}.execute();
	}
	

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// This does nothing until both exist. If the list has no adapter yet, it is attached;
			// otherwise the list is asked to redraw.
			if (null != mListView && null != mAdapter) {
				if (mListView.getAdapter() != null) {
					mAdapter.notifyDataSetChanged();
				} else {
					mListView.setAdapter(mAdapter);
				}
			}
			break;
		}
		// Returning false lets the Handler call its own handleMessage too, which does nothing for
		// a plain Handler.
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

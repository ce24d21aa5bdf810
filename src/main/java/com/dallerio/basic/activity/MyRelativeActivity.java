/*
 * Lists the user's relatives and pending follow requests. The list reloads from the server on
 * every resume, so returning from the add screen shows new entries. The adapter receives this
 * activity's Handler, and a message with what 2 triggers another reload. Each reload refills the
 * same list object the adapter holds.
 */
package com.dallerio.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.adapter.RelativeAdapter;
import com.dallerio.basic.bean.RelativeListBean;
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
 * 我的亲友：已关注的亲友和待接受的关注申请
 */
public class MyRelativeActivity extends ActivitySupport implements Handler.Callback {

	private ListView listView;
	private List<RelativeListBean> list = new ArrayList<RelativeListBean>();
	private RelativeAdapter adapter;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_relative_list);
		((TextView) findViewById(R.id.title)).setText("我的亲友");
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView add = (TextView) findViewById(R.id.function_textview);
		add.setText("添加");
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyRelativeActivity.this, RelativeAddActivity.class));
			}
		});
		// The Handler is created with this activity as its callback on the main thread, so
		// messages reach handleMessage there.
		handler = new Handler(this);
		listView = (ListView) findViewById(R.id.relative_listView);
		// The adapter keeps this same list object. That is why loadData clears and refills it
		// rather than assigning a new one.
		adapter = new RelativeAdapter(list, this);
		adapter.setHandler(handler);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 返回本页面时（如关注申请后）重新加载
		loadData();
	}

	private void loadData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "getRelativeList");
		map.put("userId", getUserInfo().getUserId());
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/relativeAction.do";
		new HttpGetDataTask(httpUrl, map) {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				// An empty response shows a failure toast and leaves the old entries on screen.
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(MyRelativeActivity.this, "查询亲友列表失败！", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					if ("0".equals(jo.getString("flag"))) {
						JSONArray array = jo.getJSONArray("data");
						// The list is cleared only after a success flag, so a failed reload keeps
						// the previous entries. Clearing first stops repeated resumes from
						// duplicating rows.
						list.clear();
						for (int i = 0; i < array.length(); i++) {
							list.add(JsonUtils.fromJson(array.getString(i), RelativeListBean.class));
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(MyRelativeActivity.this, jo.getString("err"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(MyRelativeActivity.this, "查询亲友列表异常", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// 2: 取消关注或接受关注成功后刷新列表
		if (msg.what == 2) {
			loadData();
		}
		// Returning false lets the Handler's own handleMessage run afterwards. Any what value
		// other than 2 is ignored here.
		return false;
	}
}

/*
 * Lets the user pick a hospital from a list loaded from the server and returns it to the caller.
 * initViews binds the adapter to the list field and creates the handler. initDate then sends the
 * getHspInfo request, appends each parsed HspBean to that list and sends message 1, so
 * handleMessage refreshes the rows. Tapping a row returns that bean as the "hspInfo" extra with
 * RESULT_OK. An empty data array, a non-"0" flag or a parse error shows a toast and closes the
 * screen without setting a result.
 */
package com.dallerio.basic.activity;

import android.app.Activity;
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

import com.dallerio.basic.adapter.HspAdapter;
import com.dallerio.basic.bean.HspBean;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HspSelectActivity extends ActivitySupport implements Handler.Callback,View.OnClickListener {

	private ListView hspListView;
	/**
	 * The loader appends to this list and then notifies the adapter that was built on it. Row
	 * positions index straight into it.
	 */
	private List<HspBean> list = new ArrayList<HspBean>();
	private HspAdapter adapter = null;
	private final int HSP_SELECT = R.string.only_choose_num;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_hsp_list);
		((TextView) findViewById(R.id.title)).setText("选择医院");
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initViews must run first, because the loader's callback uses the handler it creates.
		initViews();
		initDate();
	}

	private void initDate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "getHspInfo");
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/baseFunctionAction.do";
		new HttpGetDataTask(httpUrl, map) {
			@Override
			protected void onPreExecute() {
				startProgressDialog();// 远程请求调用,显示提示框
			}

			@Override
			protected void onPostExecute(String result) {
				Log.e("查询医院", result);
				stopProgressDialog();// 远程请求成功,取消提示框显示
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				sdf.format(date);
				if (StringUtil.isEmpty(result)) {// 请求结果为空
					Toast.makeText(HspSelectActivity.this, "查询医院信息失败！", Toast.LENGTH_LONG).show();
				} else {// 请求成功后将医院信息显示出来
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if ("0".equals(flag)) {// 查询成功
							JSONArray array = jo.getJSONArray("data");
							if(null !=array && array.length()>0){
								int len = array.length();
								for(int i = 0 ;i<len;i++){
									HspBean bean = JsonUtils.fromJson(array.getString(i), HspBean.class);
									list.add(bean);
								}
								// Message 1 makes handleMessage call notifyDataSetChanged, so the
								// newly appended beans appear.
								handler.sendEmptyMessage(1);
							}else{
								Toast.makeText(HspSelectActivity.this, "查询医院信息为空！", Toast.LENGTH_LONG).show();
								// The screen finishes without calling setResult, so the caller
								// receives RESULT_CANCELED and no "hspInfo".
								HspSelectActivity.this.finish();
							}
							
						} else {
							// The server's "err" text is shown. If that key is missing, getString
							// throws and the catch below closes the screen instead.
							Toast.makeText(HspSelectActivity.this, jo.getString("err"), Toast.LENGTH_LONG).show();
							HspSelectActivity.this.finish();
						}
					} catch (Exception e) {
						Toast.makeText(HspSelectActivity.this, "查询医院信息异常", Toast.LENGTH_LONG).show();
						e.printStackTrace();
						HspSelectActivity.this.finish();
					}
				}
			}
		}.execute();
		
	}

	private void initViews() {
		hspListView = (ListView) this.findViewById(R.id.hsp_listview);
		// The adapter gets the application context rather than the activity.
		adapter = new HspAdapter(list, this.getApplicationContext());
		hspListView.setAdapter(adapter);
		handler = new Handler(this);
		hspListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The cast requires HspBean to be Serializable; otherwise a ClassCastException is
				// thrown here.
				bundle.putSerializable("hspInfo", (Serializable) list.get(position));
				intent.putExtras(bundle);
				// The result is set only on a tap; the caller reads the bean back under the
				// "hspInfo" key.
				HspSelectActivity.this.setResult(Activity.RESULT_OK, intent);
				HspSelectActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Redraws the rows from the shared list after the loader has appended to it.
			adapter.notifyDataSetChanged();
			;
		default:
			break;
		}
		return false;
	}

}

/*
 * Lets the user bind a visit number (pid) at a chosen hospital and returns the resulting binding
 * records to the caller. Tapping the hospital field opens HspSelectActivity for a result.
 * onActivityResult turns the returned HspBean into handler message 1, which fills hspName and
 * authorityId. Submitting checks both, and bindingPid then posts the request in the background. A
 * successful reply builds list, saves the resident id and pid, and sends message 2, which puts
 * list in the result Intent and finishes.
 */
package com.dallerio.basic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.bean.BindingBean;
import com.dallerio.basic.bean.HspBean;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绑定就诊号
 */
public class BindingPidActivity extends ActivitySupport implements
		Handler.Callback, View.OnClickListener {
	private TextView hspNameView;
	private TextView pidView;
	/**
	 * Starts empty and is set only by handler message 1; submit refuses to bind while it or
	 * authorityId is still empty.
	 */
	private String hspName = "";
	private Button submitBtn;
	private String pid = "";
	private String authorityId = "";
	private Handler handler;
	/**
	 * Stays null until a reply with flag "0" and a non-empty data array; message 2 returns it only
	 * when it is non-null and non-empty.
	 */
	private ArrayList<BindingBean> list=null;

	private final int BINDING_REQUEST = R.string.load_full;
	/**
	 * Request code for the hospital picker; onActivityResult matches replies against this same
	 * value.
	 */
	private final int HSP_SELECT = R.string.only_choose_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_binding_pid);
		((TextView) findViewById(R.id.title)).setText("绑定就诊号");
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
	}

	private void initViews() {
		hspNameView = (TextView) findViewById(R.id.re_ed_hsp_name);
		hspNameView.setOnClickListener(this);
		pidView = (TextView) findViewById(R.id.re_ed_pid);
		submitBtn = (Button) findViewById(R.id.submit_binding);
		submitBtn.setOnClickListener(this);

		// Built on the UI thread with this activity as callback, so handleMessage runs on that
		// thread and can touch the views.
		handler = new Handler(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_ed_hsp_name:
			Intent hspIntent = new Intent(BindingPidActivity.this,
					HspSelectActivity.class);
			startActivityForResult(hspIntent, HSP_SELECT);
			break;

		case R.id.submit_binding:
			// Read and trimmed only at submit time; the pid check runs before the hospital check,
			// so a blank pid is reported first.
			pid = pidView.getText().toString().trim();
			if (NaNN.isNull(pid)) {
				Utils.show(getApplicationContext(), "请输入就诊号！");
				break;
			}
			if (NaNN.isNull(hspName) || NaNN.isNull(authorityId)) {
				Utils.show(getApplicationContext(), "请选择医院！");
				break;
			}
			bindingPid();
			break;
		}
	}

	// 绑定就诊号
	private void bindingPid() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "bindingPid");
		// Identity fields come from the logged-in user held by getUserInfo, so only pid and
		// authorityId vary between requests.
		map.put("securityId", getUserInfo().getSecurityUserBaseinfoId());
		map.put("authorityId", authorityId);
		map.put("pid", pid);
		map.put("name", getUserInfo().getName());
		map.put("sexId", getUserInfo().getCommConfigSexId());
		map.put("userId", getUserInfo().getUserId());
		map.put("deviceType", "android");

		String httpUrl = Constant.HTTP_SERVER
				+ "/baseFunctionAction.do";
		new HttpGetDataTask(httpUrl, map) {

			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			protected void onPostExecute(String result) {
				Log.e("绑定就诊号", result);
				stopProgressDialog();
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				sdf.format(date);
				// An empty body counts as failure; a non-empty one must be JSON with a "flag" key,
				// or the catch below shows the exception toast.
				if (StringUtil.isEmpty(result)) {// 绑定就诊号失败
					Toast.makeText(BindingPidActivity.this, "绑定就诊号失败！",
							Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject jo = new JSONObject(result);// 总体json
						String flag = jo.getString("flag");
						// Only "0" is success, and even then an empty data array falls through to
						// showing the server's "err" text.
						if ("0".equals(flag)) {
							JSONArray array = jo.getJSONArray("data");

							// 解析json
							if (array != null && array.length() > 0) {
								list=new ArrayList<BindingBean>();
								list.clear();
								for (int i = 0; i < array.length(); i++) {
									// Each element is read as its JSON string and mapped to
									// BindingBean, keeping the server's order.
									BindingBean bean =JsonUtils.fromJson( array.getString(i), BindingBean.class);
									list.add(bean);
								}
								// 绑定后保存服务器返回的居民ID和就诊号
								getSharedPreferences("userInfo", MODE_PRIVATE).edit().putString("securityUserBaseinfoId",
										array.getJSONObject(0).getString("securityUserBaseinfoId")).putString("bindingPid", pid).commit();
								// Returning the result goes through message 2, so setResult and
								// finish happen in handleMessage.
								handler.sendEmptyMessage(2);
							} else {
								Toast.makeText(BindingPidActivity.this,
										jo.getString("err"),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(BindingPidActivity.this,
									jo.getString("err"), Toast.LENGTH_LONG)
									.show();
						}
					} catch (Exception e1) {
						Toast.makeText(BindingPidActivity.this, "绑定异常", Toast.LENGTH_LONG)
								.show();
						e1.printStackTrace();
					}
				}
			};
		}.execute();

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			HspBean info = new HspBean();
			info = (HspBean) msg.obj;
			hspName = info.getHspName();
			if (NaNN.isNotNull(hspName)) {
				hspNameView.setText(hspName);
			}
			// Stored even when empty; the tag on the view is set only for a non-empty id.
			authorityId = info.getAuthorityId();
			if (NaNN.isNotNull(authorityId)) {
				hspNameView.setTag(authorityId);
			}
			break;
		case 2:
			if(list!=null&&list.size()>0){
				Intent intent=new Intent();
				Bundle bundle =new Bundle();
				bundle.putParcelableArrayList("bindingBeans", list);  
				intent.putExtras(bundle);  
				setResult(RESULT_OK,intent);
				finish();
			}
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case HSP_SELECT:
			if (resultCode == RESULT_OK) {
				try {
					// A missing Intent or extras throws, and the catch below logs it, leaving the
					// hospital selection unchanged.
					HspBean hsp = (HspBean) data.getExtras().getSerializable(
							"hspInfo");
					if (hsp != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = hsp;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					Log.e("选择医院返回异常", "");
					e.printStackTrace();
				}
			}
			break;
		}
	}
}

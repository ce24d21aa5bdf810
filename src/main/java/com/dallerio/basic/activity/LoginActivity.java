/*
 * Login screen. Callers set the static FROM, clazz or url before starting it. After a successful
 * login, toTarget reads them to choose where to go, and finish() clears them so they never carry
 * over to a later login. The phone field is prefilled from a "phone" extra or from the last saved
 * account. login posts the credentials, passes the returned data to saveUserInfo, and stores
 * bindingPid under "userInfo" and the account and password under "account".
 */
package com.dallerio.basic.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallerio.basic.bean.json.UserInfo;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登录。成功后保存用户信息，然后：来自网页（FROM "web"）时带loginFlag返回；
 * 有待打开的菜单（clazz/url）时打开它；否则进入首页。
 */
public class LoginActivity extends ActivitySupport implements View.OnClickListener {

	/** 登录来源，"web"表示由网页的doLogin打开 */
	private static String FROM;
	/** 登录后要打开的菜单目标类名 */
	private static String clazz;
	/** 登录后要打开的菜单地址（相对SERVER_ROOT） */
	private static String url;

	private EditText phoneEdit;
	private EditText pwdEdit;

	public static void setFROM(String from) {
		FROM = from;
	}

	public static void setClazz(String clazz) {
		LoginActivity.clazz = clazz;
	}

	public static void setUrl(String url) {
		LoginActivity.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_login);
		((TextView) findViewById(R.id.title)).setText("登录");
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.login);
		pwdEdit = (EditText) findViewById(R.id.pwd);
		Button loginBtn = (Button) findViewById(R.id.login_but);
		loginBtn.setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.forgetPassword).setOnClickListener(this);
		// 重置密码后带回手机号，否则显示上次登录的账号
		String phone = getIntent().getStringExtra("phone");
		// With no extra, the account saved by the last successful login is shown; on first use the
		// field is empty.
		if (NaNN.isNull(phone)) {
			phone = getSharedPreferences("account", Context.MODE_PRIVATE).getString("account", "");
		}
		phoneEdit.setText(phone);
	}

	/** 未登录就离开时丢弃待打开的目标 */
	@Override
	public void finish() {
		// finish() also runs at the end of toTarget, so the targets are cleared after a successful
		// login as well, not only when leaving without one.
		FROM = null;
		clazz = null;
		url = null;
		super.finish();
	}

	@Override
	public void onClick(View v) {
		// Read once for every button; the back button does not use it.
		String phone = phoneEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		case R.id.register:
		// Register and forgot-password share the empty-phone check. They differ only in the screen
		// they open and the extra key they use.
		case R.id.forgetPassword:
			// 注册带mobileTel，忘记密码带phone
			if (NaNN.isNull(phone)) {
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			} else if (v.getId() == R.id.register) {
				startActivity(new Intent(this, AddPasswordActivity.class).putExtra("mobileTel", phone));
			} else {
				startActivity(new Intent(this, ResetPasswordActivity.class).putExtra("phone", phone));
			}
			break;
		case R.id.login_but:
			// Both inputs are trimmed before they are checked and before they are sent.
			String password = pwdEdit.getText().toString().trim();
			if (NaNN.isNull(phone)) {
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			} else if (NaNN.isNull(password)) {
				Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
			} else {
				login(phone, password);
			}
			break;
		default:
			break;
		}
	}

	private void login(final String phone, final String password) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "login");
		map.put("mobileTel", phone);
		map.put("password", password);
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/login.do";
		new HttpGetDataTask(httpUrl, map) {
			@Override
			protected void onPreExecute() {
				startProgressDialog("正在登录，请稍后~");
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				// An empty result counts as a failed login, and JSON parsing is not attempted.
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					// Flag "0" means success; any other flag shows the server's err text.
					if ("0".equals(jo.getString("flag"))) {
						UserInfo userInfo = JsonUtils.fromJson(jo.getString("data"), UserInfo.class);
						saveUserInfo(userInfo);
						// 网页的getPid读取userInfo里的bindingPid
						getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
								.putString("bindingPid", jo.getJSONObject("data").optString("bindingPid")).commit();
						SharedPreferences.Editor editor = getSharedPreferences("account", Context.MODE_PRIVATE).edit();
						editor.putString("account", phone);
						editor.putString("password", password);
						// commit writes synchronously, so the account is stored before toTarget
						// leaves this screen.
						editor.commit();
						Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
						toTarget();
					} else {
						Toast.makeText(LoginActivity.this, jo.getString("err"), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(LoginActivity.this, "登录异常", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 登录成功后的去向
	 */
	private void toTarget() {
		// Opened from a web page for a result. Only the loginFlag result is set here, and the
		// finish() below delivers it to the caller.
		if ("web".equals(FROM)) {
			Intent data = new Intent();
			data.putExtra("loginFlag", true);
			setResult(RESULT_OK, data);
		} else if (NaNN.isNotNull(clazz) || NaNN.isNotNull(url)) {
			String address = null;
			if (StringUtil.notEmpty(url)) {
				// Example: url "/a.do?x=1" becomes SERVER_ROOT +
				// "/a.do?x=1&deviceType=android&tenantId=" + TENANT_ID. Without a "?" in url, the
				// first separator is "?" instead.
				address = Constant.SERVER_ROOT + url + (url.contains("?") ? "&" : "?") + "deviceType=" + "android"
						+ "&tenantId=" + PropertiesUtil.getProperty("TENANT_ID");
			}
			Intent intent = new Intent();
			try {
				// Class.forName throws when clazz is null (only url was set) or names no class.
				// Either way the catch opens the web view with the built address instead.
				intent.setClass(this, Class.forName(clazz));
				if (address != null) {
					intent.putExtra("urlAddress", address);
				}
				startActivity(intent);
			} catch (Exception e) {
				// 目标类不存在时用网页打开
				intent = new Intent(this, HttpsWebViewActivity.class);
				intent.putExtra("urlAddress", address);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP closes any activities above an existing MainActivity in the task, so the
			// user lands on the main screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// Reached by every branch; this finish() also clears the static targets.
		finish();
	}
}

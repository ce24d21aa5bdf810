/*
 * Settings screen that sends row clicks through one onClick switch, either opening other screens
 * or running server actions. The version check posts the installed versionCode and, for a newer
 * server version, prompts for an update or starts DownloadFileService directly. The push toggle is
 * first set from a server query in init, and later user changes post "on"/"off" and start or stop
 * MqttService. Logout clears the stored "userInfo" preferences and then exits the application.
 */
package com.dallerio.basic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dallerio.application.SystemApplcation;
import com.dallerio.basic.bean.PhoneApplicationUpdate;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.service.DownloadFileService;
import com.dallerio.service.MqttService;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设置主界面
 */
public class SettingActivity extends ActivitySupport implements View.OnClickListener{
	private Button login_out;
	private View help;
	private View about;
	private View versionCheck;
	private View myOpinion;
	private View pushNews;
	
	/**
	 * Push on/off switch; set from the server's stored state in init's callback, and its listener
	 * mirrors every change back to the server and to MqttService.
	 */
	private ToggleButton toggleButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baisc_personal_setting);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_out:
			logoutDialog();
			break;
		case R.id.help_setting:
			startActivity(new Intent(SettingActivity.this,HelpCenterActivity.class));
			break;
		case R.id.about_setting:
			Intent intent=new Intent(SettingActivity.this,AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.versionCheck_setting:
			// Runs asynchronously; the outcome reaches the user only as a toast or an update
			// dialog.
			chechVersion();//检查版本号
			break;
		case R.id.myOpinion_setting:
			startActivity(new Intent(SettingActivity.this,FeedbackActivity.class));
			break;
		default:
			break;
	}
	
	}
	/**
	 * 检查版本号
	 */
    private void chechVersion() {
    	PackageInfo packageInfo;
		try {
			// Flag 0 asks for basic package info only, which is enough to read versionCode.
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Without our own package info there is no versionCode to send, so the check silently
			// does nothing.
			return;
		}
		final PackageInfo pi = packageInfo;
		Map<String, String> map=new HashMap<String,String>();
		map.put("verbId", "checkVersion");
		// Sends the integer versionCode as a string, not versionName.
		map.put("currentVersion",pi.versionCode+"");
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/baseFunctionAction.do";
		new HttpGetDataTask(httpUrl, map) {
			
			@Override
			protected void onPreExecute() {			
			}
			
			@Override
			protected void onPostExecute(String result) {
				if (StringUtil.isEmpty(result)) {
					Toast.makeText(SettingActivity.this, "获取版本信息失败", Toast.LENGTH_LONG).show();
				} else {
					Log.e("result", result);
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						// This endpoint signals success with "0", unlike the push endpoints, which
						// use "200".
						if ("0".equals(flag)) {
							PhoneApplicationUpdate paUp = JsonUtils.fromJson(jo.getString("data"), PhoneApplicationUpdate.class);
							if (paUp==null) {
								Toast.makeText(SettingActivity.this, "获取版本信息失败", Toast.LENGTH_LONG).show();
							} else if (Integer.parseInt(paUp.getVersion().trim())>pi.versionCode) {
								// Flag "1" lets the user decline in a dialog; "2" downloads
								// without asking; any other flag on a newer version shows nothing.
								if (paUp.getUpdateFlag().trim().equalsIgnoreCase("1")){//提示用户更新
									 alertDialog(paUp.getUpdateUrl());
				                  }else if (paUp.getUpdateFlag().trim().equalsIgnoreCase("2")){//自动更新
										startUpdate(paUp.getUpdateUrl());
				                  }
								}else{
									 // Reached when the server version is equal to or lower than
									 // the installed one.
									 Toast.makeText(SettingActivity.this, "已是最新版本", Toast.LENGTH_LONG).show();
								}
						} else {
							Toast.makeText(SettingActivity.this, "获取版本信息失败", Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						Toast.makeText(SettingActivity.this, "获取版本信息异常！", Toast.LENGTH_LONG).show();
						Log.e("获取版本信息异常！", result+"---"+e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}.execute();
    }
	/**
	 * 启动更新
	 */
	private void startUpdate(String url) {
		Intent updateIntent=new Intent(SettingActivity.this,DownloadFileService.class);
		// DownloadFileService receives the app label and the download URL as "appName" and "url"
		// extras.
		updateIntent.putExtra("appName", getResources().getString(R.string.app_name));
		updateIntent.putExtra("url", url);
		startService(updateIntent);
	}
	public void dialog() {   
		AlertDialog.Builder builder = new AlertDialog.Builder(this);   
		builder.setTitle("退出提示");   
		builder.setMessage("确定要退出吗？");   
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {   
		@Override   
		public void onClick(DialogInterface dialog, int which) {
			SystemApplcation sys = (SystemApplcation)getApplication();
			sys.exit();
		}   
		});   
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {   
		@Override   
		public void onClick(DialogInterface dialog, int which) {   
		dialog.dismiss();   
		}   
		});   
		builder.show();   
	}
	private void alertDialog(final String url){
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setTitle("更新提示");
		dialog.setMessage("是否选择更新");
		dialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The dialog is dismissed before the download service starts.
				startUpdate(url);
			}
		});
		dialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}
	private void initView() {
		login_out=(Button) this.findViewById(R.id.login_out);
		login_out.setOnClickListener(this);
		help=findViewById(R.id.help_setting);
		help.setOnClickListener(this);
		about=findViewById(R.id.about_setting);
		about.setOnClickListener(this);
		versionCheck=findViewById(R.id.versionCheck_setting);
		versionCheck.setOnClickListener(this);
		myOpinion=findViewById(R.id.myOpinion_setting);
		myOpinion.setOnClickListener(this);
		pushNews=findViewById(R.id.pushNews1_setting);
		pushNews.setOnClickListener(this);
		// Only the toggle gets an OnCheckedChangeListener below; the other rows go through
		// onClick.
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton_setting);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("设置中心");
		ImageButton ib_back = (ImageButton) findViewById(R.id.backImg);
		ib_back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The query started here answers later on the main thread, after the listener below is
		// attached. If setChecked in that callback changes the state, it fires the listener, which
		// posts the same status back and starts or stops MqttService.
		init();
		toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The server update and the MQTT start/stop happen together; a failed post only
				// shows a toast and does not revert the switch or the service.
				if (isChecked) {
					subPushStatus("on");
					MqttService.actionStart(SettingActivity.this);
				}else {
					subPushStatus("off");
					MqttService.actionStop(SettingActivity.this);
				}
			}
		});
	}
	/**
     * 提交推送设置: 消息推送开关"on"开启、"off"关闭
     */
    private void subPushStatus(String status) {
    	String url =Constant.HTTP_SERVER;
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("verbId", "updatePushSettings");
		// secId is the current user's id; unlike init, this method makes no null or empty check.
		postParams.put("secId", this.getUserInfo().getUserId());
		postParams.put("status", status);
		postParams.put("deviceType", "android");
		new HttpGetDataTask(url + "/msgPushSetAction.do", postParams) {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected void onPostExecute(String result) {
				ReJson rj =  JsonUtils.fromJson(result, ReJson.class);
				// Success needs both a parsed response and flag "200". A failed parse, which gives
				// null, is reported the same way as a non-200 flag.
				if (rj != null && "200".equals(rj.getFlag())) {
					
				} else {
					Toast.makeText(SettingActivity.this, "保存失败", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
	private void init() {
		// Without a logged-in user id, no query is sent and the toggle keeps its layout default.
		if (this.getUserInfo().getUserId()==null || "".equals(this.getUserInfo().getUserId())) {
			return;
		}
		String url =Constant.HTTP_SERVER+"/msgPushSetAction.do";
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("verbId", "queryPushSettings");
		postParams.put("phoneUserId", this.getUserInfo().getUserId().toString());
		postParams.put("deviceType", "android");
		new HttpGetDataTask(url, postParams) {
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected void onPostExecute(String result) {
				// An empty response leaves the toggle unchanged. Only data equal to "on" checks
				// it, and any other value unchecks it.
				if (!"".equals(result)) {
					ReJson ps = JsonUtils.fromJson(result, ReJson.class);
					if (ps != null && "200".equals(ps.getFlag())) {
						if ("on".equals(ps.getData()) ) {
							toggleButton.setChecked(true);
						}else {
							toggleButton.setChecked(false);
						}
					}
				}
			}
		}.execute();
	}
	public void logoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);   
		builder.setTitle("退出提示");   
		builder.setMessage("确定要退出吗？");   
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {   
			
		@Override   
		public void onClick(DialogInterface dialog, int which) { 
			// Same "userInfo" preferences file the login data is held in; only the listed keys are
			// removed, so other entries in the file remain.
			SharedPreferences  share = getApplicationContext().getSharedPreferences("userInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.remove("userId");
			editor.remove("name");
			editor.remove("commConfigSexId");
			editor.remove("connConfigSexName");
			editor.remove("idNo");
			editor.remove("email");
			editor.remove("mobileTel");
			editor.remove("photo");
			editor.remove("photoFlag");
			editor.remove("securityUserBaseinfoId");
			editor.remove("birthday");
			editor.remove("bindingPid");
			// commit writes synchronously, so the keys are removed before sys.exit runs.
			editor.commit();
			SystemApplcation sys = (SystemApplcation)getApplication();
			sys.exit();
		}   
		});   
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {   
		@Override   
		public void onClick(DialogInterface dialog, int which) {   
			dialog.dismiss();   
		}   
		});   
		builder.show();   
	}


}

/*
 * Confirms an appointment with an SMS verification code and then saves it to the server. initData
 * reads the booking fields and the expected code from the launching intent, and initViews wires
 * the buttons. onCreate starts a one-second timer whose ticks go through handler to run a
 * 60-second resend countdown. onCreate also registers MyObserver on the SMS provider so that a
 * six-digit code in the newest unread inbox message fills the input box. Submitting a matching
 * code calls saveAppoint, which posts the booking and opens AppointImageAddActivity with the new
 * appointId.
 */
package com.dallerio.appointment.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;
import com.dallerio.util.VerifyIdCard;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppointSendMsgActivity extends ActivitySupport {

	private TextView appoint_send_msg_text;

	private TextView appoint_send_message_count;

	private TextView appoint_send_message_repeat;

	private EditText appoint_send_message_edit;

	private Button appoint_send_message_btn;
	
	private ImageButton appoint_send_msg_image_back;

	/**
	 * Seconds left before resending is offered; handler decrements it on each what=1 tick, and the
	 * resend click sets it back to 60.
	 */
	private int coutTime = 60;// 60s重新获取验证码

	private Timer timer;

	private TimerTask task;

	private Cursor cursor = null;

	/**
	 * Six-digit code taken from the newest unread SMS, or null when that message has none; handler
	 * case 3 copies it into the edit box.
	 */
	private String smsBody = "";

	private ContentResolver contentResolver = null;

	private MyObserver myobserver;
	
	/**
	 * 验证码规则(只能出现6位数)
	 */
	private String patternCoder = "(?<!\\d)\\d{6}(?!\\d)";
	
	private String mobileTel = "";
	
	private String showMobileTel = "";
	
	private String visitDate = "";
	
	private String clinicLabel = "";
	
	private String deptCode = "";
	
	private String deptName = "";
	
	private String doctor = "";
	
	private String hspBasinfoId = "";
	
	private String hspBaseInfoName = "";
	
	private String clinicType = "";
	
	private String visitTimeDesc = "";
	
	private String clinicFee = "";
	
	private String tenantId = "";
	
	private String patientName = "";
	
	/**
	 * Expected code, first taken from the intent and replaced by resetMsg after a successful
	 * resend, so only the latest code is accepted.
	 */
	private String verficeCode= "";
	
	private String userId = "";
	
	private String idNo = "";
	//图片地址
	private String basePath = "";
	
	/**
	 * Created as a field on the main thread, so TimerTask ticks from the timer thread and observer
	 * callbacks reach the views on the UI thread: 1 shows the countdown, 2 shows the resend link
	 * and disposes of the timer, 3 fills in the code.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The decrement happens here rather than in the task, so the first tick at delay 0
				// already shows 59.
				coutTime--;
				appoint_send_message_count.setVisibility(View.VISIBLE);
				appoint_send_message_repeat.setVisibility(View.GONE);
				appoint_send_message_count.setText(Html.fromHtml("<font color=#619900>"
						+ coutTime + "</font>秒后重新发送"));
				break;
			case 2:
				appoint_send_message_count.setVisibility(View.GONE);
				appoint_send_message_repeat.setVisibility(View.VISIBLE);
				timer.cancel();
				timer.purge();
				// Nulled after cancel so onDestroy, which checks for null, does not touch a
				// disposed timer.
				timer = null;
				break;
			case 3:
				appoint_send_message_edit.setText(smsBody);
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_send_message_activity);
		initData();
		initViews();
		timer = new Timer();

		// task is always null on first creation; the check only matters when a task already
		// exists, as with the resend path.
		if (task != null) {
			task.cancel();
		}
		task = new TimerTask() {
			public void run() {
				Message msg = new Message();

				if (coutTime > 0) {
					msg.what = 1;
					handler.sendEmptyMessage(1);
				} else {
					msg.what = 2;
					handler.sendEmptyMessage(2);
				}
			}

		};

		// Delay 0 and period 1000 ms: the first tick fires at once, then one per second, until
		// coutTime reaches 0 and every later tick sends what=2.
		timer.schedule(task, 0, 1000);

		contentResolver = getContentResolver();

		Uri uri = Uri.parse("content://sms/");
		myobserver = new MyObserver(handler);
		contentResolver.registerContentObserver(uri, true, myobserver);
	}

	private void initViews() {
		appoint_send_msg_text = (TextView) findViewById(R.id.appoint_send_msg_text);
		// Shows the masked number built in initData, never the full mobileTel.
		appoint_send_msg_text.setText("已经向"+showMobileTel+"发送了短信验证码");
		appoint_send_message_count = (TextView) findViewById(R.id.appoint_send_message_count);
		appoint_send_message_repeat = (TextView) findViewById(R.id.appoint_send_message_repeat);
		appoint_send_message_edit = (EditText) findViewById(R.id.appoint_send_message_edit);
		appoint_send_message_btn = (Button) findViewById(R.id.appoint_send_message_btn);
		appoint_send_msg_image_back = (ImageButton) findViewById(R.id.appoint_send_msg_image_back);
		
		appoint_send_message_repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重新开始倒计时并重新发送短信
				coutTime = 60;
				timer = new Timer();
				if (task != null) {
					task.cancel();
				}
				task = new TimerTask() {
					public void run() {
						Message msg = new Message();
						if (coutTime > 0) {
							msg.what = 1;
							handler.sendEmptyMessage(1);
						} else {
							msg.what = 2;
							handler.sendEmptyMessage(2);
						}
					}
				};
				timer.schedule(task, 0, 1000);
				// Requests a fresh code from the server; the countdown above restarts whether or
				// not the request succeeds.
				resetMsg();
			}
		});
		appoint_send_message_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String editVerCode = appoint_send_message_edit.getText().toString().trim();
				if(StringUtil.empty(editVerCode)){
					Utils.show(getApplicationContext(), "请先输入验证码");
				}else{
					// Exact string comparison after trimming both sides; a match is the only path
					// to saveAppoint.
					if(!editVerCode.equals(verficeCode.trim())){
						Utils.show(getApplicationContext(), "输入的验证码不正确");
					}else{
						//保存预约记录
						saveAppoint();
					}
					
				}
			}
		});
		
		appoint_send_msg_image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void initData(){
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Every field comes from getString, so a missing extra leaves the field null rather than
		// the empty default.
		mobileTel = bundle.getString("mobileTel");
		visitDate = bundle.getString("visitDate");
		clinicLabel = bundle.getString("clinicLabel");
		deptCode = bundle.getString("deptCode");
		deptName = bundle.getString("deptName");
		doctor = bundle.getString("doctor");
		hspBasinfoId = bundle.getString("hspBasinfoId");
		hspBaseInfoName = bundle.getString("hspBaseInfoName");
		clinicType = bundle.getString("clinicType");
		visitTimeDesc = bundle.getString("visitTimeDesc");
		clinicFee = bundle.getString("clinicFee");
		patientName = bundle.getString("patientName");
		verficeCode = bundle.getString("verficeCode");
		userId = bundle.getString("userId");
		idNo = bundle.getString("idNo");
		//图片路径
		basePath = bundle.getString("basePath");
		
		if(StringUtil.notEmpty(mobileTel)){
			if(mobileTel.trim().length()>=11){
				// Keeps the first three and the four characters at index 7 to 10, e.g.
				// "12345678901" becomes "123****8901"; characters past index 10 are dropped.
				showMobileTel = mobileTel.substring(0, 3)+"****"+mobileTel.substring(7, 11);
			}else{
				// Shorter numbers keep only the first and last character, e.g. "12345" becomes
				// "1****5".
				showMobileTel = mobileTel.substring(0, 1)+"****"+mobileTel.substring(mobileTel.length()-1, mobileTel.length());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops SMS change callbacks once the activity is gone, since they would write into dead
		// views.
		getContentResolver().unregisterContentObserver(myobserver);
		if (timer != null) {
			timer.cancel();
		}

	}

	private class MyObserver extends ContentObserver {

		public MyObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);

			// Unread inbox messages only, newest first by _id, so the first row is the most recent
			// unread SMS.
			cursor = managedQuery(Uri.parse("content://sms/inbox"), new String[] { "_id", "address", "read", "body" },
					" read=? ", new String[] { "0" }, "_id desc");
			if (null != cursor && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// Moves from before-first to the first row, the newest unread message; older
				// unread messages are not examined.
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");

				smsBody = cursor.getString(smsbodyColumn);
				// Replaces the full body with just the extracted code, or null, and only a
				// non-null code posts message 3.
				smsBody = patternCode(smsBody);
				if (smsBody != null) {
					handler.sendEmptyMessage(3);
				}
			}
			// managedQuery cursors are handled by the activity; on API 14 and later they are left
			// open here.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the first run of exactly six digits not touching other digits, e.g. "code 123456,
	 * valid 5 min" gives "123456", while "1234567" gives null; empty or null input returns null.
	 */
	private String patternCode(String patternContent) {
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		String patternCode = null;
		Pattern p = Pattern.compile(patternCoder);
		Matcher m = p.matcher(patternContent);
		if (m.find()) {
			patternCode = m.group();
		}
		return patternCode;
	}
	
	/**
	 * 重新获取短信
	 */
	private void resetMsg(){
		// Posts verbId sendVerMsg with the full unmasked mobileTel to the appoint.do endpoint on
		// Constant.HTTP_SERVER.
		String url = Constant.HTTP_SERVER;
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("verbId", "sendVerMsg");
		postParams.put("mobileTel", mobileTel);
		postParams.put("deviceType", "android");
		new HttpGetDataTask(url+"/appoint.do", postParams) {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if(StringUtil.isEmpty(result)){
					Utils.show(getApplicationContext(), "短信发送失败！");
				}else{
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						// A flag of "0" means success, and data.varificationCode becomes the new
						// expected code; any other flag shows the server's err text.
						if("0".equals(flag)){
							JSONObject jdata = jo.getJSONObject("data");
							verficeCode = jdata.getString("varificationCode");
							Utils.show(getApplicationContext(), "发送短信成功,请注意查收");
						}else{
							String err = jo.getString("err");
							Utils.show(getApplicationContext(), err);
						}
					} catch (Exception e) {
						Utils.show(getApplicationContext(), "发送短信失败!");
						e.printStackTrace();
					}
				}
			}
			
		}.execute();
	}
	
	/**
	 * 保存预约记录
	 */
	private void saveAppoint(){
		String url = Constant.HTTP_SERVER;
		Map<String, String> postParams = new HashMap<String, String>();
		// Sends every booking field read in initData except verficeCode, so the code check happens
		// only on this screen.
		postParams.put("verbId", "saveAppoint");
		postParams.put("mobileTel", mobileTel);
		postParams.put("visitDate", visitDate);
		postParams.put("clinicLabel", clinicLabel);
		postParams.put("deptCode", deptCode);
		postParams.put("deptName", deptName);
		postParams.put("doctor", doctor);
		postParams.put("hspBasinfoId", hspBasinfoId);
		postParams.put("hspBaseInfoName", hspBaseInfoName);
		postParams.put("clinicType", clinicType);
		postParams.put("visitTimeDesc", visitTimeDesc);
		postParams.put("clinicFee", clinicFee);
		// The tenant id sent is Constant.tenantId.
		postParams.put("tenantId", Constant.tenantId);
		postParams.put("patientName", patientName);
		postParams.put("userId", userId);
		postParams.put("idNo", idNo);
		postParams.put("deviceType", "android");
		
		new HttpGetDataTask(url+"/appoint.do", postParams) {
			@Override
			protected void onPreExecute() {
				startProgressDialog();
			}

			@Override
			protected void onPostExecute(String result) {
				stopProgressDialog();
				if(StringUtil.isEmpty(result)){
					Utils.show(getApplicationContext(), "保存预约记录失败！");
				}else{
					try {
						JSONObject jo = new JSONObject(result);
						String flag = jo.getString("flag");
						if("0".equals(flag)){
							JSONObject jdata = jo.getJSONObject("data");
							String appointId = jdata.getString("appointId");
							  Intent intent = new Intent(AppointSendMsgActivity.this,AppointImageAddActivity.class);
							  Bundle bundle = new Bundle();
							  // Age is computed by VerifyIdCard from idNo and passed on as an int.
							  int age = VerifyIdCard.getAgeFromCard(idNo);
							  String sex = "";
							  if(idNo!=null&&idNo.trim().length()>0){
								  // The second-to-last character of idNo decides sex: an even
								  // digit gives "女", odd gives "男", e.g. an idNo ending "34" reads
								  // 3 and gives "男"; a non-digit there throws and is reported as a
								  // save failure.
								  int sexFlag = Integer.valueOf(idNo.substring(idNo.length()-2, idNo.length()-1));
								  if(sexFlag%2 ==0){
									  //女
									  sex = "女";
								  }else{
									  //男
									  sex = "男";
								  }
							  }
							  bundle.putString("appointId", appointId);
							  bundle.putString("sex", sex);
							  bundle.putString("name", patientName);
							  bundle.putString("idNo", idNo);
							  bundle.putString("basePath", basePath);
							  bundle.putInt("age", age);
							  intent.putExtras(bundle);
							  // finish after starting the next screen, so going back skips this
							  // verification step.
							  startActivity(intent);
							  finish();
						}else{
							Utils.show(getApplicationContext(), "保存预约记录失败");
						}
						
					} catch (Exception e) {
						Utils.show(getApplicationContext(), "保存预约记录失败");
						e.printStackTrace();
					}
				}
			}
			
		}.execute();
	}
}

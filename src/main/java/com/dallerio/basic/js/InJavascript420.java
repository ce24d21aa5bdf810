/*
 * Exposes native features to a WebView page through methods annotated with JavascriptInterface:
 * user fields from the "userInfo" preferences, toasts, a date picker, a polled location lookup, a
 * configurable header button, and launches of login and appointment screens. Page calls arrive on
 * a WebView background thread, so anything that touches views is passed to myHandler or
 * runOnUiThread. Location results flow through public static fields filled elsewhere after
 * getLocation signals the host handler, so setWebViewHandler must be called first. Login is
 * started for a result, so the host activity can react when the login screen returns.
 */
package com.dallerio.basic.js;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.dallerio.appointment.activity.AppointImageAddActivity;
import com.dallerio.appointment.activity.AppointImageModifyActivity;
import com.dallerio.appointment.activity.AppointSendMsgActivity;
import com.dallerio.basic.activity.LoginActivity;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.PropertiesUtil;
import com.dallerio.util.StringUtil;
import com.dallerio.util.VerifyIdCard;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InJavascript420 {
	/**
	 * Request code passed with the login launch; the host activity's onActivityResult receives
	 * this value.
	 */
	private static final int LOGIN_REQUEST = R.id.date;
	/**
	 * 定位成功后返回位置信息
	 */
	public static double lat;
	public static double lung;
	public static String cityId;
	public static String levelFlag;
	public static String cityName;
	/**
	 * Resource id used only as the message what that getLocation sends to webViewHandler.
	 */
	private static final int GET_LOCATION = R.layout.common_patient_list_item;
	/**
	 * Error text from the latest location attempt. Any non-empty value ends getLocation with flag
	 * 1, and equals is called on it, so it must never be null.
	 */
	public static String err = "";
	/**
	 * Set outside this class on a successful fix and never cleared here, so once it is true every
	 * later getLocation returns the stored statics at once.
	 */
	public static boolean locationFlag = false;

	private LocationManagerProxy mLocationManagerProxy;
	private Handler webViewHandler; // 该Handler是主界面的handler

	private Activity mActivity;
	private TextView titleEdit;
	private ImageButton backImg;
	private WebView mWebView;
	private File file;
	private TextView function_textview;
	/**
	 * Bound to the Looper of the constructing thread. Case 1 pushes a picked date into the page;
	 * case 4 applies the label sent by setFunction.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				// DatePicker months start at 0. Picking day 5 of the third month gives monthOfYear
				// 2, which becomes 3 here, producing a string ending in -3-5 with no zero padding.
				month++;
				String dateStr = year + "-" + month + "-" + day;
				mWebView.loadUrl("javascript:showVisitDate('" + dateStr + "')");
				break;
			case 4:
				String obj = (String) msg.obj;
				function_textview.setText(obj);
				// The literal "关闭" turns the view into a close button. Any other text, including
				// null, makes a click call the page's initSubmit.
				if ("关闭".equals(obj)) {
					function_textview.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mActivity.finish();
						}
					});
				} else {
					function_textview.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mWebView.loadUrl("javascript:initSubmit()");
						}
					});

				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Written by the dialog callback and read by handler case 1, which also increments month in
	 * place.
	 */
	private int year = 0;
	private int month = 0;
	private int day = 0;

	public InJavascript420(Activity mActivity, TextView titleEdit,
			ImageButton backImg, WebView mWebView, TextView function_textview) {
		super();
		this.mActivity = mActivity;
		this.titleEdit = titleEdit;
		this.backImg = backImg;
		this.mWebView = mWebView;
		this.function_textview = function_textview;
	}

	/**
	 * Takes file as the last argument, a different position from the matching constructor of
	 * InJavascript412.
	 */
	public InJavascript420(Activity mActivity, TextView titleEdit,
			ImageButton backImg, WebView mWebView, TextView function_textview,
			File file) {
		super();
		this.mActivity = mActivity;
		this.titleEdit = titleEdit;
		this.backImg = backImg;
		this.mWebView = mWebView;
		this.file = file;
		this.function_textview = function_textview;
	}

	/**
	 * 为handler赋值
	 */
	public void setWebViewHandler(Handler webViewHandler) {
		// Must be set before getLocation, which returns an empty string while this is null.
		this.webViewHandler = webViewHandler;
	}

	private SharedPreferences share;

	/**
	 * 获取userbaseinfoId
	 */
	@JavascriptInterface
	public String getSecurityUserbaseInfoId() {
		// A missing key gives the empty default, and null is also mapped to empty, so page script
		// never receives null.
		share = mActivity.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String securityUserBaseinfoId = share.getString(
				"securityUserBaseinfoId", "");
		if (securityUserBaseinfoId == null) {
			securityUserBaseinfoId = "";
		}
		return securityUserBaseinfoId;
	}

	/**
	 * 获取TenantId
	 */
	@JavascriptInterface
	public String getTenantId() {
		// Read from PropertiesUtil under TENANT_ID, not from the user preferences.
		return PropertiesUtil.getProperty("TENANT_ID");
	}

	/**
	 * 登录
	 */
	@JavascriptInterface
	public void doLogin() {
		Intent in = new Intent();
		in.setClass(mActivity, LoginActivity.class);
		LoginActivity.setFROM("web");
		// The origin flag is set first, and the result of the login screen returns to mActivity
		// tagged with LOGIN_REQUEST.
		mActivity.startActivityForResult(in,LOGIN_REQUEST);
	}

	/**
	 * 设置header的标题
	 */
	@JavascriptInterface
	public void setTitle(String title) {
		PublicJsMethod.setTitle(titleEdit, title, mActivity);
	}

	/**
	 * 返回事件
	 */
	@JavascriptInterface
	public void goBackCustom(String backUrl) {
		PublicJsMethod.goBack(backImg, backUrl, mActivity, mWebView);
	}

	/**
	 * webView回退
	 */
	@JavascriptInterface
	public void goBack() {
		PublicJsMethod.goBack(backImg, mActivity, mWebView, function_textview);
	}

	/**
	 * Not annotated, so only native code calls it. It can be called from any thread because the
	 * WebView work is posted to the UI thread.
	 */
	public void automaticBack() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Steps back through WebView history while there is any, and closes the host
				// activity once the first page is reached.
				if (mWebView.canGoBack()) {
					mWebView.goBack();// 返回前一个页面
				} else {
					mActivity.finish();
				}
			}
		});
	}

	/**
	 * 提示信息（Toast）
	 */
	@JavascriptInterface
	public void hintMessage(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public void setFunction(String name) {
		// The view is not touched here, because this runs on the bridge thread; myHandler case 4
		// applies the label and click behaviour on its own Looper.
		Message msg = new Message();
		msg.obj = name;
		msg.what = 4;
		myHandler.sendMessage(msg);
	}

	/**
	 * 获取用户性别
	 */
	@JavascriptInterface
	public String getSex() {
		share = mActivity
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String sexName = share.getString("connConfigSexName", "");
		if (sexName == null) {
			sexName = "";
		}
		return sexName;
	}

	/**
	 * 获取用户年龄
	 */
	@JavascriptInterface
	public String getAge() {
		share = mActivity
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String idNo = share.getString("idNo", "");
		// Without a stored id number, the age is an empty string rather than a number.
		if (StringUtil.empty(idNo)) {
			return "";
		}
		// Age is computed by VerifyIdCard and returned as decimal text, so 35 becomes "35".
		int age = VerifyIdCard.getAgeFromCard(idNo);
		return String.valueOf(age);
	}

	/**
	 * 获取用户pid
	 */
	@JavascriptInterface
	public String getPid() {
		share = mActivity
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String pid = share.getString("bindingPid", "");
		if (pid == null) {
			pid = "";
		}
		return pid;
	}

	/**
	 * 获取用户的真实姓名
	 */
	@JavascriptInterface
	public String getName() {
		share = mActivity
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String name = share.getString("name", "");
		if (name == null) {
			name = "";
		}
		return name;
	}

	/**
	 * 获取用户的userId
	 */
	@JavascriptInterface
	public String getUserId() {
		share = mActivity
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userId = share.getString("userId", "");
		if (userId == null) {
			userId = "";
		}
		return userId;
	}

	/**
	 * 获取用户的idNo
	 */
	@JavascriptInterface
	public String getIdNo() {
		share = mActivity
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String idNo = share.getString("idNo", "");
		if (idNo == null) {
			idNo = "";
		}
		return idNo;
	}

	/**
	 * 获取用户的手机号
	 */
	@JavascriptInterface
	public String getMobileTel() {
		share = mActivity
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String mobileTel = share.getString("mobileTel", "");
		if (mobileTel == null) {
			mobileTel = "";
		}
		return mobileTel;
	}

	/**
	 * 弹出日期选择框，默认当前日期
	 */
	@JavascriptInterface
	public void getDatePicker() {
		// JS接口在后台线程调用，对话框须在UI线程创建并显示
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		// Seeds the dialog with today's date from a Locale.CHINA calendar; confirming overwrites
		// the same fields.
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		year = mycalendar.get(Calendar.YEAR);
		month = mycalendar.get(Calendar.MONTH);
		day = mycalendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dpd = new DatePickerDialog(mActivity,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int myyear,
							int monthOfYear, int dayOfMonth) {
						year = myyear;
						month = monthOfYear;
						day = dayOfMonth;
						// Only stores the values and posts message 1; formatting and the WebView
						// call happen in myHandler.
						myHandler.sendEmptyMessage(1);
					}

				}, year, month, day);
		dpd.show();
			}
		});
	}

	/**
	 * 获取用户位置信息
	 */
	@JavascriptInterface
	public String getLocation() {
		// Without a host handler no fix can start, so an empty string comes back at once.
		if (webViewHandler == null) {
			return "";
		}

		// Cleared before signalling so that only an error from this request can end the wait
		// below.
		err = ""; // 上一次定位的错误不作为本次的结果
		webViewHandler.sendEmptyMessage(GET_LOCATION);
		int count = 0;
		// Six passes with 500 ms sleeps block the bridge thread for about three seconds at most.
		while (count != 6) {
			count++;
			// locationFlag为true 前一个线程已经定位成功 不用继续等待
			if (locationFlag) {
				Log.e("getLocation", lat + ";" + lung + ";" + cityId + ";"
						+ levelFlag);
				// Success responses carry flag 0, so the page can tell them apart from the flag 1
				// error shape. Only cityName is quoted: cityId 12 appears as "cityId":12, and a
				// null value appears as a bare null.
				return "{\"lat\":" + lat + ",\"lung\":" + lung + ",\"cityId\":"
						+ cityId + ",\"levelFlag\":" + levelFlag
						+ ",\"cityName\":\"" + cityName + "\",\"flag\":\"0\"}";
			}

			// An error seen during the wait ends it with flag 1 and the error text.
			if (!err.equals("")) {
				return "{\"flag\":\"1\",\"err\":\"" + err + "\"}";
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// A timeout with neither success nor error gives an empty string, the same value as the
		// missing-handler case.
		return "";
	}

	/**
	 * 一键预约进入主诉页
	 */
	@JavascriptInterface
	public void goZhuSu(String appointId, String name, String idNo,
			String basePath) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Age is taken from the full id number before the sex digit is read.
		int age = VerifyIdCard.getAgeFromCard(idNo);
		String sex = "";
		if (idNo != null) {
			if (idNo.trim().length() > 0) {
				// Parity of the second-to-last character picks the sex: an id ending in 31 gives
				// the odd digit 3 and 男, one ending in 42 gives 女. A non-digit there throws
				// NumberFormatException, and a one-character id makes substring throw.
				int st = Integer.valueOf(idNo.substring(idNo.length() - 2,
						idNo.length() - 1));
				// 奇数是男,偶数是女
				if (st % 2 == 0) {
					sex = "女";
				} else {
					sex = "男";
				}
			}
		}
		bundle.putString("appointId", appointId);
		bundle.putString("sex", sex);
		bundle.putString("name", name);
		bundle.putString("idNo", idNo);
		bundle.putString("basePath", basePath);
		bundle.putInt("age", age);
		intent.putExtras(bundle);
		intent.setClass(mActivity, AppointImageAddActivity.class);
		mActivity.startActivity(intent);
		// Finishing after the launch removes this page from the back stack.
		mActivity.finish();
	}

	/**
	 * Forwards nine string extras, with age as a string rather than goZhuSu's int. The host is not
	 * finished, so going back returns to it.
	 */
	@JavascriptInterface
	public void toUpateDiagnosis(String deviceId, String appointId,
			String age, String name, String sex, String diagnosis,
			String complaint, String complaintId, String topath) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("sex", sex);
		bundle.putString("age", age);
		bundle.putString("diagnosis", diagnosis);
		bundle.putString("complaint", complaint);
		bundle.putString("complaintId", complaintId);
		bundle.putString("deviceId", deviceId);
		bundle.putString("appointId", appointId);
		bundle.putString("topath", topath);
		intent.putExtras(bundle);
		intent.setClass(mActivity, AppointImageModifyActivity.class);
		mActivity.startActivity(intent);
	}

	/**
	 * 确认预约进入发送短信界面
	 * 
	 * @param mobileTel
	 *            手机号
	 * @param visitDate
	 *            就诊日期
	 * @param clinicLabel
	 *            午别
	 * @param deptCode
	 *            部门代码
	 * @param deptName
	 *            部门名字
	 * @param doctor
	 *            医生
	 * @param hspBasinfoId
	 *            医院Id
	 * @param hspBaseInfoName
	 *            医院名称
	 * @param clinicType
	 *            就诊类型
	 * @param visitTimeDesc
	 *            就诊时间描述
	 * @param clinicFee
	 *            就诊费用
	 * @param patientName
	 *            就诊人姓名
	 * @param verficeCode
	 *            验证码
	 * @param userId
	 *            用户Id
	 * @param idNo
	 *            身份证号
	 * @param basePath
	 *            webservice路径
	 */
	@JavascriptInterface
	public void goSendMsg(String mobileTel, String visitDate,
			String clinicLabel, String deptCode, String deptName,
			String doctor, String hspBasinfoId, String hspBaseInfoName,
			String clinicType, String visitTimeDesc, String clinicFee,
			String patientName, String verficeCode, String userId,
			String idNo, String basePath) {

		// Each parameter is stored under a key equal to its own name; these strings are what
		// AppointSendMsgActivity receives.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("mobileTel", mobileTel);
		bundle.putString("visitDate", visitDate);
		bundle.putString("clinicLabel", clinicLabel);
		bundle.putString("deptCode", deptCode);
		bundle.putString("deptName", deptName);
		bundle.putString("doctor", doctor);
		bundle.putString("hspBasinfoId", hspBasinfoId);
		bundle.putString("hspBaseInfoName", hspBaseInfoName);
		bundle.putString("clinicType", clinicType);
		bundle.putString("visitTimeDesc", visitTimeDesc);
		bundle.putString("clinicFee", clinicFee);
		bundle.putString("patientName", patientName);
		bundle.putString("verficeCode", verficeCode);
		bundle.putString("userId", userId);
		bundle.putString("idNo", idNo);
		bundle.putString("basePath", basePath);
		intent.putExtras(bundle);
		intent.setClass(mActivity, AppointSendMsgActivity.class);
		mActivity.startActivity(intent);
		// The host is closed after the launch, as in goZhuSu.
		mActivity.finish();
	}
}

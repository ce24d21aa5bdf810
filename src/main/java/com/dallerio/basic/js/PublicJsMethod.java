/*
 * Static helpers for screens that host a WebView: one posts a title change to the UI thread, two
 * wire a back button that walks the WebView history before closing the activity, and one packs the
 * stored login profile into JSON. The methods share no state and work only on what is passed in or
 * read from preferences.
 */
package com.dallerio.basic.js;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dallerio.basic.bean.json.UserInfo;

/**
 * 一些公用的方法，比如所有的webview回退方法
 */
public class PublicJsMethod {

	public static void setTitle(final TextView title, final String t,
			Activity activity) {
		// setText has to run on the UI thread, so the update is posted there; from the UI thread
		// itself runOnUiThread runs it at once.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				title.setText(t);;
			}
		});
	}

	// 点击空间跳转页面
	public static void goBack(ImageButton btn, final String t,
			final Activity mActivity, final WebView webView) {
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A null t or a missing WebView closes the activity without looking at history.
				// Otherwise one page of history is popped per click, and the activity finishes
				// only once history is empty.
				if (t == null || webView == null) {
					mActivity.finish();
				} else if (webView.canGoBack()) {
					mActivity.runOnUiThread(new Runnable() {

						public void run() {
							webView.goBack();
						}
					});
				} else {
					mActivity.finish();
				}
			}
		});
	}

	// 点击空间跳转页面
	public static void goBack(ImageButton btn,
			final Activity mActivity, final WebView webView,
			final TextView function_textview) {
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This overload has no string check: only a null WebView or an empty history
				// finishes the activity.
				if (webView == null) {
					mActivity.finish();
				} else if (webView.canGoBack()) {
					mActivity.runOnUiThread(new Runnable() {

						public void run() {
							webView.goBack();
						}
					});
				} else {
					mActivity.finish();
				}
			}
		});
	}
	
	/**
	 * 获取登陆成功后，保存的个人信息，已转成json格式
	 */
	public static String getUserInfoByJson(Activity mActivity) {
		// Values come from the private "userInfo" preferences file, and any key that was never
		// written reads back as null.
		SharedPreferences share = mActivity.getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE);
		UserInfo userInfo = new UserInfo();
		userInfo.setName((share.getString("name", null)));
		userInfo.setCommConfigSexId(share.getString("commConfigSexId", null));
		userInfo.setCommConfigSexName(share.getString("connConfigSexName", null));
		userInfo.setIdNo(share.getString("idNo", null));
		userInfo.setEmail(share.getString("email", null));
		userInfo.setMobileTel(share.getString("mobileTel", null));
		userInfo.setBirthday(share.getString("birthday", null));
		userInfo.setPhoto(share.getString("photo", null));
		userInfo.setUserId(share.getString("userId", null));
		userInfo.setPhotoFlag(share.getString("photoFlag", null));
		userInfo.setSecurityUserBaseinfoId(share.getString("securityUserBaseinfoId", null));
		
		// By default Gson leaves out null fields, so keys absent from preferences do not appear in
		// the JSON at all.
		Gson g = new Gson();
		return g.toJson(userInfo);
	}

}

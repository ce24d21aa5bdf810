/*
 * Main screen with three tabs in a RadioGroup. Each tab's fragment is created the first time it is
 * shown; after that it is hidden and shown rather than replaced, so it keeps its state. Every time
 * the screen resumes, it asks the server for the logged-in user's unread message count and shows
 * it in a popup over the reminder tab. The activity registers itself with the application so
 * exit() can close it.
 */
package com.dallerio.basic.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dallerio.application.SystemApplcation;
import com.dallerio.basic.bean.json.ReJson;
import com.dallerio.basic.fragment.DictFragment;
import com.dallerio.basic.fragment.HomeFragment;
import com.dallerio.basic.fragment.Rem1Fragment;
import com.dallerio.basic.popupwindow.MsgReminderPopup;
import com.dallerio.common.Constant;
import com.dallerio.jzUserPhone.R;
import com.dallerio.util.HttpGetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.NaNN;

import java.util.HashMap;
import java.util.Map;

/**
 * 主界面：首页、分类、提醒三个标签页，提醒标签上显示未读消息数
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private Fragment homeFragment;
	private Fragment dictFragment;
	private Fragment remFragment;
	/**
	 * The fragment currently shown. showFragment compares against it so that selecting the same
	 * tab again does nothing.
	 */
	private Fragment current;

	private View remTab;
	private MsgReminderPopup msgPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SystemApplcation) getApplication()).addActivity(this);
		setContentView(R.layout.basic_main);
		remTab = findViewById(R.id.rem);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.radioGroup);
		tabs.setOnCheckedChangeListener(this);
		// The home page is shown directly at start, without going through the checked-change
		// listener.
		showFragment(R.id.home);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getNewMsgCount();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showFragment(checkedId);
	}

	/**
	 * 显示对应标签的页面，页面第一次显示时才创建
	 */
	private void showFragment(int tabId) {
		Fragment f;
		if (tabId == R.id.dict) {
			if (dictFragment == null) {
				dictFragment = new DictFragment();
			}
			f = dictFragment;
		} else if (tabId == R.id.rem) {
			if (remFragment == null) {
				remFragment = new Rem1Fragment();
			}
			f = remFragment;
		} else {
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			f = homeFragment;
		}
		// Selecting the page already shown returns early, so no empty transaction is committed.
		if (f == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			ft.hide(current);
		}
		// A page already added is only shown again. Adding the same fragment a second time would
		// be rejected by the fragment manager.
		if (f.isAdded()) {
			ft.show(f);
		} else {
			ft.add(R.id.mainFrameLayout, f);
		}
		ft.commit();
		current = f;
	}

	/**
	 * 查询未读消息数，显示在提醒标签上（"00"表示没有）
	 */
	public void getNewMsgCount() {
		String userId = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userId", null);
		// Without a saved userId, no request is made and the popup is left as it is.
		if (NaNN.isNull(userId)) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("verbId", "getNewMsgCount");
		map.put("userId", userId);
		map.put("deviceType", "android");
		String httpUrl = Constant.HTTP_SERVER + "/messageCenter.do";
		new HttpGetDataTask(httpUrl, map) {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String result) {
				ReJson reJson = JsonUtils.fromJson(result, ReJson.class);
				// A response that fails to parse, a non-zero flag, or an activity that is
				// finishing all leave the popup unchanged.
				if (reJson == null || !"0".equals(reJson.getFlag()) || isFinishing()) {
					return;
				}
				String count = reJson.getData() == null ? "0" : reJson.getData().toString();
				if (msgPopup == null) {
					msgPopup = MsgReminderPopup.getInstance(MainActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				// Data 0 is shown as "00" and data 7 as "7". A missing data field counts as 0.
				msgPopup.setTextNumber("0".equals(count) ? "00" : count);
				// The popup is shown only once, and only when the tab is attached to a window,
				// since showing it needs a window token. Later results only update the text. The
				// offsets place it at the tab's horizontal middle, raised by the tab's height.
				if (!msgPopup.isShowing() && remTab.getWindowToken() != null) {
					msgPopup.showAsDropDown(remTab, remTab.getWidth() / 2, -remTab.getHeight());
				}
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the activity is destroyed, so it does not outlive the
		// window.
		if (msgPopup != null) {
			msgPopup.dismiss();
		}
		super.onDestroy();
	}
}

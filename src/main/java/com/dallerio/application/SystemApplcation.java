/*
 * Runs once per process before any activity starts. It loads the settings through PropertiesUtil,
 * then keeps a list of the activities that register through addActivity, so exit() can finish all
 * of them at once.
 */
package com.dallerio.application;

import android.app.Activity;
import android.app.Application;

import com.dallerio.util.PropertiesUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * Application class. It loads the settings at start-up and keeps every opened activity so that
 * exit() can close them all.
 */
public class SystemApplcation extends Application {

	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		PropertiesUtil.init(this);
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 遍历所有Activity并finish
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}

/*
 * Holds two static values shared across screens: the photo selection limit and the list of opened
 * activities.
 */
package com.dallerio.updatephoto.bean;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	
	//最多可选择的图片数量
	public static int num = 7;
	
	//已经添加了的Activity集合
	public static List<Activity> activityList = new ArrayList<Activity>();
 
}

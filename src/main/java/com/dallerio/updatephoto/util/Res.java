/*
 * Looks up resources by name with getIdentifier, using a Context that init stores in a static
 * field; every method needs init to have run first.
 */
package com.dallerio.updatephoto.util;

import android.content.Context;

/**
 * 按名称取资源id和字符串，使用前先调用init
 */
public class Res {

	private static Context mContext;

	public static void init(Context context) {
		// The application context is kept rather than the caller's, so no Activity is held in the
		// static field.
		mContext = context.getApplicationContext();
	}

	private static int getResID(String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}

	public static int getLayoutID(String name) {
		return getResID(name, "layout");
	}

	public static int getWidgetID(String name) {
		return getResID(name, "id");
	}

	public static int getDrawableID(String name) {
		return getResID(name, "drawable");
	}

	public static String getString(String name) {
		return mContext.getString(getResID(name, "string"));
	}
}

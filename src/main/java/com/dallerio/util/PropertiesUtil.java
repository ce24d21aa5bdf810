/*
 * Loads key-value settings from a raw resource into one static Properties object and returns them
 * as strings or ints.
 */
package com.dallerio.util;

import android.content.Context;

import com.dallerio.jzUserPhone.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings file res/raw/realm_properties. init is called once by the application
 * before any screen or service reads a value.
 */
public class PropertiesUtil {

	private static Properties properties = new Properties();

	public static void init(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.realm_properties);
		try {
			// A read error is only logged, and whatever was read before it stays; calling init
			// again writes over keys already loaded.
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static int getIntegerProperty(String key, int defaultValue) {
		try {
			// A missing key gives null, and the resulting exception, like text that is not a
			// number, falls back to defaultValue; trim lets " 42 " give 42.
			return Integer.parseInt(getProperty(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}

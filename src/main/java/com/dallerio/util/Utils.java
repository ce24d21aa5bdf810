/*
 * Shows short toasts and converts hex text to bytes.
 */
package com.dallerio.util;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	/**
	 * 显示提示信息
	 */
	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 十六进制字符串转为字节数组, e.g. "0aff" gives {0x0a, (byte) 0xff}. null gives null.
	 */
	public static byte[] hex2byte(String hex) {
		if (hex == null) {
			return null;
		}
		// Two characters make one byte, so a final odd character is dropped; a pair that is not
		// hex throws NumberFormatException.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// parseInt gives 0 to 255, and the cast keeps the low 8 bits, so ff becomes -1.
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}

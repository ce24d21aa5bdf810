/*
 * Holds the selected pictures in a static map that all callers share, and decodes image files at a
 * reduced size for display.
 */
package com.dallerio.updatephoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dallerio.updatephoto.bean.ImageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已选图片的缓存：key为图片类型编码(codevalue)，value为该类型下选中的图片
 */
public class Bimp {

	public static Map<String, List<ImageItem>> mapList = new HashMap<String, List<ImageItem>>();

	/** 缩略图短边的最小边长 */
	private static final int MAX_SIZE = 256;

	/**
	 * 按路径解码图片，按2的倍数缩小，短边不小于MAX_SIZE；解码失败返回null
	 */
	public static Bitmap getBitmapByPath(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the bounds; for a file that cannot be decoded the sizes are
		// -1, the loop does not run, and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size while both halved sides stay at least MAX_SIZE. For 3000x2000,
		// halving to 1500x1000 and then 750x500 passes, but 375x250 would drop below 256, so the
		// sample is 4.
		while (options.outWidth / (sample * 2) >= MAX_SIZE && options.outHeight / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}

/*
 * Converts dimension resources back to sp.
 */
package com.dallerio.medicalrecords.component;

import android.content.Context;

/**
 * 资源工具
 */
public class ResourceUtils {

	/**
	 * 取XML里定义的尺寸原值(sp)，供setTextSize(float)使用
	 */
	public static float getXmlDef(Context context, int id) {
		// getDimension returns pixels, and dividing by scaledDensity gives sp again, e.g. 24 px at
		// scaledDensity 1.5 gives 16.
		return context.getResources().getDimension(id) / context.getResources().getDisplayMetrics().scaledDensity;
	}
}

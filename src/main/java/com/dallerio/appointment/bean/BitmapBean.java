package com.dallerio.appointment.bean;

import android.graphics.Bitmap;

/**
 *类名: BitmapBean.java
 *功能描述:新增主诉时选中的一张图片
 */
public class BitmapBean {

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}

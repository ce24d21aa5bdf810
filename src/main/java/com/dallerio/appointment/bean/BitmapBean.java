/*
 * Holds one photo picked on the add-complaint screen: the decoded bitmap used for display and the
 * local path that is uploaded on submit.
 */
package com.dallerio.appointment.bean;

import android.graphics.Bitmap;

/**
 *类名: BitmapBean.java
 *功能描述:新增主诉时选中的一张图片
 */
public class BitmapBean {

	private Bitmap bitmap;
	/** 本地图片路径，上传时用 */
	private String imagePath;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}

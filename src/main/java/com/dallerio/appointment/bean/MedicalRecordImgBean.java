package com.dallerio.appointment.bean;

import android.graphics.Bitmap;

/**
 *类名: MedicalRecordImgBean.java
 *功能描述:修改诊断时的一张图片，已上传的有id，新选的只有bitmap
 */
public class MedicalRecordImgBean {

	/** 服务器上的图片id，新选的图片为空 */
	private String id;
	private Bitmap bitmap;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}

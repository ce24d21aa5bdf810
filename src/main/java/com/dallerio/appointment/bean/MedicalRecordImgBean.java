/*
 * Holds one photo on the modify-complaint screen. An empty id marks a newly picked photo, which
 * submit uploads from imagePath. A bean with an id came from the server and has no bitmap or path.
 */
package com.dallerio.appointment.bean;

import android.graphics.Bitmap;

/**
 *类名: MedicalRecordImgBean.java
 *功能描述:修改诊断时的一张图片，已上传的有id，新选的有bitmap和本地路径
 */
public class MedicalRecordImgBean {

	/** 服务器上的图片id，新选的图片为空 */
	private String id;
	private Bitmap bitmap;
	/** 本地图片路径，上传时用 */
	private String imagePath;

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

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

}

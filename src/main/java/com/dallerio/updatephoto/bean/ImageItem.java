/*
 * Describes one picture in the upload flow: a local path or a decoded bitmap, a server id once the
 * picture is stored, a drawable resource, a type code and name, or a cell marked as the add
 * button.
 */
package com.dallerio.updatephoto.bean;

import android.graphics.Bitmap;

/**
 *类名: ImageItem.java
 *功能描述:一张图片
 */
public class ImageItem {

	private String imageId;
	private String imagePath;
	/**
	 * Holds a decoded Bitmap, so its pixels stay in memory as long as the item does.
	 */
	private Bitmap bitmap;
	/** 服务器上的图片id */
	private String smdId;
	/** 本地图片资源，0:无 */
	private int resId;
	/** 图片类型编码 */
	public String codevalue;
	private String codedisplayname;
	/** true:添加按钮，不是选中的图片 */
	public boolean isAddPhoto;

	public void setAddPhoto(boolean isAddPhoto) {
		this.isAddPhoto = isAddPhoto;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getSmdId() {
		return smdId;
	}

	public void setSmdId(String smdId) {
		this.smdId = smdId;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	/**
	 * codevalue is public and also has accessors; both change the same field.
	 */
	public String getCodevalue() {
		return codevalue;
	}

	public void setCodevalue(String codevalue) {
		this.codevalue = codevalue;
	}

	public void setCodedisplayname(String codedisplayname) {
		this.codedisplayname = codedisplayname;
	}

}

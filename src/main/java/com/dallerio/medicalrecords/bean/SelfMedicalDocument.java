/*
 * Carries one record picture, read through getPhotoPath as the stored text, unchanged.
 */
package com.dallerio.medicalrecords.bean;

/**
 *类名: SelfMedicalDocument.java
 *功能描述:病历图片
 */
public class SelfMedicalDocument {

	/** 图片（十六进制） */
	private String photoPath;

	public String getPhotoPath() {
		return photoPath;
	}

}

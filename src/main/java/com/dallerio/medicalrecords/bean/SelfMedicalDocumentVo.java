/*
 * Carries just the id of one record picture, read-only.
 */
package com.dallerio.medicalrecords.bean;

/**
 *类名: SelfMedicalDocumentVo.java
 *功能描述:病历图片
 */
public class SelfMedicalDocumentVo {

	private String id;

	public String getId() {
		return id;
	}

}

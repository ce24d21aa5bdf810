/*
 * Groups the saved pictures of one picture type: its code, its display name and the picture
 * entries under it, all read through getters only.
 */
package com.dallerio.medicalrecords.bean;

import java.util.List;

/**
 *类名: SMDListBean.java
 *功能描述:病历某一类型的图片
 */
public class SMDListBean {

	/** 类型编码 */
	private String codeValue;
	/** 类型名称 */
	private String codeName;
	private List<SelfMedicalDocumentVo> smdList;

	public String getCodeValue() {
		return codeValue;
	}

	public String getCodeName() {
		return codeName;
	}

	public List<SelfMedicalDocumentVo> getSmdList() {
		return smdList;
	}

}

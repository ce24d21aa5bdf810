/*
 * Read-only frequent-patient record exposing name, relationshipName, idNo, mobelPhone and sexName
 * through getters, all of them strings.
 */
package com.dallerio.commonpatient.bean;

/**
 *类名: CommonPatientBean.java
 *功能描述:常用就诊人
 */
public class CommonPatientBean {

	private String name;
	private String relationshipName;
	private String idNo;
	private String mobelPhone;
	private String sexName;

	public String getName() {
		return name;
	}

	public String getRelationshipName() {
		return relationshipName;
	}

	public String getIdNo() {
		return idNo;
	}

	public String getMobelPhone() {
		return mobelPhone;
	}

	public String getSexName() {
		return sexName;
	}

}

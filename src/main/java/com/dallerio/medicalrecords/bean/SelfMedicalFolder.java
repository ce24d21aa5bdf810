/*
 * Holds one user-kept medical record for display, editing and multi-select lists: hospital,
 * department, diagnosis, clinic date, a visit type code and a checked flag.
 * MedicalRecordAllInfo.toSelfMedicalFolder builds one from a list row, and Serializable lets it be
 * put into an Intent or Bundle.
 */
package com.dallerio.medicalrecords.bean;

import java.io.Serializable;

/**
 *类名: SelfMedicalFolder.java
 *功能描述:自己维护的病历
 */
public class SelfMedicalFolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String securityUserBaseinfoId;
	private String hospital;
	private String dept;
	private String diagnoseName;
	private String clinicDate;
	/** 0:门诊 1:住院 */
	private String type;
	/** 列表中是否选中 */
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * securityUserBaseinfoId can be set but has no getter in this class.
	 */
	public void setSecurityUserBaseinfoId(String securityUserBaseinfoId) {
		this.securityUserBaseinfoId = securityUserBaseinfoId;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getDiagnoseName() {
		return diagnoseName;
	}

	public void setDiagnoseName(String diagnoseName) {
		this.diagnoseName = diagnoseName;
	}

	public String getClinicDate() {
		return clinicDate;
	}

	public void setClinicDate(String clinicDate) {
		this.clinicDate = clinicDate;
	}

	public String getType() {
		return type;
	}

	/**
	 * Stored as given; nothing here checks that the value is 0 or 1.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * checked is list state, not record data, yet as a non-transient field it is serialized with
	 * the record.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}

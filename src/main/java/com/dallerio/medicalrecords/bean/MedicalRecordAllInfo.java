/*
 * Holds one row of the combined record list, where isSelf tells hospital visit records from
 * records the user keeps, and turns a user-kept row into the SelfMedicalFolder that the detail
 * screen works on.
 */
package com.dallerio.medicalrecords.bean;

/**
 *类名: MedicalRecordAllInfo.java
 *功能描述:全部病历列表项
 */
public class MedicalRecordAllInfo {

	/** 自己维护的病历的id */
	private String id;
	private String hspName;
	private String hspId;
	private String authorityId;
	private String department;
	private String diagnose;
	private String clinicDate;
	/** 门诊/住院 */
	private String type;
	/** 0:医院的就诊病历，其它:自己维护的病历 */
	private String isSelf;

	public String getHspName() {
		return hspName;
	}

	public void setHspName(String hspName) {
		this.hspName = hspName;
	}

	public String getHspId() {
		return hspId;
	}

	public void setHspId(String hspId) {
		this.hspId = hspId;
	}

	public String getAuthorityId() {
		return authorityId;
	}

	public void setAuthorityId(String authorityId) {
		this.authorityId = authorityId;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDiagnose() {
		return diagnose;
	}

	public void setDiagnose(String diagnose) {
		this.diagnose = diagnose;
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

	public void setType(String type) {
		this.type = type;
	}

	public String getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(String isSelf) {
		this.isSelf = isSelf;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 自己维护的病历转为详情页面用的SelfMedicalFolder
	 */
	public SelfMedicalFolder toSelfMedicalFolder() {
		// Copies id, date, department, hospital and diagnosis; hspId, authorityId and isSelf are
		// not carried over, and securityUserBaseinfoId and checked keep their defaults.
		SelfMedicalFolder smf = new SelfMedicalFolder();
		smf.setId(id);
		smf.setClinicDate(clinicDate);
		smf.setDept(department);
		smf.setHospital(hspName);
		smf.setDiagnoseName(diagnose);
		// type is free text here but a code in SelfMedicalFolder: only the exact text 住院 becomes
		// 1, and anything else, including null or 门诊, becomes 0.
		smf.setType("住院".equals(type) ? "1" : "0");
		return smf;
	}

}

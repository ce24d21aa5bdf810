/*
 * Read-only entry in the relatives-following list. It pairs the followed person's name and ID
 * number with the applicant's, and adds the relationship name, a validation flag and a record id.
 */
package com.dallerio.basic.bean;

/**
 *类名: RelativeListBean.java
 *功能描述:亲友关注列表项
 */
public class RelativeListBean {

	private String id;
	/** 0:已接受绑定 */
	private String validationFlag;
	/** 被关注人姓名 */
	private String name;
	/** 被关注人身份证号 */
	private String idNo;
	/** 关系 */
	private String relationName;
	/** 申请人姓名 */
	private String phoneName;
	/** 申请人身份证号 */
	private String phoneIdNo;

	public String getId() {
		return id;
	}

	public String getValidationFlag() {
		return validationFlag;
	}

	public String getName() {
		return name;
	}

	public String getIdNo() {
		return idNo;
	}

	public String getRelationName() {
		return relationName;
	}

	public String getPhoneName() {
		return phoneName;
	}

	public String getPhoneIdNo() {
		return phoneIdNo;
	}

}

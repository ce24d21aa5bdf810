/*
 * Mutable profile of the logged-in user, where every field is a string with a matching getter and
 * setter. It holds identity details (name, ID number, birthday), contact details (email, mobile),
 * a photo reference with its upload flag, and two separate identifiers.
 */
package com.dallerio.basic.bean.json;

/**
 *类名: UserInfo.java
 *功能描述:登录用户信息
 */
public class UserInfo {

	private String name;
	/**
	 * Sex is kept twice, as a dictionary id and as its display name. The setters do not link the
	 * two, so updating one leaves the other unchanged.
	 */
	private String commConfigSexId;
	private String commConfigSexName;
	private String idNo;
	private String email;
	private String mobileTel;
	private String birthday;
	private String photo;
	/** 1:已上传头像 */
	private String photoFlag;
	/**
	 * userId and securityUserBaseinfoId are independent fields, and nothing here derives one from
	 * the other.
	 */
	private String userId;
	private String securityUserBaseinfoId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommConfigSexId() {
		return commConfigSexId;
	}

	public void setCommConfigSexId(String commConfigSexId) {
		this.commConfigSexId = commConfigSexId;
	}

	public String getCommConfigSexName() {
		return commConfigSexName;
	}

	public void setCommConfigSexName(String commConfigSexName) {
		this.commConfigSexName = commConfigSexName;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileTel() {
		return mobileTel;
	}

	public void setMobileTel(String mobileTel) {
		this.mobileTel = mobileTel;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhotoFlag() {
		return photoFlag;
	}

	public void setPhotoFlag(String photoFlag) {
		this.photoFlag = photoFlag;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSecurityUserBaseinfoId() {
		return securityUserBaseinfoId;
	}

	public void setSecurityUserBaseinfoId(String securityUserBaseinfoId) {
		this.securityUserBaseinfoId = securityUserBaseinfoId;
	}

}

/*
 * Serializable hospital record with an id, a name and an authority id, read through getters.
 * HspAdapter shows the name as each row's text.
 */
package com.dallerio.basic.bean;

import java.io.Serializable;

/**
 *类名: HspBean.java
 *功能描述:医院信息
 */
public class HspBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 医院id */
	private String hspId;
	/** 医院名称 */
	private String hspName;
	/** 医院机构id */
	private String authorityId;

	public String getHspId() {
		return hspId;
	}

	public String getHspName() {
		return hspName;
	}

	public String getAuthorityId() {
		return authorityId;
	}

}

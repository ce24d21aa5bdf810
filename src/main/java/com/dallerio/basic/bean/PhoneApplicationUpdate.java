/*
 * Version-update details read through getters: the newest version, whether the update is optional
 * or forced, and where to download it.
 */
package com.dallerio.basic.bean;

/**
 *类名: PhoneApplicationUpdate.java
 *功能描述:版本更新信息
 */
public class PhoneApplicationUpdate {

	/** 最新版本号 */
	private String version;
	/** 1:提示更新 2:强制更新 */
	private String updateFlag;
	/** 下载地址 */
	private String updateUrl;

	public String getVersion() {
		return version;
	}

	public String getUpdateFlag() {
		return updateFlag;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

}

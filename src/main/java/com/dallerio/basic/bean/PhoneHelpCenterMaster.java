/*
 * Help-centre entry. HelpCenterAdapter lists its title, and the HTML body is read through
 * getPhoneHelpCenterConter.
 */
package com.dallerio.basic.bean;

/**
 *类名: PhoneHelpCenterMaster.java
 *功能描述:帮助中心条目
 */
public class PhoneHelpCenterMaster {

	/** 标题 */
	private String phoneHelpCenterTypeName;
	/** 内容（html） */
	private String phoneHelpCenterConter;

	public String getPhoneHelpCenterTypeName() {
		return phoneHelpCenterTypeName;
	}

	public String getPhoneHelpCenterConter() {
		return phoneHelpCenterConter;
	}

}

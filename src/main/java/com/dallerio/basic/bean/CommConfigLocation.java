/*
 * Mutable region dictionary entry holding an area code and its level flag, both plain strings set
 * and read through the accessors.
 */
package com.dallerio.basic.bean;

/**
 *类名: CommConfigLocation.java
 *功能描述:地区字典项（按城市名查出）
 */
public class CommConfigLocation {

	/** 地区编码 */
	private String itemCode;
	/** 地区级别标志 */
	private String levelFlag;

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getLevelFlag() {
		return levelFlag;
	}

	public void setLevelFlag(String levelFlag) {
		this.levelFlag = levelFlag;
	}

}

/*
 * Serializable relationship dictionary entry that pairs a code with its display name and exposes
 * both through getters only.
 */
package com.dallerio.basic.bean;

import java.io.Serializable;

/**
 *类名: CommConfigRelationship.java
 *功能描述:关系字典项
 */
public class CommConfigRelationship implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 关系编码 */
	private String itemCode;
	/** 关系名称 */
	private String itemName;

	public String getItemCode() {
		return itemCode;
	}

	public String getItemName() {
		return itemName;
	}

}

/*
 * Server reply envelope made of a status flag, a message and a payload. Data is typed Object, so
 * callers must check its type or convert it.
 */
package com.dallerio.basic.bean.json;

/**
 *类名: ReJson.java
 *功能描述:服务器返回的数据
 */
public class ReJson {

	/** 0:成功 */
	private String flag;
	/** 提示信息 */
	private String err;
	/** 返回数据：字符串、列表或对象 */
	private Object data;

	public String getFlag() {
		return flag;
	}

	public String getErr() {
		return err;
	}

	public Object getData() {
		return data;
	}

}

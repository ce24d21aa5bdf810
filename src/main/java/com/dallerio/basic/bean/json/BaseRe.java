/*
 * Empty Serializable base type with a fixed serialVersionUID of 1L.
 */
package com.dallerio.basic.bean.json;

import java.io.Serializable;

/**
 *类名: BaseRe.java
 *功能描述:json数据实体的基类
 */
public class BaseRe implements Serializable {

	private static final long serialVersionUID = 1L;

}

/*
 * Carries one department name, read-only; it is Serializable with serialVersionUID pinned at 1.
 */
package com.dallerio.medicalrecords.bean;

import java.io.Serializable;

/**
 *类名: HspDeptBaseinfo.java
 *功能描述:科室信息
 */
public class HspDeptBaseinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 科室名称 */
	private String deptName;

	public String getDeptName() {
		return deptName;
	}

}

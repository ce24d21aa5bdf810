/*
 * Pairs one top-level department name with the departments under it; both are read through
 * getters, and nothing shown here sets them.
 */
package com.dallerio.medicalrecords.bean;

import java.util.List;

/**
 *类名: DeptListBean.java
 *功能描述:大科室及其下属小科室
 */
public class DeptListBean {

	/** 大科室名称 */
	private String deptName;
	private List<HspDeptBaseinfo> smallDepts;

	public String getDeptName() {
		return deptName;
	}

	public List<HspDeptBaseinfo> getSmallDepts() {
		return smallDepts;
	}

}

/*
 * One row of the first-level menu with four slots, told apart by the suffixes none, 1, 2 and 3 on
 * each field. Each slot has a name, an image resource id and an expanded flag, and only the flags
 * have setters.
 */
package com.dallerio.basic.bean;

/**
 *类名: FirstMenuBean.java
 *功能描述:一级菜单行，每行四个菜单
 */
public class FirstMenuBean {

	private String menuName;
	private String menuName1;
	private String menuName2;
	private String menuName3;
	private int imageId;
	private int imageId1;
	private int imageId2;
	private int imageId3;
	private boolean expand;
	private boolean expand1;
	private boolean expand2;
	private boolean expand3;

	/**
	 * 收起本行全部菜单
	 */
	public void setExpandableAll() {
		expand = false;
		expand1 = false;
		expand2 = false;
		expand3 = false;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getMenuName1() {
		return menuName1;
	}

	public String getMenuName2() {
		return menuName2;
	}

	public String getMenuName3() {
		return menuName3;
	}

	public int getImageId() {
		return imageId;
	}

	public int getImageId1() {
		return imageId1;
	}

	public int getImageId2() {
		return imageId2;
	}

	public int getImageId3() {
		return imageId3;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public boolean isExpand1() {
		return expand1;
	}

	public void setExpand1(boolean expand1) {
		this.expand1 = expand1;
	}

	public boolean isExpand2() {
		return expand2;
	}

	public void setExpand2(boolean expand2) {
		this.expand2 = expand2;
	}

	public boolean isExpand3() {
		return expand3;
	}

	public void setExpand3(boolean expand3) {
		this.expand3 = expand3;
	}

}

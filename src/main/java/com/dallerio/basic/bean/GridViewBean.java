/*
 * Second-level menu item pairing an activity name with the description it displays. Both values
 * are written only through setters.
 */
package com.dallerio.basic.bean;

/**
 *类名: GridViewBean.java
 *功能描述:二级菜单项
 */
public class GridViewBean {

	private String activityName;
	private String describe;

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	/** The text the child grid shows. */
	@Override
	public String toString() {
		// Returns null until setDescribe has been called.
		return describe;
	}

}

/*
 * Read-only home-menu item. It carries the same display and navigation fields as MenuDictDetail
 * (id, name, icon path, target activity, web address and login flag) but none of its hierarchy
 * fields.
 */
package com.dallerio.basic.bean.json;

/**
 *类名: MenuHomeDetail.java
 *功能描述:首页菜单项
 */
public class MenuHomeDetail {

	private String menuId;
	/** 菜单名称 */
	private String menuDetail;
	/** 图标路径 */
	private String menuIcon;
	/** 打开的Activity类名 */
	private String menuTarget;
	/** 网页地址 */
	private String menuUrl;
	/** 1:需要登录 */
	private String loginFlag;

	public String getMenuId() {
		return menuId;
	}

	public String getMenuDetail() {
		return menuDetail;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public String getMenuTarget() {
		return menuTarget;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public String getLoginFlag() {
		return loginFlag;
	}

}

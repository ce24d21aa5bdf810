/*
 * Menu dictionary entry as used by DictGridViewAdapter, which reads the name and the icon path.
 * The target activity, web address and login flag can be both read and written. menuId,
 * endLevelFlag, menuLevel and parentId can only be written.
 */
package com.dallerio.basic.bean.json;

/**
 *类名: MenuDictDetail.java
 *功能描述:菜单字典项
 */
public class MenuDictDetail {

	private String menuId;
	/** 菜单名称 */
	private String menuDetail;
	/** 图标路径 */
	private String menuIcon;
	/** 打开的Activity类名 */
	private String menuTarget;
	/** 网页地址 */
	private String menuUrl;
	/**
	 * A boxed Long, so it stays null when never set instead of defaulting to zero.
	 */
	private Long endLevelFlag;
	private String menuLevel;
	private String parentId;
	/** 1:需要登录 */
	private String loginFlag;

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuDetail() {
		return menuDetail;
	}

	public void setMenuDetail(String menuDetail) {
		this.menuDetail = menuDetail;
	}

	public String getMenuIcon() {
		return menuIcon;
	}

	public void setMenuIcon(String menuIcon) {
		this.menuIcon = menuIcon;
	}

	public String getMenuTarget() {
		return menuTarget;
	}

	public void setMenuTarget(String menuTarget) {
		this.menuTarget = menuTarget;
	}

	public String getMenuUrl() {
		return menuUrl;
	}

	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}

	public void setEndLevelFlag(Long endLevelFlag) {
		this.endLevelFlag = endLevelFlag;
	}

	public void setMenuLevel(String menuLevel) {
		this.menuLevel = menuLevel;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getLoginFlag() {
		return loginFlag;
	}

	public void setLoginFlag(String loginFlag) {
		this.loginFlag = loginFlag;
	}

}

/*
 * Wrapper holding the list of home-menu items. getHomeMenu returns null if the list was never
 * filled.
 */
package com.dallerio.basic.bean.json;

import java.util.List;

/**
 *类名: MenuHome.java
 *功能描述:首页菜单
 */
public class MenuHome {

	private List<MenuHomeDetail> homeMenu;

	public List<MenuHomeDetail> getHomeMenu() {
		return homeMenu;
	}

}

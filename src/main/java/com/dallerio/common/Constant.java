/*
 * Both values are read once, when the class is first loaded. HTTP_SERVER is the very same string
 * as SERVER_ROOT.
 */
package com.dallerio.common;

import com.dallerio.util.PropertiesUtil;

/**
 * Server settings, taken from realm_properties. The JSON *.do calls and the pages, images and
 * uploads all live under the same server root.
 */
public class Constant {

	public static final String SERVER_ROOT = PropertiesUtil.getProperty("SERVER_ROOT");

	public static final String HTTP_SERVER = SERVER_ROOT;

	public static final String tenantId = PropertiesUtil.getProperty("TENANT_ID");
}

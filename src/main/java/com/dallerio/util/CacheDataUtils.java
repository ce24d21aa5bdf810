/*
 * Keeps one process-wide map of cached strings plus the current user id; callers build the keys
 * and read or write the map themselves.
 */
package com.dallerio.util;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of response bodies for HttpGetDataTask, keyed by url followed by userId.
 */
public class CacheDataUtils {

	private static CacheDataUtils instance;

	private Map<String, String> cacheMap = new HashMap<String, String>();

	private String userId;

	/**
	 * synchronized makes the lazy creation happen once even when several threads ask at the same
	 * time.
	 */
	public static synchronized CacheDataUtils getInstance() {
		if (instance == null) {
			instance = new CacheDataUtils();
		}
		return instance;
	}

	/**
	 * Returns the live map, not a copy, so changes made through it change the cache.
	 */
	public Map<String, String> getCacheMap() {
		return cacheMap;
	}

	/**
	 * put replaces any earlier value stored under the same key.
	 */
	public void setCacheMap(String key, String value) {
		cacheMap.put(key, value);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

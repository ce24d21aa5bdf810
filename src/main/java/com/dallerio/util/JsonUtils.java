/*
 * Wraps one shared Gson instance for converting objects to and from JSON.
 */
package com.dallerio.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * JSON through Gson. Whole numbers inside Object or Map values come back as Long, others as
 * Double.
 */
public class JsonUtils {

	/**
	 * Gson instances are thread-safe, so one static instance serves all callers.
	 */
	private static Gson gson = new GsonBuilder()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	/**
	 * Returns null for an empty or unparsable string.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			// A JSON text holding just null also gives null, so the caller cannot tell it apart
			// from bad or empty input.
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}

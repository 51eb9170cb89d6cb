/*
 * Hands out one shared Gson instance, created when the class loads.
 */
package com.zalnolix.common.utils;

import com.google.gson.Gson;

public class GsonUtils {
	
	private static Gson gson = new Gson();
	
	public static Gson getGson() {
		return gson;
	}
}

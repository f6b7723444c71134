/*
 * Parses a JSON string into the given class with one shared Gson; callers cast the result.
 */
package com.belvirix.component.weather.util;

import com.google.gson.Gson;

public class WeatherJsonParser {
	private static final Gson gson = new Gson();

	public static Object getObjectFromJson(String jsonStr, Class<?> clazz) {
		return gson.fromJson(jsonStr, clazz);
	}
}

package com.belvirix.component.weather.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The weather service's request for an area: its id, the kind of data ("forecast_v") and the time of asking.
 */
public class WeatherUrlUtils {

	private static final String WEATHER_URL = "http://weather.service.example/data/";

	public static String getRequestUrl(String areaId, String type) {
		String date = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).format(new Date());
		return WEATHER_URL + "?areaid=" + areaId + "&type=" + type + "&date=" + date;
	}
}

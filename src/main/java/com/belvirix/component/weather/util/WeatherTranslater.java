/*
 * Turns a parsed ChinaWeather into a Weather. City name, code and update time are copied, then
 * three BaseWeatherData days are built, each with start and end weather text from a two-digit code
 * table and an icon bitmap loaded from assets. The code table is a static map filled only when
 * getInstance first creates the instance. An object made with new before that call finds the map
 * empty and leaves the weather text null. The device clock at each icon load picks the day or
 * night icon folder.
 */
package com.belvirix.component.weather.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvirix.component.weather.entity.BaseWeatherData;
import com.belvirix.component.weather.entity.ChinaWeather;
import com.belvirix.component.weather.entity.Weather;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeatherTranslater {

	/**
	 * Descriptions for the codes put in initWeatherMap: 00 to 31, 53 and 99. No other code has an
	 * entry.
	 */
	private static final String WEATHER_0 = "晴";
	private static final String WEATHER_1 = "多云";
	private static final String WEATHER_2 = "阴";
	private static final String WEATHER_3 = "阵雨";
	private static final String WEATHER_4 = "雷阵雨";
	private static final String WEATHER_5 = "雷阵雨伴有冰雹";
	private static final String WEATHER_6 = "雨夹雪";
	private static final String WEATHER_7 = "小雨";
	private static final String WEATHER_8 = "中雨";
	private static final String WEATHER_9 = "大雨";
	private static final String WEATHER_10 = "暴雨";
	private static final String WEATHER_11 = "大暴雨";
	private static final String WEATHER_12 = "特大暴雨";
	private static final String WEATHER_13 = "阵雪";
	private static final String WEATHER_14 = "小雪";
	private static final String WEATHER_15 = "中雪";
	private static final String WEATHER_16 = "大雪";
	private static final String WEATHER_17 = "暴雪";
	private static final String WEATHER_18 = "雾";
	private static final String WEATHER_19 = "冻雨";
	private static final String WEATHER_20 = "沙尘暴";
	private static final String WEATHER_21 = "小到中雨";
	private static final String WEATHER_22 = "中到大雨";
	private static final String WEATHER_23 = "大到暴雨";
	private static final String WEATHER_24 = "暴雨到大暴雨";
	private static final String WEATHER_25 = "大暴雨到特大暴雨";
	private static final String WEATHER_26 = "小到中雪";
	private static final String WEATHER_27 = "中到大雪";
	private static final String WEATHER_28 = "大到暴雪";
	private static final String WEATHER_29 = "浮尘";
	private static final String WEATHER_30 = "扬沙";
	private static final String WEATHER_31 = "强沙尘暴";
	private static final String WEATHER_53 = "霾";
	private static final String WEATHER_99 = "无";
	/**
	 * Icon paths take the form weather_icon/day/<code>.png or weather_icon/night/<code>.png.
	 */
	private static final String Weather_Assets_Dir = "weather_icon/";

	/**
	 * Shared by all instances; insertion order is kept by LinkedHashMap.
	 */
	private static Map<String, String> weatherMap = new LinkedHashMap<String, String>();
	private static WeatherTranslater instance = null;

	/**
	 * Lazy singleton: the map is filled in the same branch that creates the instance, so this path
	 * fills it once.
	 */
	public static WeatherTranslater getInstance() {
		if (instance == null) {
			instance = new WeatherTranslater();
			initWeatherMap();
		}
		return instance;
	}
	
	public Weather getWeather(Context context, ChinaWeather chinaWeather) {
		Weather weather = new Weather();

		// Reads getC5 for the city name, getC1 for the code and getF0 for the update time.
		weather.setCityName(chinaWeather.getC().getC5());
		weather.setCityCode(chinaWeather.getC().getC1());
		weather.setUpdateTime(chinaWeather.getF().getF0());
		
		List<BaseWeatherData> futureWeathers = new ArrayList<BaseWeatherData>();
		// Exactly three entries are read, so the list from getF1 must hold at least three.
		for (int i = 0; i < 3; i++) {
			BaseWeatherData data = new BaseWeatherData();
			
			String fwCode = chinaWeather.getF().getF1().get(i).getFa();
			// For a code missing from the table, get returns null, but the icon load below still
			// tries the file named by the raw code. Example: "01" at 10:00 gives 多云 and
			// weather_icon/day/01.png.
			data.setFromWeather(weatherMap.get(fwCode));
			data.setFromWIcon(getWeatherIcon(context, fwCode));
			
			String twCode = chinaWeather.getF().getF1().get(i).getFb();
			data.setToWeather(weatherMap.get(twCode));
			data.setToWIcon(getWeatherIcon(context, twCode));
			
			// getFc becomes the high temperature and getFd the low; both stay strings.
			String hTemp = chinaWeather.getF().getF1().get(i).getFc();
			data.setHighTemprature(hTemp);
			
			String lTemp = chinaWeather.getF().getF1().get(i).getFd();
			data.setLowTemprature(lTemp);
			
			futureWeathers.add(data);
		}
		
		weather.setFutureWeathers(futureWeathers);

		return weather;

	}

	/**
	 * Keys are two-character, zero-padded strings, so "1" would not match "01".
	 */
	private static void initWeatherMap() {
		weatherMap.put("00", WEATHER_0);
		weatherMap.put("01", WEATHER_1);
		weatherMap.put("02", WEATHER_2);
		weatherMap.put("03", WEATHER_3);
		weatherMap.put("04", WEATHER_4);
		weatherMap.put("05", WEATHER_5);
		weatherMap.put("06", WEATHER_6);
		weatherMap.put("07", WEATHER_7);
		weatherMap.put("08", WEATHER_8);
		weatherMap.put("09", WEATHER_9);
		weatherMap.put("10", WEATHER_10);
		weatherMap.put("11", WEATHER_11);
		weatherMap.put("12", WEATHER_12);
		weatherMap.put("13", WEATHER_13);
		weatherMap.put("14", WEATHER_14);
		weatherMap.put("15", WEATHER_15);
		weatherMap.put("16", WEATHER_16);
		weatherMap.put("17", WEATHER_17);
		weatherMap.put("18", WEATHER_18);
		weatherMap.put("19", WEATHER_19);
		weatherMap.put("20", WEATHER_20);
		weatherMap.put("21", WEATHER_21);
		weatherMap.put("22", WEATHER_22);
		weatherMap.put("23", WEATHER_23);
		weatherMap.put("24", WEATHER_24);
		weatherMap.put("25", WEATHER_25);
		weatherMap.put("26", WEATHER_26);
		weatherMap.put("27", WEATHER_27);
		weatherMap.put("28", WEATHER_28);
		weatherMap.put("29", WEATHER_29);
		weatherMap.put("30", WEATHER_30);
		weatherMap.put("31", WEATHER_31);
		weatherMap.put("53", WEATHER_53);
		weatherMap.put("99", WEATHER_99);
	}

	private Bitmap getWeatherIcon(Context context, String weatherCode) {
		String fileName;
		// The clock is read again for every icon, not once per forecast.
		if (isNight()) {
			fileName = Weather_Assets_Dir + "night/" + weatherCode +".png";
		} else {
			fileName = Weather_Assets_Dir + "day/" + weatherCode + ".png";
		}
		return getImageFromAssetsFile(context, fileName);
	}

	private boolean isNight() {
		Calendar now = Calendar.getInstance();
		int nowHour = now.get(Calendar.HOUR_OF_DAY);

		// HOUR_OF_DAY in the default time zone: hours 0–6 and 18–23 count as night. Example: 06:59
		// is hour 6, night; 07:00 is day; 17:59 is day; 18:00 is night.
		if (nowHour <= 6 || nowHour >= 18) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns null when the asset cannot be opened; the IOException is only printed.
	 */
	private Bitmap getImageFromAssetsFile(Context context, String fileName) {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			// decodeStream returns null when the bytes cannot be decoded as an image.
			image = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;

	}
	
}

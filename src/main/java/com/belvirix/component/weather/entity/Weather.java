package com.belvirix.component.weather.entity;

import java.util.List;

/**
 * A city's forecast as the home tab shows it: one BaseWeatherData per day, today first.
 */
public class Weather {
	private String cityName;
	private String cityCode;
	private String updateTime;
	private List<BaseWeatherData> futureWeathers;

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<BaseWeatherData> getFutureWeathers() {
		return futureWeathers;
	}

	public void setFutureWeathers(List<BaseWeatherData> futureWeathers) {
		this.futureWeathers = futureWeathers;
	}
}

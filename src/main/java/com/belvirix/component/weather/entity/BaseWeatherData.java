/*
 * Holder for one forecast day, filled by WeatherTranslater: start and end weather text with an
 * icon for each, plus high and low temperatures.
 */
package com.belvirix.component.weather.entity;

import android.graphics.Bitmap;

public class BaseWeatherData {
	/**
	 * Null when WeatherTranslater could not open or decode the icon asset.
	 */
	private Bitmap fromWIcon;
	private Bitmap toWIcon;
	/**
	 * Null when the weather code has no entry in WeatherTranslater's code table.
	 */
	private String fromWeather;
	private String toWeather;
	/**
	 * Kept as the received text, with no numeric parsing.
	 */
	private String highTemprature;
	private String lowTemprature;

	public Bitmap getFromWIcon() {
		return fromWIcon;
	}

	public void setFromWIcon(Bitmap fromWIcon) {
		this.fromWIcon = fromWIcon;
	}

	public Bitmap getToWIcon() {
		return toWIcon;
	}

	public void setToWIcon(Bitmap toWIcon) {
		this.toWIcon = toWIcon;
	}

	public String getFromWeather() {
		return fromWeather;
	}

	public void setFromWeather(String fromWeather) {
		this.fromWeather = fromWeather;
	}

	public String getToWeather() {
		return toWeather;
	}

	public void setToWeather(String toWeather) {
		this.toWeather = toWeather;
	}

	public String getHighTemprature() {
		return highTemprature;
	}

	public void setHighTemprature(String highTemprature) {
		this.highTemprature = highTemprature;
	}

	public String getLowTemprature() {
		return lowTemprature;
	}

	public void setLowTemprature(String lowTemprature) {
		this.lowTemprature = lowTemprature;
	}
}

/*
 * Root holder of two nested parts, which WeatherTranslater reads to build a Weather.
 */
package com.belvirix.component.weather.entity;

public class ChinaWeather {

	private C c;
	private F f;

	public C getC() {
		return c;
	}

	public void setC(C c) {
		this.c = c;
	}

	public F getF() {
		return f;
	}

	public void setF(F f) {
		this.f = f;
	}

}

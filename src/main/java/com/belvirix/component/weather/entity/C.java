package com.belvirix.component.weather.entity;

/**
 * The city block of the forecast answer: c1 the area id, c5 the city's name.
 */
public class C {
	private String c1;
	private String c5;

	public String getC1() {
		return c1;
	}

	public String getC5() {
		return c5;
	}
}

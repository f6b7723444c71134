package com.belvirix.component.weather.entity;

/**
 * One forecast day: fa/fb the day's and the night's weather codes, fc/fd the high and low temperatures.
 */
public class F1 {
	private String fa;
	private String fb;
	private String fc;
	private String fd;

	public String getFa() {
		return fa;
	}

	public String getFb() {
		return fb;
	}

	public String getFc() {
		return fc;
	}

	public String getFd() {
		return fd;
	}
}

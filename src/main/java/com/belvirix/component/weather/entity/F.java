package com.belvirix.component.weather.entity;

import java.util.List;

/**
 * The forecast block of the answer: f0 the publishing time, f1 the days, today first.
 */
public class F {
	private String f0;
	private List<F1> f1;

	public String getF0() {
		return f0;
	}

	public List<F1> getF1() {
		return f1;
	}
}

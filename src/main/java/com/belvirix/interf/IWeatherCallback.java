/*
 * Declares one callback through which a Weather object is handed to implementers.
 */
package com.belvirix.interf;

import com.belvirix.component.weather.entity.Weather;

public interface IWeatherCallback {

	public void onWeatherUpdate(Weather weather);
}

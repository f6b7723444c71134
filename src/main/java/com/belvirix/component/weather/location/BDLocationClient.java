/*
 * Wraps Baidu's LocationClient set for high-accuracy fixes with addresses, and forwards each fix
 * that names a city to one listener. Callers set the listener, call startLocation, may call
 * requestLocation for another fix, and call stopLocation to end.
 */
package com.belvirix.component.weather.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Finds the phone's city for the weather, through Baidu's location client with addresses on.
 */
public class BDLocationClient {

	public interface OnLocationUpdateListener {
		void OnUpdateLocation(BDLocation location);
	}

	private final LocationClient locationClient;

	/**
	 * Read on each callback, so a listener set after startLocation still receives later fixes.
	 */
	private OnLocationUpdateListener listener;

	public BDLocationClient(Context context) {
		locationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Fixes without a city, or arriving while no listener is set, are dropped
				// silently.
				if (location != null && location.getCity() != null && listener != null) {
					listener.OnUpdateLocation(location);
				}
			}
		});
	}

	public void setOnLocationUpdateListener(OnLocationUpdateListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		locationClient.start();
	}

	public void requestLocation() {
		locationClient.requestLocation();
	}

	public void stopLocation() {
		locationClient.stop();
	}
}

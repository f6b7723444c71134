package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for Baidu LocSDK's LocationClient (the vendor SDK is not to be had). Once started, it reports
 * the place named in the file given by the system property "baidu.location.file" (default
 * stubs/location.properties: city, addr, latitude, longitude) to its listeners on the main thread.
 */
public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    private LocationClientOption option = new LocationClientOption();

    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    /**
     * Asks for one more fix.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = readLocation(option.isNeedAddress());
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
        return 0;
    }

    private static BDLocation readLocation(boolean withAddress) {
        Properties p = new Properties();
        try {
            Reader in = new InputStreamReader(
                    new FileInputStream(System.getProperty("baidu.location.file", "stubs/location.properties")), "UTF-8");
            p.load(in);
            in.close();
        } catch (Exception e) {
            return new BDLocation(0, 0, null, null);
        }
        return new BDLocation(Double.parseDouble(p.getProperty("latitude", "0")),
                Double.parseDouble(p.getProperty("longitude", "0")),
                withAddress ? p.getProperty("city") : null, withAddress ? p.getProperty("addr") : null);
    }
}

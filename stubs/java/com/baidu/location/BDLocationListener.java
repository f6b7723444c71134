package com.baidu.location;

/**
 * Stand-in for Baidu LocSDK's listener: hears each location fix.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}

package com.baidu.location;

/**
 * Stand-in for Baidu LocSDK's request options; the stand-in client always reports its one place.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private String addrType;

    private boolean isNeedAddress;

    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public boolean isNeedAddress() {
        return isNeedAddress || "all".equals(addrType);
    }
}

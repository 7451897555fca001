package com.amap.api.location;

/**
 * Stand-in for AMap's location options (the AMap location SDK no registry serves). The stand-in
 * client always answers once with the device's last known location, so the options change nothing.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        return this;
    }

    public void setLocationCacheEnable(boolean locationCacheEnable) {
    }
}

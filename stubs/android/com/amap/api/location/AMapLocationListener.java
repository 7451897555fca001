package com.amap.api.location;

/**
 * Stand-in for AMap's location listener (the AMap location SDK no registry serves).
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}

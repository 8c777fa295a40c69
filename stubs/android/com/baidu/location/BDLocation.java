/*
 * Stand-in for the Baidu location SDK, which no registry serves: only the members the app calls.
 * Fixes come from Android's own LocationManager (the last known fix of a provider).
 */
package com.baidu.location;

public class BDLocation {

    private final double mLatitude;
    private final double mLongitude;

    public BDLocation(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}

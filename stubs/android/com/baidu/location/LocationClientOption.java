/*
 * Stand-in for the Baidu location SDK, which no registry serves: only the members the app calls.
 * Fixes come from Android's own LocationManager (the last known fix of a provider).
 */
package com.baidu.location;

public class LocationClientOption {

    boolean mOpenGps;
    String mCoorType;
    int mScanSpan;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /**
     * Stored but never applied here; the Baidu SDK converts fixes into this coordinate type.
     */
    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /**
     * Milliseconds between fixes; below 1000 a single fix is given.
     */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}

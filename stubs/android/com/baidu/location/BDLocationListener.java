/*
 * Stand-in for the Baidu location SDK, which no registry serves: only the members the app calls.
 * Fixes come from Android's own LocationManager (the last known fix of a provider).
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}

/*
 * Stand-in for the Baidu search SDK, which no registry serves: only the members the app calls.
 * Reverse geocoding hands on to android.location.Geocoder.
 */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {

    public static final int MK_GEOCODE = 0;
    public static final int MK_REVERSEGEOCODE = 1;

    public int type;
    public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
    public GeoPoint geoPt;
}

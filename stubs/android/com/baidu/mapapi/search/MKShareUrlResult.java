/*
 * Stand-in for the Baidu search SDK, which no registry serves: only the members the app calls.
 * Reverse geocoding hands on to android.location.Geocoder.
 */
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}

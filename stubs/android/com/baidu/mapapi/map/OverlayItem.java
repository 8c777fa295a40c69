/*
 * Stand-in for the Baidu map SDK (a map renderer that no registry serves): only the members the
 * app calls. It draws no map; it keeps the state the app gives it.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {

    private final GeoPoint mPoint;
    private Drawable mMarker;

    /**
     * The title and snippet are dropped, unlike the Baidu item, which keeps them.
     */
    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }
}

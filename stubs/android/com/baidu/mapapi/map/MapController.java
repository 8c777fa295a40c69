/*
 * Stand-in for the Baidu map SDK (a map renderer that no registry serves): only the members the
 * app calls. It draws no map; it keeps the state the app gives it.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    int mZoom;
    boolean mClickEnabled;
    GeoPoint mCenter;

    public void setZoom(int zoom) {
        mZoom = zoom;
    }

    public void enableClick(boolean enabled) {
        mClickEnabled = enabled;
    }

    /**
     * Only stored here; the Baidu controller moves the shown map.
     */
    public void animateTo(GeoPoint point) {
        mCenter = point;
    }
}

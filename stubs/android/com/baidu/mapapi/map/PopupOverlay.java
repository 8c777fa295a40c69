/*
 * Stand-in for the Baidu map SDK (a map renderer that no registry serves): only the members the
 * app calls. It draws no map; it keeps the state the app gives it.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

    private final PopupClickListener mListener;
    private GeoPoint mPoint;

    public PopupOverlay(MapView mapView, PopupClickListener listener) {
        mListener = listener;
    }

    /**
     * Ignores bitmap and yOffset; the SDK shows this popup.
     */
    public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
        mPoint = point;
    }
}

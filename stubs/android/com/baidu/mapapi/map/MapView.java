/*
 * Stand-in for the Baidu map SDK (a map renderer that no registry serves): only the members the
 * app calls. It draws no map; it keeps the state the app gives it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private final MapController mController = new MapController();
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return mController;
    }

    /**
     * These controls and the lifecycle calls below are empty; the Baidu MapView shows the controls
     * and pauses, resumes and saves its rendering.
     */
    public void setBuiltInZoomControls(boolean on) {
    }

    public void showScaleControl(boolean show) {
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public void refresh() {
        invalidate();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        mOverlays.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}

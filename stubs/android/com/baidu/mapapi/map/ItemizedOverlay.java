/*
 * Stand-in for the Baidu map SDK (a map renderer that no registry serves): only the members the
 * app calls. It draws no map; it keeps the state the app gives it.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final List<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable marker, MapView mapView) {
    }

    public void addItem(Item item) {
        mItems.add(item);
    }

    public Item getItem(int index) {
        return mItems.get(index);
    }

    /**
     * Called when the item at index is tapped; true when the tap is handled.
     */
    protected boolean onTap(int index) {
        return false;
    }
}

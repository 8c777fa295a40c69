/*
 * Stand-in for the Baidu map SDK (a map renderer that no registry serves): only the members the
 * app calls. It draws no map; it keeps the state the app gives it.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private final Context mContext;

    public BMapManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Takes any key: there is no licence service behind the stand-in.
     */
    public boolean init(String key, MKGeneralListener listener) {
        return true;
    }
}

/*
 * Keeps one instance bound to the application context. It answers screen size, density and
 * dip-to-pixel questions from that context's DisplayMetrics, and sets fixed layout sizes on views.
 * Metrics are read on every call rather than cached, so the values follow the current
 * configuration.
 */
package com.zalmeto.crm.comm.manager;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕适配管理类: 屏幕尺寸, dip 换算, 调整 View 大小
 */
public class ScreenAdjustManager {

    private static ScreenAdjustManager mScreenAdjustManager;

    private final Context mContext;

    private ScreenAdjustManager(Context context) {
        mContext = context;
    }

    public static synchronized ScreenAdjustManager getInstance(Context context) {
        // Falls back to the given context when it has no application context; the instance is
        // rebuilt whenever the resolved context differs from the cached one.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (mScreenAdjustManager == null || mScreenAdjustManager.mContext != appContext) {
            mScreenAdjustManager = new ScreenAdjustManager(appContext);
        }
        return mScreenAdjustManager;
    }

    private DisplayMetrics getDisplayMetrics() {
        return mContext.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public float getScreenDensity() {
        return getDisplayMetrics().density;
    }

    public int dip2px(float dipValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; e.g. 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dipValue * getScreenDensity() + 0.5f);
    }

    /**
     * 设置 View 的宽高, 没有 LayoutParams 时新建
     */
    public void resize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A plain ViewGroup.LayoutParams carries only a width and a height.
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Called even when the existing object was modified in place, so that the view requests a
        // new layout.
        view.setLayoutParams(params);
    }

    public void resize(int width, int height, View... views) {
        for (View view : views) {
            resize(view, width, height);
        }
    }

    /**
     * 设置宽高并保留原有的 padding
     */
    public void resizeKeepPadding(View view, int width, int height) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        resize(view, width, height);
        // The padding values are read before resize and written back afterwards.
        view.setPadding(left, top, right, bottom);
    }
}

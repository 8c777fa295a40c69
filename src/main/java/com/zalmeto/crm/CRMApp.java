/*
 * Application entry point that sets up shared services in onCreate: the image loader, location,
 * the map engine, file logging with the crash handler, push and analytics. It also holds the login
 * session id, read through hasLogined and the session getters. It exposes itself through a static
 * getInstance that is set at the start of onCreate.
 */
package com.zalmeto.crm;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.zalmeto.crm.map.LocationManager;
import com.zalmeto.crm.tools.Logger;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

public class CRMApp extends Application {

    /**
     * Empty until a login sets it, so hasLogined starts out false.
     */
    private String mLoginSessionId = "";

    private BMapManager mBMapManager = null;

    public static CRMApp getInstance() {
        return mAppInstance;
    }

    private static CRMApp mAppInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls, so anything they reach through getInstance sees this object.
        mAppInstance = this;

        initImageLoader();

        LocationManager.init(this).startLocate();
        initEngineManager(this);
        initLogConfig();
        initJpush();
        initUMeng();
    }

    private void initUMeng() {
        // Debug mode follows BuildConfig.DEBUG, which is false.
        MobclickAgent.setDebugMode(BuildConfig.DEBUG);
    }

    private void initJpush() {
        JPushInterface.setDebugMode(BuildConfig.DEBUG);
        JPushInterface.init(CRMApp.this);
    }

    private void initLogConfig() {
        final LogConfigurator logConfigurator = new LogConfigurator();
        // The log file sits at the root of external storage, and the root level is DEBUG.
        logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "crm_crash_log.log");
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.configure();

        CrashHandler.getInstance();
        // Both lines use the same CrashHandler instance, which then receives this context.
        CrashHandler.getInstance().setContext(this);
    }

    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // The memory cache is an LRU of 2 * 1024 * 1024 = 2,097,152 bytes; the disk cache is 50 MB
        // and capped at 100 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100).build();
        ImageLoader.getInstance().init(config);
    }

    public void setLoginSessionId(String loginSessionId) {
        mLoginSessionId = loginSessionId;
    }

    public String getLoginSessionId() {
        return mLoginSessionId;
    }

    public boolean hasLogined() {
        return !TextUtils.isEmpty(mLoginSessionId);
    }

    /**
     * 百度地图相关
     */
    public void initEngineManager(Context context) {
        // An existing BMapManager is reused; a failed init is only logged, and the manager stays
        // in place.
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }

        if (!mBMapManager.init("YOUR_BAIDU_MAP_API_KEY", new MyGeneralListener())) {
            Logger.i(this, "BMapManager  初始化错误!");
        }
    }

    public BMapManager getBMapManager() {
        return mBMapManager;
    }

    // 常用事件监听，用来处理通常的网络错误，授权验证错误等
    static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            // A message is logged for codes 2 and 3 only; other codes are ignored.
            if (iError == 2) {
                Logger.i(this, "您的网络出错啦！");
            } else if (iError == 3) {
                Logger.i(this, "输入正确的检索条件！");
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            // Only code 300 is logged; every other code passes silently.
            if (iError == 300) {
                // 授权Key错误：
                Logger.i(this, "请在AppConfig.java文件输入正确的授权Key！");
            }
        }
    }
}

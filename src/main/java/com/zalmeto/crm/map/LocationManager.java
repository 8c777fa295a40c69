/*
 * Process-wide holder for the device location from the Baidu location client. init builds the
 * single instance and registers the listener, and startLocate begins requesting fixes. The first
 * non-null fix is written into the shared instance and marks success, and then the client is
 * stopped. Callers poll isLocateSucceeded and read the coordinates as two-decimal strings.
 */
package com.zalmeto.crm.map;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.text.DecimalFormat;

public class LocationManager {
	
	private static LocationManager mInstance;
	private LocationClient mLocationClient;
	private boolean mLocateSucceeded;
	private double mLatitude;
	private double mLongitude;
	/**
	 * The pattern "#.##" keeps at most two decimals, so 31.23456 formats as "31.23" and 120.0
	 * formats as "120".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	
	private LocationManager() {
	}
	
	/**
	 * Must run before getInstance, startLocate or any callback. Later calls return the existing
	 * instance and ignore the new context.
	 */
	public static synchronized LocationManager init(Application context) {
		if (mInstance == null) {
			mInstance = new LocationManager();
			mInstance.mLocationClient = new LocationClient(context);
			mInstance.mLocationClient.registerLocationListener(new LocationListener());
			mInstance.setLocationOption();
		}
		return mInstance;
	}
	
	public static LocationManager getInstance() {
		return mInstance;
	}
	
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms, but the listener stops the client after the first one
		// arrives.
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
	}
	
	public boolean isLocateSucceeded() {
		return mLocateSucceeded;
	}
	
	public void startLocate() {
		mLocationClient.start();
    }
    
    public String getLatitude() {
    	return df.format(mLatitude);
    }
    
    public String getLongitude() {
    	return df.format(mLongitude);
    }
    
    /**
     * Writes straight into the static instance, so it relies on init having run.
     */
    public static class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				mInstance.mLongitude = location.getLongitude();
				mInstance.mLatitude = location.getLatitude();
				mInstance.mLocateSucceeded = true;
				mInstance.mLocationClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
		
	}

}

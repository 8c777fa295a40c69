/*
 * Stand-in for the Baidu search SDK, which no registry serves: only the members the app calls.
 * Reverse geocoding hands on to android.location.Geocoder.
 */
package com.baidu.mapapi.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.IOException;
import java.util.List;

public class MKSearch {

    /** Error code given when the geocoder finds no address. */
    public static final int ERROR_RESULT_NOT_FOUND = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MKSearchListener mListener;
    private Context mContext;

    public boolean init(BMapManager manager, MKSearchListener listener) {
        mListener = listener;
        mContext = manager.getContext();
        return true;
    }

    /**
     * The result reaches the listener later, on the main thread, as with the SDK.
     */
    public int reverseGeocode(final GeoPoint point) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                MKAddrInfo info = new MKAddrInfo();
                info.type = MKAddrInfo.MK_REVERSEGEOCODE;
                info.geoPt = point;
                int error = ERROR_RESULT_NOT_FOUND;
                try {
                    List<Address> addresses = new Geocoder(mContext).getFromLocation(
                            point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        // Only city is set, from the first address's locality; the SDK's
                        // reverse-geocode result also carries the full address.
                        info.addressComponents.city = addresses.get(0).getLocality();
                        error = 0;
                    }
                } catch (IOException e) {
                    // no address: reported through the error code
                }
                mListener.onGetAddrResult(info, error);
            }
        });
        return 0;
    }
}

/*
 * Holds constant permission name strings for a location service and for a push-message permission.
 */
package com.zalmeto.crm;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final java.lang.String JPUSH_MESSAGE="com.zalmeto.crm.permission.JPUSH_MESSAGE";
    }
}

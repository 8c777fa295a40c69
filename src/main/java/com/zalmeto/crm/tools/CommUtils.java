/*
 * Gives static access to the application object through CRMApp.getInstance().
 */
package com.zalmeto.crm.tools;

import com.zalmeto.crm.CRMApp;

public class CommUtils {
    public static CRMApp getAppContext() {
        return CRMApp.getInstance();
    }
}

/*
 * Runs when an upgrade notification is tapped: it takes the intent packed in the REAL_INTENT extra
 * and either ignores it or, for an install request, starts the activity that views the downloaded
 * APK.
 */
package com.zalmeto.crm.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent realIntent = intent.getParcelableExtra("REAL_INTENT");
		
		// UpgradeService sends "DO NOTHING" while the download is running, so a tap at that point
		// only reaches this empty branch.
		if(realIntent.getStringExtra("REAL_ACTION").equals("DO NOTHING")){
			
		}else if(realIntent.getStringExtra("REAL_ACTION").equals("INSTALL_NEW_VERSION")){
		    if (Intent.ACTION_VIEW.equals(realIntent.getAction())
		            && "application/vnd.android.package-archive".equals(realIntent.getType())) {
		        // Clearing the target fields lets the system choose the installer. NEW_TASK is
		        // required because a receiver's context has no activity task.
		        realIntent.setComponent(null);
		        realIntent.setSelector(null);
		        realIntent.setPackage(null);
		        realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(realIntent);
		    }
        }
    }
}

/*
 * Uses the same connectivity check as StartServiceReceiver, but on success it starts
 * UpdateVersionWebService with the version-check URL instead. The incoming intent is ignored, and
 * with no connected network nothing is started.
 */
package com.example.myschool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class StartUpdateVersionServiceReceiver extends BroadcastReceiver {
	// Starts the UpdateVersionWebService to get new App Update Version.
	@Override
    public void onReceive(Context context, Intent intent) {    
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);    
    Log.i("StartServiceReceiver", "StartServiceReceiver");
    // If getSystemService gives no ConnectivityManager, the method returns before any request is
    // made.
    if (connMgr == null) {
        Log.i("StartServiceReceiver", "Return.");
        return;
    }

    if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected()) {
        Log.i("StartServiceReceiver", "Intent started.");
        Intent UpdateVersion = new Intent(context, UpdateVersionWebService.class);
        // This key and URL are the same ones SplashScreen passes when it starts
        // UpdateVersionWebService itself, so both paths send the same request.
        UpdateVersion.putExtra("AppVersionRequest","http://updates.example/getswupdate.asp");
        context.startService(UpdateVersion);
    } else {    
        Log.i("StartServiceReceiver", "Intent not started.");
    }
    }
}

/*
 * Any broadcast delivered here runs a connectivity check, and the intent's action and extras are
 * never read, so which broadcasts this reacts to is set only by where it is registered. If no
 * network is connected, it only logs.
 */
package com.example.myschool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class StartServiceReceiver extends BroadcastReceiver {
	// Starts the BackgroundService when a network connection is available.
	@Override
    public void onReceive(Context context, Intent intent) {    
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);    
    Log.i("StartServiceReceiver", "StartServiceReceiver");
    // getSystemService may return null; in that case the method stops and no service is started.
    if (connMgr == null) {
        Log.i("StartServiceReceiver", "Return.");
        return;
    }

    // A null result from getActiveNetworkInfo means no active network, so it is tested before
    // isConnected to avoid a NullPointerException.
    if (connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected()) {
        Log.i("StartServiceReceiver", "Intent started.");
        Intent dailyUpdater = new Intent(context, BackgroundService.class);
        context.startService(dailyUpdater);
    } else {    
        Log.i("StartServiceReceiver", "Intent not started.");
    }
    }
}

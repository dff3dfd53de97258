/*
 * Wraps a Context so callers can ask whether the device has a connected active network;
 * CheckNetworkConnection in the imageslider package delegates here.
 */
package com.example.myschool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnection {

	private Context context;

	public CheckInternetConnection(Context context) {
		this.context = context;
	}

	// true when the active network is connected
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline rather than failing.
		if (connectivity == null)
			return false;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

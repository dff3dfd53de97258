/*
 * A static shortcut that builds a CheckInternetConnection for the given context and returns its
 * connected-network check.
 */
package com.example.myschool.imageslider;

import android.content.Context;

import com.example.myschool.CheckInternetConnection;

public class CheckNetworkConnection {

	public static boolean isConnectionAvailable(Context context) {
		return new CheckInternetConnection(context).isConnectingToInternet();
	}
}

/*
 * Turns the active network into the app's mode number, checking that it is actually connected
 * first. hasActiveInternetConnection applies only that connection check.
 */
package com.nordanex.dialneo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network as the call routing reads it: 1 mobile data, 2 wifi, -1 none (the numbering
 * ConnectionChangedReceiver uses).
 */
public class NetworkConnectionMode {

	public static int getMode(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 2;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		// Any other connected type, such as ethernet, also gives -1, although
		// hasActiveInternetConnection reports true for it.
		return -1;
	}

	public static boolean hasActiveInternetConnection(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}

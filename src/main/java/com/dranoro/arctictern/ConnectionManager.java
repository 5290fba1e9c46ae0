/*
 * Reports whether the active network is connected, asking the system ConnectivityManager; a
 * missing manager and a missing active network both count as offline.
 */
package com.dranoro.arctictern;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the system has a network connection.
 */
public class ConnectionManager {
	public boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}

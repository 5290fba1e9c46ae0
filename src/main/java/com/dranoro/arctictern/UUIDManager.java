package com.dranoro.arctictern;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives this client's id, the first argument of every request. It is made once and kept in the
 * app's preferences, so it stays the same across starts.
 */
public class UUIDManager {
	private static UUIDManager deviceIDManager = null;

	public static synchronized UUIDManager getDeviceIDManager() {
		if (deviceIDManager == null) {
			deviceIDManager = new UUIDManager();
		}
		return deviceIDManager;
	}

	public synchronized String getUUID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("client", Context.MODE_PRIVATE);
		String uuid = preferences.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}

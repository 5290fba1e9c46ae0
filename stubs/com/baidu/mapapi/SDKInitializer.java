// Stand-in for the Baidu map SDK (its native map rendering cannot load in tests): initializer.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}
}

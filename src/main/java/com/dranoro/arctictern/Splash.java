/*
 * Initializes the map SDK and shows the splash layout. After about two seconds, a background
 * thread closes this screen and opens the device grid by intent action.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;

public class Splash extends Activity {
	private int _splashTime = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.splashscreen);

		// thread for displaying the SplashScreen
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// The wait runs in 100 ms steps, which is 20 steps for the 2000 ms value. An
					// interrupt ends the wait early, and the finally block still opens the next
					// screen.
					while (waited < _splashTime) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					finish();
					startActivity(new Intent("com.dranoro.arctictern.DeviceGrid"));
				}
			}
		};
		splashTread.start();
	}
}

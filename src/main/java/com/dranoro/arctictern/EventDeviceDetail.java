/*
 * Acts as a menu for an event-type device. onResume copies the device id, name, server, port and
 * type from the launching intent's extras into fields. Two image views forward those same five
 * values, one to EventLog and one to SetLocation.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class EventDeviceDetail extends Activity{
	
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	
	private ImageView image_log;
	private ImageView image_log2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devent);

		image_log = (ImageView)findViewById(R.id.image_log);
		image_log2 = (ImageView)findViewById(R.id.image_log2);
		
		image_log.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Forwards only when every string is non-null and port is not 0; otherwise the tap
				// does nothing.
				if (deviceID != null && deviceName != null && 
						server != null && port != 0 && type != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", deviceID);
					bundle.putString("name", deviceName);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					bundle.putString("type", type);
					
					Intent intent = new Intent();
					intent.setClass(EventDeviceDetail.this, EventLog.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		// Uses the same guard and Bundle as the first image, but opens SetLocation.
		image_log2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (deviceID != null && deviceName != null && 
						server != null && port != 0 && type != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", deviceID);
					bundle.putString("name", deviceName);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					bundle.putString("type", type);
					
					Intent intent = new Intent();
					intent.setClass(EventDeviceDetail.this, SetLocation.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Runs before any tap is handled, so the fields the listeners check are filled by then.
	 * Missing keys give null or 0, which blocks both taps.
	 */
	public void onResume() {
		super.onResume();
		Bundle bundle = getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");
		
		this.setTitle(deviceName);
	}
}

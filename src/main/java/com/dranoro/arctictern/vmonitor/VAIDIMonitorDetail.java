/*
 * Shows one device's status icon and four shortcut images. onResume reads id, name, server, port
 * and type from the intent, registers this activity with MainThread through setAct_device_detail,
 * and asks for the device detail. The public update and updateStatus methods pick the icon from
 * the JSON passed to them. Each shortcut image opens another screen with the same device extras,
 * but only after onResume has filled them in.
 */
package com.dranoro.arctictern.vmonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranoro.arctictern.DIDeviceHistoryData;
import com.dranoro.arctictern.DeviceDetail;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.SetLocation;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONException;
import org.json.JSONObject;

public class VAIDIMonitorDetail extends Activity implements DeviceDetail {
	private MainThread mainThread = null;
	
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	
	private int state = -2;			//	-2: init state, 0: normal, 1: alarm, otherwise stopped
	
	private String status = null;	//	ready or running

	private ImageView icon = null;	//	device icon
	
	private ImageView image_log;
	private ImageView image_log2;
	private ImageView image_log3;
	private ImageView image_log4;

	String clientID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		mainThread = MainThread.getMainThread();
		setContentView(R.layout.aidimonitor);

		// Called right after setContentView so the loading text and progress bar start hidden.
		hideLoading();

		icon = (ImageView)this.findViewById(R.id.image);
		
		image_log = (ImageView)this.findViewById(R.id.image_log);
		image_log2 = (ImageView)this.findViewById(R.id.image_log2);
		image_log3 = (ImageView)this.findViewById(R.id.image_log3);
		image_log4 = (ImageView)this.findViewById(R.id.image_log4);

		image_log3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Does nothing until onResume has set the device fields, and also when the port is
				// 0 or the UUID is null.
				if (clientID != null && deviceID != null
						&& server != null && port != 0) {
			    	Bundle bundle = new Bundle();
					bundle.putString("id", deviceID);
					bundle.putString("name", deviceName);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					bundle.putString("type", type);
					
					Intent intent = new Intent();
					intent.setClass(VAIDIMonitorDetail.this, DIDeviceHistoryData.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
        });

		// Opens SetLocation for this device.
		image_log2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (clientID != null && deviceID != null
						&& server != null && port != 0) {
			    	Bundle bundle = new Bundle();
					bundle.putString("id", deviceID);
					bundle.putString("name", deviceName);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					bundle.putString("type", type);

					Intent intent = new Intent();
					intent.setClass(VAIDIMonitorDetail.this, SetLocation.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
        });

		// This and the image_log4 handler both open DefineDate and differ only in the flag,
		// actionlog here and alarmlog there.
		image_log.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (clientID != null && deviceID != null
						&& server != null && port != 0) {
			    	Bundle bundle = new Bundle();
					bundle.putString("id", deviceID);
					bundle.putString("name", deviceName);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					bundle.putString("type", type);
					bundle.putString("flag", "actionlog");

					Intent intent = new Intent();
					intent.setClass(VAIDIMonitorDetail.this, DefineDate.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
        });

		image_log4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (clientID != null && deviceID != null
						&& server != null && port != 0) {
			    	Bundle bundle = new Bundle();
					bundle.putString("id", deviceID);
					bundle.putString("name", deviceName);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					bundle.putString("type", type);
					bundle.putString("flag", "alarmlog");

					Intent intent = new Intent();
					intent.setClass(VAIDIMonitorDetail.this, DefineDate.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
        });
	}
	
	@Override
	public void onResume(){
    	super.onResume();

    	// Registers the activity with MainThread before deviceDetail sends the request below, and
    	// does so again on every resume.
    	mainThread.setAct_device_detail(this);
    	
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// The extras must be present; they are read again on every resume, and the name also
		// becomes the window title.
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");

		this.setTitle(deviceName);
		
		// Requests the detail using the values just read from the extras.
		mainThread.deviceDetail(clientID, deviceID, server, port);
    }
		
	private void displayToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Shows the error1 text with actID appended, as a short toast.
	 */
	public void error(String actID) {
		String error = getResources().getString(R.string.error1);
		displayToast(error + actID);
	}
	
	/**
	 * Picks the icon from the status text combined with the state argument. "ready" always shows
	 * stopped. "running" shows good for 0, error2 for 1 and stopped for anything else, e.g.
	 * ("running", 1) shows error2. Any other text leaves the icon as it was. If the state key is
	 * missing, jsonObj and state are already stored but the icon is unchanged.
	 */
	public void update(JSONObject jsonObject, int state) {
		try {
			jsonObj = jsonObject;
			this.state = state;

			status = jsonObj.getString("state");
			if(status != null) {
				if(status.equalsIgnoreCase("ready")) {
					icon.setImageResource(R.drawable.stopped);
				} else if(status.equalsIgnoreCase("running")) {
					if(state == 0) {
						icon.setImageResource(R.drawable.good);
					} else if(1 == state) {
						// alarm state
						icon.setImageResource(R.drawable.error2);
					} else {
						icon.setImageResource(R.drawable.stopped);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes the numeric status as the new state and also hides the loading views. A null object is
	 * ignored, and a missing status key leaves both the state and the icon unchanged.
	 */
	public void updateStatus(JSONObject json) {
		if(json != null) {
			try {
				int st = json.getInt("status");
				state = st;
				
				hideLoading();
				
				if(st == 0) {
					//	normal
					icon.setImageResource(R.drawable.good);
				} else if(1 == st) {
					//	alarming
					icon.setImageResource(R.drawable.error2);
				} else {
					//	stop
					icon.setImageResource(R.drawable.stopped);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows both the loading text and the progress bar.
	 */
	private void showLoading() {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		findViewById(R.id.ProgressBar).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the loading views with INVISIBLE, so they still take up their layout space.
	 */
	private void hideLoading() {
		findViewById(R.id.loading).setVisibility(View.INVISIBLE);
		findViewById(R.id.ProgressBar).setVisibility(View.INVISIBLE);
	}
}

/*
 * Lists the operation log of one device for the tab it is opened in. Each resume registers with
 * MainThread and reads the device and filter flag from the launching intent. For the flags all or
 * warn, it then sends a request whose body is {"flag": flag}. The reply comes back through update,
 * which replaces the list adapter.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationLog extends Activity {
	private MainThread mainThread = null;
	private JSONArray jsonArray = null;
	private ListView listView;

	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String flag = null;

	String clientID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		setContentView(R.layout.activity_main);
		listView = (ListView)findViewById(R.id.head);

		mainThread = MainThread.getMainThread();

		setTitle(R.string.menu_operation_log);
	}

	public void displayToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void onResume() {
		super.onResume();
		// The tab in front registers on every resume, so its log request is answered into it.
		mainThread.setAct_device_operation_log(this);

		Bundle bundle = this.getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		flag = bundle.getString("flag");

		// Any other flag, including a missing one, sends no request and leaves the list as it was.
		if ("all".equalsIgnoreCase(flag) || "warn".equalsIgnoreCase(flag)) {
			try {
				JSONObject json = new JSONObject();
				json.put("flag", flag);

				mainThread.deviceOperationLog(clientID, deviceID, json.toString(), server, port);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A new adapter is built for every reply, so the list shows only the latest array; a null
	 * array shows an empty list.
	 */
	public void update(JSONArray json) {
		jsonArray = json;
		OperationLogViewAdapter imageAdapter = new OperationLogViewAdapter(this, jsonArray);
		listView.setAdapter(imageAdapter);
	}

	public void error(String msg) {
		// The message is shown after a localized error prefix in a short toast.
		String rsc = getResources().getString(R.string.error1);
		displayToast(rsc + msg);
	}
}

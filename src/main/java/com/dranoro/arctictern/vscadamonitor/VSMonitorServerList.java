/*
 * Lists the monitor servers sent for this device and opens a server's screen when a row is tapped.
 * onCreate stores the device UUID as clientID and registers the activity with the shared
 * MainThread. onResume asks MainThread for the user's data with that clientID. update keeps the
 * vScadaMonitorServerList array from a reply, turns it into rows through getData and installs a
 * fresh DeviceListAdapter. A tap starts VSMonitorList with the tapped entry's name, type, server
 * and port.
 */
package com.dranoro.arctictern.vscadamonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VSMonitorServerList extends Activity {
	MainThread mainThread;
	String clientID = null;
	/**
	 * The ListView Shows at the Canvas.
	 */
	private ListView listView;

	/**
	 * Last server list received. It stays null until the first successful update, and the click
	 * handler indexes into it by row position.
	 */
	private JSONArray jsonArray = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// clientID
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		final String uuid = deviceIDManager.getUUID(this);
		this.clientID = uuid;

		this.setTitle(R.string.item_vsmonitor);

		this.mainThread = MainThread.getMainThread();
		this.mainThread.setAct_vsmonitor_list(this);

		setContentView(R.layout.activity_main);
		this.listView = (ListView) findViewById(R.id.head);
		this.listView.setOnItemClickListener(new ItemListClickEvent());
	}

	/**
	 * Builds one row per array entry, in array order, each with the same camera icon and the
	 * entry's name as title, so row i matches jsonArray entry i. If entry 2 of 5 has no name, the
	 * exception ends the loop and only rows 0 and 1 are returned. A null or empty array gives an
	 * empty list.
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		final ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		if (this.jsonArray != null && this.jsonArray.length() > 0) {
			try {
				for (int i = 0; i < this.jsonArray.length(); i++) {
					JSONObject jsonObj_i = this.jsonArray.getJSONObject(i);
					String name = jsonObj_i.getString("name");

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("image", Integer.valueOf(R.drawable.video_camera_50));
					map.put("title", name);
					dataList.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dataList;
	}

	@Override
	public void onResume() {
		super.onResume();

		// This runs on every resume, so coming back from VSMonitorList requests the list again.
		this.mainThread.getUserAdvancedData(this.clientID, "reg1.panelhost.example", 5000);
	}

	public void update(JSONObject result) {
		try {
			// If the reply has no such array, the exception is printed and both jsonArray and the
			// shown list keep their previous values.
			this.jsonArray = result.getJSONArray("vScadaMonitorServerList");
			final ArrayList<HashMap<String, Object>> data = this.getData();
			final DeviceListAdapter adapter = new DeviceListAdapter(this, data);
			this.listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops this screen from the shared MainThread so it no longer holds a destroyed activity.
		this.mainThread.setAct_vsmonitor_list(null);
		super.onDestroy();
	}

	private void displayToast(String msg) {
		Toast.makeText(VSMonitorServerList.this, msg, Toast.LENGTH_SHORT).show();
	}

	public void error(String errCode) {
		final String prefix = this.getResources().getString(R.string.error1);
		this.displayToast(prefix + errCode);
	}

	class ItemListClickEvent implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap before any update, or a position past the array's end, does nothing.
			if (position >= 0 && VSMonitorServerList.this.jsonArray != null
					&& VSMonitorServerList.this.jsonArray.length() > position) {
				try {
					final JSONObject jsonObj = VSMonitorServerList.this.jsonArray.getJSONObject(position);

					final String name = jsonObj.getString("name");
					final String type = jsonObj.getString("type");
					final String server = jsonObj.getString("server");
					// A missing name, type, server or port throws, so no screen is started for
					// that entry.
					final int port = jsonObj.getInt("port");

					final Bundle bundle = new Bundle();
					bundle.putString("name", name);
					bundle.putString("type", type);
					bundle.putString("server", server);
					bundle.putInt("port", port);

					final Intent intent = new Intent();
					intent.setClass(VSMonitorServerList.this, VSMonitorList.class);
					intent.putExtras(bundle);
					VSMonitorServerList.this.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

}

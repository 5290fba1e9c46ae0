/*
 * Lists every IO of the selected device in a single flat list, built from the device-detail reply.
 * onResume gives this activity to MainThread, reads the intent extras and sends a detail request;
 * update then walks the reply's network, bus and io arrays, tags each IO with a dotted fullId and
 * shows one row per IO. The flattened array in jsonArray is shared with the click handler. A tap
 * on an IO whose first dev_func value is 5 or 6 forwards all the values, plus the IO's name and
 * fullId, to ModbusActionSelectModbusIOIndex. Taps before the first update do nothing, because
 * jsonArray is still null.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceDetail;
import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModbusActionSelectBus extends Activity implements DeviceDetail {

	private MainThread mainThread = null;
	private ListView listView;

	private String clientID = null;

	private JSONObject jsonObj = null;
	/**
	 * Flattened IO objects in the same order as the list rows; null until update first runs.
	 */
	private JSONArray jsonArray = null;

	// intent from former activities
	private String selectedDeviceID = null;
	private String selectedDeviceName = null;
	private String selectedDeviceType = null;
	private String selectedDeviceServer = null;
	private int selectedDevicePort = -1;

	private String name = null;

	private String type = null;
	private String server = null;
	private int port = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainThread = MainThread.getMainThread();

		UUIDManager uuid = UUIDManager.getDeviceIDManager();
		clientID = uuid.getUUID(this);

		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());
	}

	public void displayToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void error(String errmsg) {
		String errString = getResources().getString(R.string.error1);
		displayToast(errString + errmsg);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set before the detail request below is sent.
		mainThread.setAct_device_detail(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		name = bundle.getString("name");
		type = bundle.getString("type");
		server = bundle.getString("server");
		port = bundle.getInt("port");

		selectedDeviceID = bundle.getString("selectedDeviceID");
		selectedDeviceName = bundle.getString("selectedDeviceName");
		selectedDeviceType = bundle.getString("selectedDeviceType");
		selectedDeviceServer = bundle.getString("selectedDeviceServer");
		selectedDevicePort = bundle.getInt("selectedDevicePort");

		setTitle(selectedDeviceName);
		// Only sends the request; the list is filled later in update.
		mainThread.deviceDetail(clientID, selectedDeviceID,
				selectedDeviceServer, selectedDevicePort);
	}

	@Override
	public void update(JSONObject response, int err) {
		jsonObj = response;

		JSONArray returnArray = new JSONArray();
		try {
			// A missing key throws and ends the whole walk, but the IOs gathered before that point
			// are still shown.
			JSONArray networks = response.getJSONArray("network");
			for (int i = 0; i < networks.length(); i++) {
				JSONObject eachNet = networks.getJSONObject(i);
				JSONArray buses = eachNet.getJSONArray("bus");
				for (int j = 0; j < buses.length(); j++) {
					JSONObject eachBus = buses.getJSONObject(j);
					JSONArray ios = eachBus.getJSONArray("io");
					for (int k = 0; k < ios.length(); k++) {
						JSONObject eachIO = ios.getJSONObject(k);
						// For example, network id 1, bus id 2 and io id 3 give fullId "1.2.3"; the
						// key is added to the reply's own objects.
						eachIO.put(
								"fullId",
								eachNet.getInt("id") + "." + eachBus.getInt("id") + "."
										+ eachIO.getInt("id"));
						returnArray.put(eachIO);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		jsonArray = returnArray;

		ArrayList<HashMap<String, Object>> retArray = getData(returnArray);
		DeviceListAdapter adapter = new DeviceListAdapter(this, retArray);
		listView.setAdapter(adapter);
	}

	private ArrayList<HashMap<String, Object>> getData(JSONArray ioArray) {
		ArrayList<HashMap<String, Object>> retArray = new ArrayList<HashMap<String, Object>>();

		if (ioArray != null) {
			try {
				for (int i = 0; i < ioArray.length(); i++) {
					// A missing name or fullId ends the loop, which leaves fewer rows than
					// jsonArray entries.
					JSONObject eachIO = (JSONObject) ioArray.get(i);
					String ioName = eachIO.getString("name");
					String id = eachIO.getString("fullId");

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("image", R.drawable.server_32);
					map.put("title", ioName + " " + id);
					retArray.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return retArray;
	}

	class ItemListClickEvent implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			try {
				if (jsonArray != null && jsonArray.length() > 0) {
					// The row position is used directly as the jsonArray index, which relies on
					// getData adding one row per entry in order.
					if (position < jsonArray.length()) {
						JSONObject io = (JSONObject) jsonArray.get(position);
						String name = io.getString("name");
						String ioID = io.getString("fullId");

						int registerType = io.getJSONObject("data")
								.getJSONArray("dev_func").getInt(0);
						// dataSize stays 1, so the next screen lists a single index row, "0".
						int dataSize = 1;
						// Other register types fall through and nothing happens.
						if (registerType >= 5 && registerType <= 6) {

							// both data_size entries must be present
							io.getJSONObject("data")
									.getJSONArray("data_size").getInt(0);
							io.getJSONObject("data")
									.getJSONArray("data_size").getInt(1);

							Bundle bundle = new Bundle();
							// "name" now carries the IO name, not the name this screen received.
							bundle.putString("name", name);
							bundle.putString("type", type);
							bundle.putString("server", server);
							bundle.putInt("port", port);

							bundle.putString("selectedDeviceID", selectedDeviceID);
							bundle.putString("selectedDeviceName", selectedDeviceName);
							bundle.putString("selectedDeviceType", selectedDeviceType);
							bundle.putString("selectedDeviceServer", selectedDeviceServer);
							bundle.putInt("selectedDevicePort", selectedDevicePort);

							bundle.putString("selectedIOName", name);
							bundle.putString("selectedIOID", ioID);

							bundle.putInt("selectedIODataSize", dataSize);

							Intent intent = new Intent(ModbusActionSelectBus.this,
									ModbusActionSelectModbusIOIndex.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}

			} catch (JSONException e) {
				// JSON failures are only logged; the user sees no message.
				e.printStackTrace();
			}

		}
	}

	@Override
	public void updateStatus(JSONObject response) {

	}
}

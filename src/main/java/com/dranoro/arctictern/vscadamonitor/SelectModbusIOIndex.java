/*
 * Lets the user pick one data index of the selected IO, enter a min and a max, and push the result
 * as an input device. onResume reads the device and IO details from the intent and lists the
 * indices 0 to selectedIODataSize minus 1. Tapping a row stores that index and shows the combined
 * id. The save button acts only after an index has been tapped. It builds a JSON description whose
 * id and name append that index, then hands it to the shared MainThread under a type|server|port
 * key.
 */
package com.dranoro.arctictern.vscadamonitor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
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

public class SelectModbusIOIndex extends Activity {

	// for socket data
	private MainThread mainThread = null;
	private String clientID = null;

	// for UI
	private ListView listView;
	private TextView selectedDeviceText;

	private JSONObject jsonObj = null;
	private JSONArray jsonArray = null;

	// for parent intent
	private String selectedDeviceID = null;
	private String selectedDeviceName = null;
	private String selectedDeviceType = null;
	private String selectedDeviceServer = null;
	private int selectedDevicePort = -1;
	private String selectedIOName = null;
	private String selectedIOID = null;
	private int selectedIODataSize = -1;
	/**
	 * Stays -1 until a row is tapped; the save check requires at least 0, so saving does nothing
	 * before a selection.
	 */
	private int selectedIODataIndex = -1;
	private String name = null;
	private String type = null;
	private String server = null;
	/**
	 * name, type, server and port come from the intent only to build the push key on save.
	 */
	private int port = 0;

	private EditText deviceMinInput;
	private EditText deviceMaxInput;

	private Button saveButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init socket
		mainThread = MainThread.getMainThread();
		clientID = UUIDManager.getDeviceIDManager().getUUID(this);

		// set layout
		setContentView(R.layout.modebus_io_index_selector_scada);
		// init listview
		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());

		// selected device label
		selectedDeviceText = (TextView) findViewById(R.id.io_index_label);

		// device min input
		deviceMinInput = (EditText) findViewById(R.id.deviceMim);

		// device max input
		deviceMaxInput = (EditText) findViewById(R.id.deviceMax);

		// save button
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new ItemClickEvent());
	}

	public void displayToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void error(final String msg) {
		String err = this.getResources().getString(R.string.error1);
		displayToast(err + msg);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Extras are reread on every resume, so the title and the list of indices follow the
		// current intent.
		Bundle bundle = this.getIntent().getExtras();
		name = bundle.getString("name");
		type = bundle.getString("type");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		selectedDeviceID = bundle.getString("selectedDeviceID");
		selectedDeviceName = bundle.getString("selectedDeviceName");
		selectedDeviceType = bundle.getString("selectedDeviceType");
		selectedDeviceServer = bundle.getString("selectedDeviceServer");
		selectedDevicePort = bundle.getInt("selectedDevicePort");
		selectedIOName = bundle.getString("selectedIOName");
		selectedIOID = bundle.getString("selectedIOID");
		// Set by the previous screen: the two-byte data_size for functions 1 to 4, or 1 for
		// functions 5 and 6.
		selectedIODataSize = bundle.getInt("selectedIODataSize");
		this.setTitle(selectedDeviceName + " " + selectedIOName);

		ArrayList<HashMap<String, Object>> listData = getData(selectedIODataSize);
		DeviceListAdapter adapter = new DeviceListAdapter(this, listData);
		listView.setAdapter(adapter);
	}

	/**
	 * A count of zero or less gives an empty list. A count of 3 gives rows titled "0", "1" and
	 * "2", so a row's position equals its index.
	 */
	private ArrayList<HashMap<String, Object>> getData(int count) {
		ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < count; ++i) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", R.drawable.server_32);
			map.put("title", i + "");
			listData.add(map);
		}
		return listData;
	}

	class ItemClickEvent implements View.OnClickListener {
		public void onClick(View v) {
			try {
				String deviceMin = deviceMinInput.getText().toString().trim();
				String deviceMax = deviceMaxInput.getText().toString().trim();																	

				// Every field must be present and non-empty, the device type must be modbus_rtu
				// (ignoring case), and an index must be chosen. If any check fails, the click
				// sends nothing and shows no message.
				if (selectedDeviceID != null
						&& selectedDeviceID.length() > 0
						&& selectedDeviceName != null
						&& selectedDeviceName.length() > 0
						&& selectedDeviceType != null
						&& selectedDeviceType.length() > 0
						&& selectedDeviceType.equalsIgnoreCase("modbus_rtu")
						&& selectedDeviceServer != null
						&& selectedDeviceServer.length() > 0
						&& selectedDevicePort > 0
						&& selectedIOName != null
						&& selectedIOName.length() > 0
						&& selectedIOID != null
						&& selectedIOID.length() > 0
						&& selectedIODataSize > 0
						&& selectedIODataIndex >= 0
						&& deviceMin != null
						&& deviceMin.length() > 0														
						&& deviceMax != null
						&& deviceMax.length() > 0) {

					String fullName = selectedDeviceName + " " + selectedIOName
							+ " " + selectedIODataIndex;
					// For example, device "7", IO "1.2.3" and index 4 give "7.1.2.3.4", the same
					// id the label shows after the tap.
					String fullDeviceID = selectedDeviceID + "." + selectedIOID
							+ "." + selectedIODataIndex;
					JSONObject inputDevice = new JSONObject();
					inputDevice.put("id", fullDeviceID);
					inputDevice.put("name", fullName);
					inputDevice.put("type", "modbus_rtu_io");
					// Min and max must be decimal integers within int range; other text makes
					// parseInt throw NumberFormatException, which is caught below and nothing is pushed.
					int mim = Integer.parseInt(deviceMin);																	
					int max = Integer.parseInt(deviceMax);
					inputDevice.put("min", mim);
					inputDevice.put("max", max);									
					// The key joins the outer type, server and port with '|', not the selected
					// device's server and port.
					String devKey = type + "|" + server + "|" + port;
					mainThread.pushInputDevice(devKey, inputDevice);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored for the save handler. onResume does not reset it, so the last tapped index
			// stays selected when the screen resumes.
			selectedIODataIndex = position;
			String fullName = selectedDeviceName + " " + selectedIOName;
			String fullDeviceID = selectedDeviceID + "." + selectedIOID + "."
					+ selectedIODataIndex;
			// The label puts the name and the id on two lines; the name leaves out the index that
			// the saved name adds.
			selectedDeviceText.setText(fullName + "\n" + fullDeviceID);
		}
	}
}

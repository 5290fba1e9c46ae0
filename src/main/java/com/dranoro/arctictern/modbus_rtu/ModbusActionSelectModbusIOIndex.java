/*
 * Lets the user pick one data index of the chosen IO, enter a value and queue an "io" action with
 * MainThread. onResume reads the device and IO values from the intent and shows one row per index,
 * from 0 up to selectedIODataSize - 1. Tapping a row stores the index and shows the composed id in
 * the label. Save checks every field, builds a JSON action with an id, a name, the type "io" and
 * an int value, and pushes it under a key of type|server|port. Pressing Save before any row is
 * tapped does nothing, because selectedIODataIndex starts at -1.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.content.Intent;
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

public class ModbusActionSelectModbusIOIndex extends Activity {


	private MainThread mainThread = null;
	private ListView listView;
	private TextView selectedDeviceText;

	private EditText deviceValueInput;

	private Button saveButton;

	private String clientID = null;

	private JSONObject jsonObj = null;
	private JSONArray jsonArray = null;

	// intent from former activities
	private String selectedDeviceID = null;
	private String selectedDeviceName = null;
	private String selectedDeviceType = null;
	private String selectedDeviceServer = null;
	private int selectedDevicePort = -1;

	private String selectedIOName = null;
	private String selectedIOID = null;
	private int selectedIODataSize = -1;
	/**
	 * Stays -1 until a row is tapped; Save requires it to be 0 or more.
	 */
	private int selectedIODataIndex = -1;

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

		setContentView(R.layout.modebus_io_index_selector_action);
		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());
		selectedDeviceText = (TextView) findViewById(R.id.io_index_label);
		deviceValueInput = (EditText) findViewById(R.id.deviceValue);

		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new ItemClickEvent());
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

		selectedIOName = bundle.getString("selectedIOName");
		selectedIOID = bundle.getString("selectedIOID");
		// Bundle.getInt returns 0 when the key is missing, and that gives an empty list.
		selectedIODataSize = bundle.getInt("selectedIODataSize");

		setTitle(selectedDeviceName + " " + selectedIOName);

		ArrayList<HashMap<String, Object>> retArray = getData(selectedIODataSize);
		DeviceListAdapter adapter = new DeviceListAdapter(this, retArray);
		listView.setAdapter(adapter);
	}

	private ArrayList<HashMap<String, Object>> getData(int size) {
		ArrayList<HashMap<String, Object>> retArray = new ArrayList<HashMap<String, Object>>();

		// Rows are titled "0", "1", and so on; a size of 0 or less gives no rows.
		for (int i = 0; i < size; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", R.drawable.server_32);
			map.put("title", "" + i);
			retArray.add(map);
		}

		return retArray;
	}

	class ItemClickEvent implements View.OnClickListener {

		public void onClick(View v) {
			try {
				String deviceValueStr = deviceValueInput.getText().toString()
						.trim();

				// If any check fails, Save does nothing and shows no message. selectedDeviceType
				// must equal "modbus_rtu", ignoring case.
				if (selectedDeviceID != null && selectedDeviceID.length() > 0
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
						&& deviceValueStr != null
						&& deviceValueStr.length() > 0) {

					String name = selectedDeviceName + " " + selectedIOName + " "
							+ selectedIODataIndex;
					String id = selectedIOID + "." + selectedIODataIndex;

					JSONObject action = new JSONObject();

					action.put("id", selectedDeviceID + "." + id);
					action.put("name", name);
					action.put("type", "io");

					// The value must parse as a decimal int, such as "12" or "-5". parseInt throws
					// NumberFormatException otherwise, which the catch below reports as an
					// error.
					int intValue = Integer.parseInt(deviceValueStr);

					action.put("value", intValue);
					// Built from this screen's own type, server and port extras, so type "t",
					// server "s" and port 502 give "t|s|502".
					String deviceArrayKey = type + "|" + server + "|" + port;
					mainThread.pushAction(deviceArrayKey, action);
				}
			} catch (JSONException e) {
				// JSON failures are only logged; a bad number is shown to the user as a toast
				// through error.
				e.printStackTrace();
			} catch (NumberFormatException e) {
				error(e.getMessage());
			}
		}
	}

	class ItemListClickEvent implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			// The row position equals the data index, because rows are numbered from 0 in order.
			selectedIODataIndex = position;
			String name = selectedDeviceName + " " + selectedIOName;

			String fullDeviceID = selectedDeviceID + "." + selectedIOID
					+ "." + selectedIODataIndex;

			// The label shows the device and IO names, then the full dotted id that Save will use.
			selectedDeviceText.setText(name + "\n" + fullDeviceID);
		}
	}
}

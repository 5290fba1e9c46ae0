/*
 * Lists only the Modbus RTU devices from the server's device list and, when one is tapped, opens
 * SelectModbusIO with the launch settings and that device's details. onCreate registers this
 * activity with the shared MainThread and wires the list, and onResume reads the name, type,
 * server and port extras and requests the device list for this client ID. update filters the
 * received "device" array down to entries whose flag is modbus_rtu, stores the result in jsonArray
 * and shows it through getData. Click positions index jsonArray, so the stored array and the
 * displayed rows stay in step.
 */
package com.dranoro.arctictern.vdevice;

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

public class CreateModbusInputDevice extends Activity {
	private MainThread mainThread = null;
	private String clientID = null;
	private ListView listView = null;
	private JSONObject jsonObj = null;
	/**
	 * Filtered modbus_rtu entries, in the same order as the list rows; replaced on every update.
	 */
	private JSONArray jsonArray = null;

	private String selectedDeviceID = null,
		selectedDeviceName = null,selectedDeviceType = null;

	/**
	 * Launch extras from onResume, passed on unchanged to SelectModbusIO.
	 */
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainThread = MainThread.getMainThread();
		mainThread.setAct_create_modbus_input_device(this);

		UUIDManager id = UUIDManager.getDeviceIDManager();
		clientID = id.getUUID(this);

		setTitle(R.string.item_vdevice_modbus_input_device_create);

		// Uses the activity_main layout, whose list has the id head.
		setContentView(R.layout.activity_main);

		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());
	}

	public void displayToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void error(String message) {
		String e = this.getResources().getString(R.string.error1);
		displayToast( e + message );
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent i = this.getIntent();
		Bundle b = i.getExtras();
		name = b.getString("name");
		type = b.getString("type");
		server = b.getString("server");
		port = b.getInt("port");

		// Asks for the list on every resume; the rows change only when update runs.
		mainThread.listDevice( clientID );
	}

	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Ignores clicks before any list has arrived or positions beyond the current
				// array.
				if( jsonArray != null &&
					jsonArray.length() > 0 &&
					position < jsonArray.length() ) {

					String selectedDeviceType = ((JSONObject) jsonArray.get(position)).getString("flag");
					String deviceID = ((JSONObject) jsonArray.get(position)).getString("id");
					String deviceName = ((JSONObject) jsonArray.get(position)).getString("name");
					// These locals hold the clicked device's server and port and shadow the launch
					// fields, which is why the fields are read through
					// CreateModbusInputDevice.this.
					String server = ((JSONObject) jsonArray.get(position)).getString("server");
					int port = ((JSONObject) jsonArray.get(position)).getInt("port");

					// Entries in jsonArray already passed the modbus_rtu filter in update, so this
					// branch is normally taken.
					if( selectedDeviceType.equalsIgnoreCase("modbus_rtu")) {
						CreateModbusInputDevice.this.selectedDeviceID = deviceID;
						CreateModbusInputDevice.this.selectedDeviceName = deviceName;
						CreateModbusInputDevice.this.selectedDeviceType = selectedDeviceType;

						Bundle bundle = new Bundle();
						bundle.putString("name", name);
						bundle.putString("type", type);
						// The launch server and port go under "server" and "port", and the clicked
						// device's own server and port go under "selectedDeviceServer" and
						// "selectedDevicePort".
						bundle.putString("server", CreateModbusInputDevice.this.server);
						bundle.putInt("port", CreateModbusInputDevice.this.port);
						bundle.putString("selectedDeviceID", CreateModbusInputDevice.this.selectedDeviceID);
						bundle.putString("selectedDeviceName", CreateModbusInputDevice.this.selectedDeviceName);
						bundle.putString("selectedDeviceType", CreateModbusInputDevice.this.selectedDeviceType);
						bundle.putString("selectedDeviceServer", server);
						bundle.putInt("selectedDevicePort", port);

						Intent i = new Intent(CreateModbusInputDevice.this,
											  SelectModbusIO.class);
						i.putExtras(bundle);
						startActivity(i);
					}
					else {
						String string = CreateModbusInputDevice.this.getResources().
									getString(R.string.item_vdevice_modbus_input_device_type);
						// For any other flag the selection is cleared and no activity is started.
						CreateModbusInputDevice.this.selectedDeviceID = null;
						CreateModbusInputDevice.this.selectedDeviceName = null;
						CreateModbusInputDevice.this.selectedDeviceType = null;
					}
				}//if( jsonArray != null )
			}//try
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void update(JSONObject object) {
		jsonObj = object;
		// A fresh array each time, so entries from an earlier reply never remain; a null object
		// leaves it empty and the list is cleared.
		JSONArray ja = new JSONArray();

		if( object != null ) {
			try {
				JSONArray array = object.getJSONArray("device");

				if( array != null ) {
					for( int count = 0; count < array.length(); ++count ) {
						JSONObject device = (JSONObject) array.get(count);
						String type = device.getString("flag");

						// Keeps only modbus_rtu devices, ignoring case, and keeps their original
						// order.
						if( type != null && type.equalsIgnoreCase("modbus_rtu")) {
							ja.put(device);
						}
					}
				}
			}
			catch (JSONException e) {
				// A JSON error stops the filtering, and only the entries gathered so far are
				// shown.
				e.printStackTrace();
			}
		}

		// Stored before the adapter is set so that click positions and rows come from the same
		// array.
		jsonArray = ja;

		ArrayList<HashMap<String, Object>> data = getData(ja);
		DeviceListAdapter adapter = new DeviceListAdapter( this, data );
		listView.setAdapter(adapter);

	}//update

	/**
	 * Builds one icon-and-title row map for each entry, choosing the drawable by flag and ignoring
	 * case. Input from update holds only modbus_rtu entries, so each row gets server_32; a null
	 * array gives an empty list.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray array) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		try {
			if( array != null ) {
				for( int count = 0; count < array.length(); ++count ) {
						JSONObject device = (JSONObject) array.get(count);

						if( device != null ) {
							String name = device.getString("name");
							String type = device.getString("flag");

							if( name != null && type != null ) {
								if( type.equalsIgnoreCase("gsmswitch" ) ) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("image", R.drawable.relay_32 );
									item.put("title", name );
									data.add(item);
								}
								else if( type.equalsIgnoreCase("gsmdi") ) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("image", R.drawable.multiple_inputs_32 );
									item.put("title", name );
									data.add(item);
								}
								else if( type.equalsIgnoreCase("gsmevent") ) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("image", R.drawable.button_32 );
									item.put("title", name );
									data.add(item);
								}
								else if( type.equalsIgnoreCase("gsmai-4ma-20ma-12bit") ||
										 type.equalsIgnoreCase("gsmai-0ma-20ma-12bit") ||
										 type.equalsIgnoreCase("gsmai-0v-5v-12bit") ||
										 type.equalsIgnoreCase("gsmai-0v-10v-12bit") ||
										 type.equalsIgnoreCase("gsm-v-ai_integral") ||
										 type.equalsIgnoreCase("gsm-v-ai") ) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("image", R.drawable.infrared_beam_sensor_32 );
									item.put("title", name );
									data.add(item);
								}
								else if( type.equalsIgnoreCase("gsmdi-monitor") ) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("image", R.drawable.video_camera_50 );
									item.put("title", name );
									data.add(item);
								}
								else if( type.equalsIgnoreCase("group") ) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("image", R.drawable.opened_folder_32 );
									item.put("title", name );
									data.add(item);
								}
								else if( type.equalsIgnoreCase("weburl")) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("image", R.drawable.document_32);
									item.put("title", name );
									data.add(item);
								}
								else if( type.equalsIgnoreCase("modbus_rtu")) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("image", R.drawable.server_32);
									item.put("title", name );
									data.add(item);
								}
								else {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("image", R.drawable.tabbar_smartplug_sel );
									item.put("title", name );
									data.add(item);
								}
							}
						}
					}
			}
		} catch (JSONException e) {
			// An entry without "name" or "flag" ends the loop, and the rows built so far are
			// returned.
			e.printStackTrace();
		}

		return data;
	}//getData
}//class CreateModbusInputDevice

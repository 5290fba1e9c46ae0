/*
 * Lets the user pick one input device from the server's device list and push it, tagged with the
 * launch settings, as a new input device. onCreate registers this activity with the shared
 * MainThread and wires the list and save button, and onResume reads the type, server and port
 * extras and asks MainThread for the device list for this client ID. update keeps the received
 * JSON and fills the list through getData, one icon-and-title row per device. A list click records
 * the device only if its flag is one of nine accepted input types, and the save button sends that
 * record only when all three selected values are set.
 */
package com.dranoro.arctictern.vdevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.InputDevice;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateInputDevice extends Activity implements InputDevice {
	/**
	 * Shared MainThread singleton; onCreate registers this activity with it, and onResume and the
	 * save button call it.
	 */
	private MainThread mainThread = null;
	private String clientID = null;
	private ListView listView = null;
	private JSONObject jsonObj = null;
	private Button saveButton = null;

	private TextView deviceLabel = null;
	/**
	 * Set by a list click on an accepted device and reset to null by a click on any other device;
	 * the save button does nothing while any of them is null or empty.
	 */
	private String selectedDeviceID = null,selectedDeviceName = null,selectedDeviceType = null;

	private String name = null;
	private String type = null;
	private String server = null;
	/**
	 * Filled from the intent extras in onResume and joined into the entity string sent on save.
	 */
	private int port = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainThread = MainThread.getMainThread();
		mainThread.setAct_add_input_device(this);

		UUIDManager id = UUIDManager.getDeviceIDManager();
		// ID that onResume sends with every device-list request.
		clientID = id.getUUID(this);

		setTitle(R.string.item_vdevice_input_device_create);

		setContentView(R.layout.addinputdevice);

		listView = (ListView) findViewById(R.id.deviceitem);
		listView.setOnItemClickListener(new ItemListClickEvent());

		deviceLabel = (TextView) findViewById(R.id.selectedDevice);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new ItemClickEvent());
	}

	public void displayToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void error(String message) {
		String e = this.getResources().getString(R.string.error1);
		displayToast( e + message );
	}

	@Override
	public void onResume() {
		super.onResume();

		// Extras are read again on every resume, so name, type, server and port always match the
		// intent that started the activity.
		Intent i = this.getIntent();
		Bundle b = i.getExtras();
		name = b.getString("name");
		type = b.getString("type");
		server = b.getString("server");
		port = b.getInt("port");

		// Requests the list on every resume; the rows are replaced only when update runs with the
		// reply.
		mainThread.listDevice( clientID );
	}

	class ItemClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The accepted flags must match the set in ItemListClickEvent, or a device could be
			// selected but never saved; matching ignores case.
			if (selectedDeviceID != null && selectedDeviceID.length() > 0
				&& selectedDeviceType != null && selectedDeviceType.length() > 0 && (
					selectedDeviceType.equalsIgnoreCase("gsmdi") ||
					selectedDeviceType.equalsIgnoreCase("gsmai-4ma-20ma-12bit") ||
					selectedDeviceType.equalsIgnoreCase("gsmai-0ma-20ma-12bit") ||
					selectedDeviceType.equalsIgnoreCase("gsmai-0v-5v-12bit") ||
					selectedDeviceType.equalsIgnoreCase("gsmai-0v-10v-12bit") ||
					selectedDeviceType.equalsIgnoreCase("gsm-v-ai_integral") ||
					selectedDeviceType.equalsIgnoreCase("gsm-v-ai") ||
					selectedDeviceType.equalsIgnoreCase("gsm-v-int") ||
					selectedDeviceType.equalsIgnoreCase("gsmswitch")
				   )
				&& selectedDeviceName != null && selectedDeviceName.length() > 0
			   ) {

				try {
					JSONObject inputDevice = new JSONObject();
					inputDevice.put("id", selectedDeviceID);
					inputDevice.put("name", selectedDeviceName);
					inputDevice.put("type", selectedDeviceType);

					// Example: type "T", server "srv" and port 8080 give the entity "T|srv|8080".
					String entity = type + "|" + server + "|" + port;
					mainThread.pushInputDevice(entity, inputDevice);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The click position indexes the raw device array kept in jsonObj, so it finds the
				// right entry only while getData adds exactly one row per array entry, in array
				// order.
				String selectedDeviceType = ((JSONObject) jsonObj.getJSONArray("device").get(position)).getString("flag");
				String deviceID = ((JSONObject) jsonObj.getJSONArray("device").get(position)).getString("id");
				String deviceName = ((JSONObject) jsonObj.getJSONArray("device").get(position)).getString("name");

				if( selectedDeviceType.equalsIgnoreCase("gsmdi") ||
					selectedDeviceType.equalsIgnoreCase("gsmswitch") ||
					selectedDeviceType.equalsIgnoreCase("gsmai-4ma-20ma-12bit") ||
					selectedDeviceType.equalsIgnoreCase("gsmai-0ma-20ma-12bit") ||
					selectedDeviceType.equalsIgnoreCase("gsmai-0v-5v-12bit") ||
					selectedDeviceType.equalsIgnoreCase("gsmai-0v-10v-12bit") ||
					selectedDeviceType.equalsIgnoreCase("gsm-v-ai_integral") ||
					selectedDeviceType.equalsIgnoreCase("gsm-v-ai") ||
					selectedDeviceType.equalsIgnoreCase("gsm-v-int")
				  )
				{
					// Shows the chosen name using the char-array overload of setText, covering the
					// whole string.
					deviceLabel.setText( deviceName.toCharArray(), 0, deviceName.length());

					CreateInputDevice.this.selectedDeviceID = deviceID;
					CreateInputDevice.this.selectedDeviceName = deviceName;
					CreateInputDevice.this.selectedDeviceType = selectedDeviceType;
				}//if
				else
				{
					// For a device that is not an input type, the label shows the prompt text and
					// the selection is cleared, so the save button does nothing until a valid
					// device is chosen.
					String string = CreateInputDevice.this.getResources().getString(R.string.item_vdevice_input_device_type);
					deviceLabel.setText( string.toCharArray(), 0, string.length() );
					CreateInputDevice.this.selectedDeviceID = null;
					CreateInputDevice.this.selectedDeviceName = null;
					CreateInputDevice.this.selectedDeviceType = null;
				}
			}//try
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void update(JSONObject object) {
		// Kept so ItemListClickEvent can look up the clicked entry's id, name and flag later.
		jsonObj = object;
		ArrayList<HashMap<String, Object>> data = getData(object);
		DeviceListAdapter adapter = new DeviceListAdapter( this, data );
		listView.setAdapter(adapter);

	}//update

	/**
	 * Turns each device into a row map with an "image" drawable picked by its flag, ignoring case,
	 * and a "title" holding its name. Example: flag "GSMDI" or "gsm-v-int" gets
	 * multiple_inputs_32, and a flag not matched by any branch gets tabbar_smartplug_sel. A null
	 * object gives an empty list.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject object) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		try {
			if( object != null ) {
				JSONArray array = object.getJSONArray("device");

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
								else if( type.equalsIgnoreCase("gsm-v-int") ) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									item.put("image", R.drawable.multiple_inputs_32 );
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
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}//getData
}//class CreateInputDevice

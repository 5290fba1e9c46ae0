/*
 * Lets the user pick one event-type device and save it as a "fired" trigger for the rule that
 * opened this screen. onCreate registers this activity with the shared MainThread, and onResume
 * reads the rule's extras and asks MainThread for the device list of this client. The JSON
 * response arrives through update, which keeps it in jsonObj and fills the list. A row click looks
 * up the same index in jsonObj's "device" array and records the selection. The save button turns
 * that selection into a one-element trigger array stored under a "type|server|port" key.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class EventTrigger extends Activity{
	private MainThread mainThread = null;
	private ListView listView;
	/**
	 * Per-install identifier from UUIDManager, sent with every device list request.
	 */
	private String clientID = null;
	private TextView deviceLabel;
	private Button saveButton;
	/**
	 * Last device list response, kept so row clicks can read fields the list rows do not show.
	 */
	private JSONObject jsonObj = null;
	/**
	 * Current selection; set only when a "gsmevent" device is clicked and reset to null for any
	 * other type, so save has nothing to send.
	 */
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	
	private String name = null;
	/**
	 * Identity of the rule being edited, taken from the extras and used only to build the save
	 * key.
	 */
	private String rtype = null;
	private String rserver = null;
	private int rport = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers before any list request is sent in onResume, so the response has this activity
		// to reach.
		mainThread = MainThread.getMainThread();
		mainThread.setAct_event_trigger(this);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		String uuid = deviceIDManager.getUUID(this);
		clientID = uuid;
		
		setTitle(R.string.itme_trigger_event);
		setContentView(R.layout.deventtrigger);
		
		listView = (ListView)findViewById(R.id.deviceitem);
		listView.setOnItemClickListener(new ItemListClickEvent());
		
		deviceLabel = (TextView)findViewById(R.id.selectedDevice);
		
		saveButton = (Button)findViewById(R.id.save);
		saveButton.setOnClickListener(new ItemClickEvent());
	}
	
	@Override
	protected void onDestroy() {
		// Passes null to undo the registration made in onCreate before the activity goes away.
		mainThread.setAct_event_trigger(null);
		super.onDestroy();
	}
	
	public void displayToast(String message){
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * Prefixes the given text with the localized error string from R.string.error1 before showing
	 * it as a short toast.
	 */
	public void error(String error){
		String message = getResources().getString(R.string.error1);
		displayToast(message + error);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Extras are read on every resume, so a reused intent supplies the same rule each time; a
		// missing "port" reads as 0.
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		rtype = bundle.getString("type");
		rserver = bundle.getString("server");
		rport = bundle.getInt("port");

		// The list arrives later through update, not as a return value.
		mainThread.listDevice(clientID);
	}
	
	/**
	 * Replaces the stored response and builds a new adapter each time, so the list always shows
	 * the latest response in full.
	 */
	public void update(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
		
		ArrayList<HashMap<String, Object>> data = getData(jsonObj);
		DeviceListAdapter adapter = new DeviceListAdapter(EventTrigger.this,
				data);
		
		listView.setAdapter(adapter);
	}
	
	public void updateDeviceDetail(JSONObject jsonObj) {
		;
	}
	
	/**
	 * Builds one row per device, picking the icon from its "flag" case-insensitively; for example
	 * "GSMDI" gets the multiple-inputs icon, and an unknown flag falls back to the smart plug
	 * icon. A null response gives an empty list. A JSONException, such as a missing "device" array
	 * or a missing "name" key, ends the loop and returns the rows built so far.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject jsonObj) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		try {
			if (jsonObj != null) {
				JSONArray jsdata = jsonObj.getJSONArray("device");

				if (jsdata != null) {
					for (int i = 0; i < jsdata.length(); i++) {
						JSONObject jdata = (JSONObject) jsdata.get(i);
						if (jdata != null) {
							String name = jdata.getString("name");
							String type = jdata.getString("flag");

							if (name != null && type != null) {
								// Every branch adds a row, so row positions line up with array
								// indices, which the click handler relies on.
								if (type.equalsIgnoreCase("gsmswitch")) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("image", R.drawable.relay_32);
									map.put("title", name);
									data.add(map);
								} else if (type.equalsIgnoreCase("gsmdi")) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("image", R.drawable.multiple_inputs_32);
									map.put("title", name);
									data.add(map);
								} else if (type.equalsIgnoreCase("gsmevent")) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("image", R.drawable.button_32);
									map.put("title", name);
									data.add(map);
								} else if (type.equalsIgnoreCase("gsmai-4ma-20ma-12bit")
										|| type.equalsIgnoreCase("gsmai-0ma-20ma-12bit")
										|| type.equalsIgnoreCase("gsmai-0v-5v-12bit")
										|| type.equalsIgnoreCase("gsmai-0v-10v-12bit")) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("image", R.drawable.infrared_beam_sensor_32);
									map.put("title", name);
									data.add(map);
								} else if (type.equalsIgnoreCase("group")) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("image", R.drawable.opened_folder_32);
									map.put("title", name);
									data.add(map);
								} else {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("image", R.drawable.tabbar_smartplug_sel);
									map.put("title", name);
									data.add(map);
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
	}
	
	/*
	 * Device list item click event
	 */
	class ItemListClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// Reads the array entry at the clicked row position, which is why getData must
				// keep rows in array order.
				String _type = ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("flag");
				String _deviceID = ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("id");
				String _deviceName = ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("name");
				
				// Only event devices can trigger this rule; their server and port are kept along
				// with the id, name and type.
				if(_type.equalsIgnoreCase("gsmevent")) {
					deviceLabel.setText(_deviceName.toCharArray(), 0, _deviceName.length());
					
					deviceID = _deviceID;
					deviceName = _deviceName;
					
					server = ((JSONObject) jsonObj.getJSONArray("device").get(position)).getString("server");
					port = ((JSONObject) jsonObj.getJSONArray("device").get(position)).getInt("port");
					type = _type;
				} else {
					// For other types the label shows a prompt string and the selection is
					// cleared.
					String toast = getResources().getString(R.string.item_trigger_condition_device_type_event);
					
					deviceLabel.setText(toast.toCharArray(), 0, toast.length());
					
					deviceID = null;
					deviceName = null;
					
					server = null;
					port = 0;
					type = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	/*
	 * Save button click event
	 */
	class ItemClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// All three of id, type and name must be non-empty; otherwise the click does nothing
			// and shows no message.
			if(deviceID != null && deviceID.length() > 0 &&
					type != null && type.length() > 0 &&
					deviceName != null && deviceName.length() > 0) {
				
				try {
					JSONObject trigger = new JSONObject();
					
					trigger.put("type", type);
					// The event value is always "fired", so the trigger matches the device's fire
					// event and nothing else.
					trigger.put("event", "fired");
					trigger.put("id", deviceID);
					trigger.put("name", deviceName);
					
					JSONArray triggerArray = new JSONArray();
					triggerArray.put(0, trigger);
					
					// For example rtype "x", rserver "host" and rport 8080 give the key
					// "x|host|8080".
					String key = rtype + "|" + rserver + "|" + rport;
					
					mainThread.setTriggerArray(key, triggerArray);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			} 
		}
	}
}

/*
 * Lists the devices whose "flag" is "modbus_rtu" and opens SelectModbusIO for the one the user
 * taps. onCreate registers this activity with the shared MainThread and gets a client id. onResume
 * reads name, type, server and port from the launching intent and asks MainThread for the device
 * list. update takes a JSON object with a "device" array, keeps only the modbus_rtu entries in
 * jsonArray, and builds the rows with getData. The click listener looks up jsonArray by row
 * position, so the rows and jsonArray must keep the same order.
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
import com.dranoro.arctictern.InputDevice;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateModbusInputDevice extends Activity implements InputDevice {
    private ListView listView;
    private MainThread mainThread = null;
    private String clientID = null;
    /**
     * jsonObj is the last object handed to update. jsonArray is the filtered list, and its index i
     * is list row i.
     */
    private JSONObject jsonObj = null;
    private JSONArray jsonArray = null;
    /**
     * These are set when a modbus_rtu row is clicked and cleared when a row of any other flag is
     * clicked.
     */
    private String selectedDeviceID = null;
    private String selectedDeviceName = null;
    private String selectedDeviceType = null;
    
	/**
	 * These are copied from the launching intent on every resume and passed on unchanged to
	 * SelectModbusIO.
	 */
	private String name = null;
	private String type = null;
	private String server = null;
	private int    port  = 0;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set main thread handler
        mainThread = MainThread.getMainThread();
        // Registers this activity with the shared MainThread before onResume makes any list
        // request.
        mainThread.setAct_add_input_device(this);

        // generate client id
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        // The client id is sent with each device-list request in onResume.
        clientID = deviceIDManager.getUUID(this);

        setTitle(R.string.item_vdevice_modbus_input_device_create);

        setContentView(R.layout.activity_main);

        // The ListView with id head in activity_main shows one row per filtered device, and taps
        // go to ItemListClickEvent.
        listView = (ListView) findViewById(R.id.head);
        listView.setOnItemClickListener(new ItemListClickEvent());
    }

    public void displayToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void error(String msg) {
        // Puts the error1 resource text in front of the caller's message before showing it as a
        // short toast.
        msg = getResources().getString(R.string.error1) + msg;

        displayToast(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        
	    Intent intent = getIntent();//getIntent将该项目中包含的原始intent检索出来，将检索出来的intent赋值给一个Intent类型的变量intent
	    Bundle bundle = intent.getExtras();//.getExtras()得到intent所附带的额外数据
	    // The launching intent must carry extras, because bundle is used without a check.
	    // Bundle.getInt returns 0 when "port" is absent.
	    name   = bundle.getString("name");
	    type   = bundle.getString("type");
	    server = bundle.getString("server");
	    port   = bundle.getInt   ("port");

        // Asks for the device list on every resume, including when coming back from
        // SelectModbusIO.
        mainThread.listDevice(clientID);
    }

    /**
     * If jsonobj is null, the list is replaced with an empty one. A JSONException, such as an
     * entry with no "flag", stops the loop, so only the entries before it are shown.
     */
    public void update(JSONObject jsonobj) {
        jsonObj   = jsonobj;
        
        JSONArray dataJSONArray = new JSONArray();
        String    typeKeyword   = null;
        JSONObject obj          = null;
        
        
        if (jsonObj != null) {
			try {
				JSONArray tempJSONArray = jsonObj.getJSONArray("device");
				
				if (tempJSONArray != null) {
					for(int i = 0; i < tempJSONArray.length(); i++){
	                	obj = (JSONObject) tempJSONArray.get(i);
	                	typeKeyword = obj.getString("flag");
	                	// The match ignores case, so "MODBUS_RTU" is kept as well.
	                	if (typeKeyword != null && typeKeyword.equalsIgnoreCase("modbus_rtu")) {
	                		dataJSONArray.put(obj);
	                	}
	                }
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }

        // jsonArray is replaced before the new adapter is set, so click positions always refer to
        // the rows now shown.
        jsonArray = dataJSONArray;

        ArrayList<HashMap<String, Object>> data = getData(dataJSONArray);
        DeviceListAdapter deviceList = new DeviceListAdapter(this, data);
        listView.setAdapter(deviceList);
        
    }

    /**
     * Turns each entry into a row map with an "image" drawable id and a "title" taken from "name".
     * The icon is chosen by "flag", ignoring case, and any unknown flag falls to the smart-plug
     * icon. Because update passes only modbus_rtu entries, those rows get server_32. An entry
     * missing "name" or "flag" throws, and only the rows built before it are returned.
     */
    private ArrayList<HashMap<String, Object>> getData(JSONArray dataJSONArray) {
        ArrayList<HashMap<String, Object>> allData = new ArrayList<HashMap<String, Object>>();

        try {
			if (dataJSONArray != null) {
				
			    String nameString  = null;
			    String typeString  = null;
			    
			    JSONObject obj     = null;
			    
			    
				for(int i = 0; i < dataJSONArray.length(); i++) {
					HashMap<String, Object> tempHashMap5;
		        	obj = (JSONObject) dataJSONArray.get(i);
		        	
		        	if (obj != null) {
		        		nameString  = obj.getString("name");
		        		typeString  = obj.getString("flag");
		        		if (nameString != null && typeString != null) {
		        			// Relay
				            if (typeString.equalsIgnoreCase("gsmswitch")) {
				                tempHashMap5 = new HashMap<String, Object>();
				                tempHashMap5.put("image", R.drawable.relay_32); 
				                tempHashMap5.put("title", nameString);
				                allData.add(tempHashMap5);
				            } else if (typeString.equalsIgnoreCase("gsmdi")) {
				                tempHashMap5 = new HashMap<String, Object>();
				                tempHashMap5.put("image", R.drawable.multiple_inputs_32); 
				                tempHashMap5.put("title", nameString);
				                allData.add(tempHashMap5);
				            } else if (typeString.equalsIgnoreCase("gsmevent")) {
				                tempHashMap5 = new HashMap<String, Object>();
				                tempHashMap5.put("image", R.drawable.button_32); 
				                tempHashMap5.put("title", nameString);
				                allData.add(tempHashMap5);
				            } else if (typeString.equalsIgnoreCase("gsmai-4ma-20ma-12bit") ||
				                       typeString.equalsIgnoreCase("gsmai-0ma-20ma-12bit") ||
				                       typeString.equalsIgnoreCase("gsmai-0v-5v-12bit")    ||
				                       typeString.equalsIgnoreCase("gsmai-0v-10v-12bit")   ||
				                       typeString.equalsIgnoreCase("gsm-v-ai_integral") ||
				                       typeString.equalsIgnoreCase("gsm-v-ai")) {
				                tempHashMap5 = new HashMap<String, Object>();
				                tempHashMap5.put("image", R.drawable.infrared_beam_sensor_32); 
				                tempHashMap5.put("title", nameString);
				                allData.add(tempHashMap5);
				            } else if (typeString.equalsIgnoreCase("gsmdi-monitor")) {
				                tempHashMap5 = new HashMap<String, Object>();
				                tempHashMap5.put("image", R.drawable.video_camera_50); 
				                tempHashMap5.put("title", nameString);
				                allData.add(tempHashMap5);
				            } else if (typeString.equalsIgnoreCase("group")) {
				                tempHashMap5 = new HashMap<String, Object>();
				                tempHashMap5.put("image", R.drawable.opened_folder_32); 
				                tempHashMap5.put("title", nameString);
				                allData.add(tempHashMap5);
				            } else if (typeString.equalsIgnoreCase("weburl")) {
				                tempHashMap5 = new HashMap<String, Object>();
				                tempHashMap5.put("image", R.drawable.document_32); 
				                tempHashMap5.put("title", nameString);
				                allData.add(tempHashMap5);
				            } else if (typeString.equalsIgnoreCase("modbus_rtu")) {
				                tempHashMap5 = new HashMap<String, Object>();
				                tempHashMap5.put("image", R.drawable.server_32); 
				                tempHashMap5.put("title", nameString);
				                allData.add(tempHashMap5);
				            } else {
				                tempHashMap5 = new HashMap<String, Object>();
				                tempHashMap5.put("image", R.drawable.tabbar_smartplug_sel); 
				                tempHashMap5.put("title", nameString);
				                allData.add(tempHashMap5);
				            }
		        		}
		        	}
	        	}   	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

        return allData;
    }

    /**
     * Reads flag, id, name, server and port of the entry at the clicked position. If any of these
     * fields is missing, a JSONException is thrown and the click does nothing. The bounds check
     * stops a stale position from indexing past the array.
     */
    class ItemListClickEvent implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if (jsonArray != null && jsonArray.length() > 0 && position < jsonArray.length()) {
					String typeString   = ((JSONObject)(jsonArray.get(position))).getString("flag");
					String deviceIDStr  = ((JSONObject)(jsonArray.get(position))).getString("id");
					String deviceNameStr= ((JSONObject)(jsonArray.get(position))).getString("name");
					String serverStr    = ((JSONObject)(jsonArray.get(position))).getString("server");
					int    portInt      = ((JSONObject)(jsonArray.get(position))).getInt("port");
					
		        	// update stores only modbus_rtu entries, so every in-range row takes this
		        	// branch.
		        	if(typeString.equalsIgnoreCase("modbus_rtu")) {
	                    selectedDeviceID   = deviceIDStr;
	                    selectedDeviceName = deviceNameStr;
	                    selectedDeviceType = typeString;
	                    
	                    // Carries this screen's own four extras under their original keys, and the
	                    // chosen device's server and port under separate "selectedDevice…" keys.
	                    Bundle bundle = new Bundle();
	                    bundle.putString("name",                name);
	                    bundle.putString("type",                type);
	                    bundle.putString("server",              server);
	                    bundle.putInt   ("port",                port);
	                    bundle.putString("selectedDeviceID",   selectedDeviceID);
	                    bundle.putString("selectedDeviceName", selectedDeviceName);
	                    bundle.putString("selectedDeviceType", selectedDeviceType);
	                    bundle.putString("selectedDeviceServer", serverStr);
	                    bundle.putInt   ("selectedDevicePort",  portInt);
	             		Intent intent = new Intent(CreateModbusInputDevice.this, SelectModbusIO.class);
	      				intent.putExtras(bundle);
	      				startActivity(intent);                          
		        	} else {
		        		getResources().getString(R.string.item_vdevice_modbus_input_device_type);
		                
		                // A row with any other flag forgets the previous selection and opens
		                // nothing.
		                selectedDeviceID   = null;
		                selectedDeviceName = null;
		                selectedDeviceType = null;
		        	}
				}        	
			} catch (JSONException e) {
				e.printStackTrace();
			}    	
        }
    }
}

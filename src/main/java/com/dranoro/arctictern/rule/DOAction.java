/*
 * Lists the devices reported for the current client and lets the user queue an on or off output
 * action for one switch device. onCreate registers this screen with the shared MainThread and
 * wires the list and save listeners. onResume reads the connection extras and asks MainThread for
 * the device list. That list reaches update(), which keeps the JSON and fills the ListView. A row
 * tap records the device only if its flag is gsmswitch, and save pushes an action object under a
 * "type|server|port" key built the same way DefineRule builds its key.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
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

public class DOAction extends Activity
{
	private TextView deviceLabel;
	private ListView listView;
	private RadioButton onRadio;
	private RadioButton offRadio;
	private Button saveButton;
	
	/**
	 * Process-wide MainThread instance from MainThread.getMainThread(), used both to request the
	 * device list and to push the finished action.
	 */
	private MainThread mainThread = null;
	
	private String clientID = null;
	
	/**
	 * Last device JSON passed to update(); onItemClick indexes its "device" array by list
	 * position, so it must be the same object the adapter rows were built from.
	 */
	private JSONObject jsonObj = null;
	
	/**
	 * The three selected-device fields are set together for a gsmswitch row and cleared together
	 * for any other row, so either all are null or none are.
	 */
	private String selectedDeviceID = null;
	private String selectedDeviceName = null;
	
	private String selectedDeviceType = null;
	
	/**
	 * Filled from the launching intent's extras in onResume; type, server and port form the
	 * action-store key, e.g. "t", "s", 9000 give "t|s|9000".
	 */
	private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;
    
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	
    	this.mainThread = MainThread.getMainThread();
    	// Registering this activity lets MainThread refer back to this screen.
    	this.mainThread.setAct_do_action(this);
    	
    	UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
    	this.clientID = deviceIDManager.getUUID(this);
    	
        this.setTitle(R.string.item_action_device_output);
        setContentView(R.layout.doaction);
        
        this.listView = (ListView) findViewById(R.id.deviceitem);
        this.listView.setOnItemClickListener(new ItemListClickEvent());
        
        this.deviceLabel = (TextView) findViewById(R.id.selectedDevice);
        
        this.onRadio = (RadioButton) findViewById(R.id.radio1);
        this.offRadio = (RadioButton) findViewById(R.id.radio2);
        
        this.saveButton = (Button) findViewById(R.id.save);
        this.saveButton.setOnClickListener(new ItemClickEvent());
    }
	
	@Override
    public void onResume() 
    {
        super.onResume();
        
        // Extras are re-read on every resume, so the key always reflects the intent this screen
        // was started with.
        Bundle bundle = this.getIntent().getExtras();
        
        this.name = bundle.getString("name");
    	this.type = bundle.getString("type");
    	this.server = bundle.getString("server");
    	this.port = bundle.getInt("port");
    	
        // Only starts the request; the list stays empty until update() is called with the result.
        this.mainThread.listDevice(this.clientID);
    }
	
	public void displayToast(String content) 
    {
        Toast.makeText(DOAction.this, content, Toast.LENGTH_SHORT).show();
    }
	
	public void error(String errorContent)
	{
		String error = this.getResources().getString(R.string.error1);
		this.displayToast(error + errorContent);
	}
    
    /**
     * Rebuilds the adapter from scratch, so each call replaces the whole list instead of appending
     * to it.
     */
    public void update(JSONObject obj)
    {
    	this.jsonObj = obj;
    	
    	ArrayList<HashMap<String, Object>> listItem = getData(obj);
        DeviceListAdapter listItemAdapter = new DeviceListAdapter(this, listItem);
        
        this.listView.setAdapter(listItemAdapter);
    }
    
    /**
     * Turns each entry of the "device" array into one row map with an icon id under "image" and
     * the name under "title", keeping array order. For example, {"name":"Pump","flag":"GSMSwitch"}
     * gives a relay icon titled "Pump", since flags are compared without regard to case. A null
     * obj yields an empty list.
     */
    private ArrayList<HashMap<String, Object>> getData(JSONObject obj)
    {
    	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
    	
    	try 
        {
    		if (null != obj)
    		{
        		// getJSONArray throws if "device" is missing, which lands in the catch and returns
        		// whatever rows were built so far.
        		JSONArray array = obj.getJSONArray("device");

        		if (null != array)
        		{
        			for (int index = 0; index < array.length(); ++ index)
        			{
        				JSONObject item = (JSONObject) array.get(index);
        				
        				if (null != item)
                		{
                			// getString throws when a key is absent, which ends the whole loop
                			// rather than skipping just this entry.
                			String deviceName = item.getString("name");
                			String deviceType = item.getString("flag");
                			
                			if (null != deviceName && null != deviceType)
                			{
                				if (deviceType.equalsIgnoreCase("gsmswitch"))
                    			{
                    				HashMap<String, Object> map = new HashMap<String, Object>();
                    				map.put("image", R.drawable.relay_32);
                    				map.put("title", deviceName);
                    				
                    				listItem.add(map);
                    			}
                				else if (deviceType.equalsIgnoreCase("gsmdi"))
                    			{
                    				HashMap<String, Object> map = new HashMap<String, Object>();
                    				map.put("image", R.drawable.multiple_inputs_32);
                    				map.put("title", deviceName);
                    				
                    				listItem.add(map);
                    			}
                				else if (deviceType.equalsIgnoreCase("gsmevent"))
                    			{
                    				HashMap<String, Object> map = new HashMap<String, Object>();
                    				map.put("image", R.drawable.button_32);
                    				map.put("title", deviceName);
                    				
                    				listItem.add(map);
                    			}
                				else if (deviceType.equalsIgnoreCase("gsmai-4ma-20ma-12bit") ||
                						deviceType.equalsIgnoreCase("gsmai-0ma-20ma-12bit")  ||
                						deviceType.equalsIgnoreCase("gsmai-0v-5v-12bit")  ||
                						deviceType.equalsIgnoreCase("gsmai-0v-10v-12bit")  || 
                						deviceType.equalsIgnoreCase("gsm-v-ai_integral") ||
                						deviceType.equalsIgnoreCase("gsm-v-ai"))
                    			{
                    				HashMap<String, Object> map = new HashMap<String, Object>();
                    				map.put("image", R.drawable.infrared_beam_sensor_32);
                    				map.put("title", deviceName);
                    				
                    				listItem.add(map);
                    			}
                				else if (deviceType.equalsIgnoreCase("gsmdi-monitor"))
                    			{
                    				HashMap<String, Object> map = new HashMap<String, Object>();
                    				map.put("image", R.drawable.video_camera_50);
                    				map.put("title", deviceName);
                    				
                    				listItem.add(map);
                    			}
                				else if (deviceType.equalsIgnoreCase("group"))
                    			{
                    				HashMap<String, Object> map = new HashMap<String, Object>();
                    				map.put("image", R.drawable.opened_folder_32);
                    				map.put("title", deviceName);
                    				
                    				listItem.add(map);
                    			}
                				else
                    			{
                    				// Unrecognised flags still get a row with a fallback icon, so
                    				// that row positions keep lining up with array indices for
                    				// onItemClick.
                    				HashMap<String, Object> map = new HashMap<String, Object>();
                    				map.put("image", R.drawable.tabbar_smartplug_sel);
                    				map.put("title", deviceName);
                    				
                    				listItem.add(map);
                    			}
                			}
                		}
        				
        			}
        		}
    		}
        }
		catch (JSONException e) 
		{
			// On a parse error the partial list is still returned and shown.
			e.printStackTrace();
		}
    	
    	return listItem;
    }
	
	class ItemClickEvent implements View.OnClickListener 
    {
        public void onClick(View v) 
        {
        	// -1 means neither radio button is checked, 1 means on, 0 means off; with -1 nothing
        	// is pushed.
        	int selctedCondition = -1;
        	
        	if (DOAction.this.onRadio.isChecked() == true)
        	{
        		selctedCondition = 1;
        	}
        	else if (DOAction.this.offRadio.isChecked() == true)
        	{
        		selctedCondition = 0;
        	}
        	
        	// The ID is tested before equalsIgnoreCase is called on the type, and because the
        	// fields are set together a non-null ID guarantees a non-null type. Nothing happens
        	// without a selected switch and a chosen state.
        	if ( (1 == selctedCondition || 0 == selctedCondition) &&
        			DOAction.this.selectedDeviceID != null && DOAction.this.selectedDeviceType.equalsIgnoreCase("gsmswitch") &&
        			DOAction.this.selectedDeviceName != null)
        	{
            	try 
        		{
        			JSONObject act = new JSONObject();
        			
    				act.put("type", DOAction.this.selectedDeviceType);
    				act.put("id", DOAction.this.selectedDeviceID);
    				act.put("name", DOAction.this.selectedDeviceName);
    				
    				if (1 == selctedCondition)
    				{
    					act.put("operation", "on");
    				}
    				else
    				{
    					act.put("operation", "off");
    				}
    				
    				// Same "type|server|port" format as DefineRule, so the pushed action is stored
    				// under that screen's key.
    				String key = DOAction.this.type + "|" + DOAction.this.server + "|" + DOAction.this.port;
    				DOAction.this.mainThread.pushAction(key, act);
    			}
        		catch (JSONException e) 
        		{
        			e.printStackTrace();
        		}
        	}
        }
    }
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener
    {
		public void onItemClick(AdapterView<?> parent, View view, 
	            int position, long id) 
        {
			try 
			{
				// Reads the tapped entry straight from the stored JSON by position, which relies
				// on getData having produced exactly one row per array entry in order.
				String deviceType = ((JSONObject) DOAction.this.jsonObj.getJSONArray("device").get(position)).getString("flag");
				String deviceID = ((JSONObject) DOAction.this.jsonObj.getJSONArray("device").get(position)).getString("id");
				String deviceName = ((JSONObject) DOAction.this.jsonObj.getJSONArray("device").get(position)).getString("name");
				
				if (deviceType.equalsIgnoreCase("gsmswitch"))
    			{
					DOAction.this.deviceLabel.setText(deviceName.toCharArray(), 0, deviceName.length());
					
					DOAction.this.selectedDeviceID = deviceID;
					DOAction.this.selectedDeviceName = deviceName;
					DOAction.this.selectedDeviceType = deviceType;
    			}
				else
				{
					// For any device that is not a switch, the label shows a hint and the
					// selection is cleared, so a later save does nothing.
					String tipString = DOAction.this.getResources().getString(R.string.item_action_do_device_type); 
					DOAction.this.deviceLabel.setText(tipString.toCharArray(), 0, tipString.length());
					
					DOAction.this.selectedDeviceID = null;
					DOAction.this.selectedDeviceName = null;
					DOAction.this.selectedDeviceType = null;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
        }
    }
}

/*
 * Lists the server's devices, keeps only the modbus_rtu ones, and lets the user pick one to
 * continue to bus selection for a new output device. onCreate gives the shared MainThread a
 * reference to this activity. onResume reads the new device's name, type, server and port from the
 * launching intent, then asks MainThread for the device list. update filters the reply into
 * jsonArray and builds the list rows, and the click handler indexes that same array by row
 * position. Picking a modbus_rtu row forwards the four original extras plus the picked device's
 * id, name, flag, server and port to ModbusActionSelectBus.
 */
package com.dranoro.arctictern.vmonitor;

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
import com.dranoro.arctictern.modbus_rtu.ModbusActionSelectBus;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateModbusOutputDevice extends Activity {
	private MainThread mainThread = null;
	private String clientID = null;
	private ListView listView;
	private JSONObject jsonObj = null;
	private JSONArray jsonArray = null;
	private String selectedDeviceID = null;
	private String selectedDeviceName = null;
	private String selectedDeviceType = null;
	
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The reference given to MainThread is what lets code outside this class reach the public
        // update and error methods.
        mainThread = MainThread.getMainThread();
        mainThread.setAct_create_modbus_output_device(this);
        
        // The client ID is this install's UUID and is sent with every listDevice request made in
        // onResume.
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		String uuid = deviceIDManager.getUUID(this);
		clientID = uuid;
		
		this.setTitle(R.string.item_vdevice_modbus_output_device_create);
        setContentView(R.layout.activity_main);
        
        listView = (ListView)findViewById(R.id.head);
        listView.setOnItemClickListener(new ItemListClickEvent());
    }
	
	public void displayToast(String s)
	{
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); 
	}
	
	/**
	 * Error text is shown as the localized error1 prefix followed by the given message, in a short
	 * toast.
	 */
	public void error(String error)
	{
		String prefix = this.getResources().getString(R.string.error1);
		displayToast(prefix + error);
	}
	
	public void onResume()
	{
		super.onResume();
		
		// The activity must be started with extras, since b is used without a null check; a
		// missing port key reads as 0.
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		name = b.getString("name");
		type = b.getString("type");
		server = b.getString("server");
		port = b.getInt("port");
		
		// The list is requested on every resume, so it is reloaded when the user comes back from
		// the next screen.
		mainThread.listDevice(clientID);
	}
	
	/**
	 * Builds a new array of only modbus_rtu entries; for example, device entries [A modbus_rtu, B
	 * gsmswitch, C modbus_rtu] give [A, C] and rows 0 and 1.
	 */
	public void update(JSONObject jsonObj)
	{
		this.jsonObj = jsonObj;
		
		JSONArray array = new JSONArray();
		try {
			if( jsonObj != null )
			{
				// getJSONArray throws rather than returning null when "device" is absent, so the
				// catch runs and an empty list is shown.
				JSONArray array2 = jsonObj.getJSONArray("device");
				if( array2 != null )
				{
					for(int index = 0; index < array2.length(); index++)
					{
						JSONObject obj = (JSONObject)array2.get(index);
						// An entry without "flag" throws and ends the loop, but entries already
						// added stay in the array that gets displayed.
						String type = obj.getString("flag");						
						if( type != null )
						{
							if( type.equalsIgnoreCase("modbus_rtu") )
								array.put(obj);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// jsonArray must be the same array the rows came from, since onItemClick maps row position
		// straight to an index in it.
		jsonArray = array;
		ArrayList<HashMap<String, Object>> mylist = getData(array);   
		DeviceListAdapter adapter = new DeviceListAdapter(this, mylist);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Turns each entry into a row map with keys "image" (a drawable chosen by flag) and "title"
	 * (the name); flags not matched below get the smartplug icon.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray array)
	{
		ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		try {
			if( array != null )
			{
				for(int index = 0; index < array.length(); index++)
				{
					JSONObject obj = (JSONObject)array.get(index);
					if( obj != null )
					{
						String name = obj.getString("name");
						String type = obj.getString("flag");

						if( name != null && type != null )
						{
							if( type.equalsIgnoreCase("gsmswitch") )
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("image", R.drawable.relay_32);
						        map.put("title", name);
						        mylist.add(map);
							}
							else if( type.equalsIgnoreCase("gsmdi") )
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("image", R.drawable.multiple_inputs_32);
						        map.put("title", name);
						        mylist.add(map);
							}
							else if( type.equalsIgnoreCase("gsmevent") )
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("image", R.drawable.button_32);
						        map.put("title", name);
						        mylist.add(map);
							}
							else if( type.equalsIgnoreCase("gsmai-4ma-20ma-12bit")			// 4 - 20mA
									|| type.equalsIgnoreCase("gsmai-0ma-20ma-12bit") 		// 0 - 20mA
									|| type.equalsIgnoreCase("gsmai-0v-5v-12bit")			// 0 - 5V
									|| type.equalsIgnoreCase("gsmai-0v-10v-12bit") 		// 0 - 10V
									|| type.equalsIgnoreCase("gsm-v-ai_integral") 			// integral
									|| type.equalsIgnoreCase("gsm-v-ai") )
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("image", R.drawable.infrared_beam_sensor_32);
						        map.put("title", name);
						        mylist.add(map);
							}
							else if( type.equalsIgnoreCase("gsmdi-monitor") )
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("image", R.drawable.video_camera_50);
						        map.put("title", name);
						        mylist.add(map);
							}
							else if( type.equalsIgnoreCase("group") )
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("image", R.drawable.opened_folder_32);
						        map.put("title", name);
						        mylist.add(map);
							}
							else if( type.equalsIgnoreCase("weburl") )
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("image", R.drawable.document_32);
						        map.put("title", name);
						        mylist.add(map);
							}
							else if( type.equalsIgnoreCase("modbus_rtu") )
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("image", R.drawable.server_32);
						        map.put("title", name);
						        mylist.add(map);
							}
							else
							{
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("image", R.drawable.tabbar_smartplug_sel);
						        map.put("title", name);
						        mylist.add(map);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mylist; 
	}

	class ItemListClickEvent implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			try 
			{
				// Ignores taps made before any list arrived or on positions past the end of the
				// filtered array.
				if( jsonArray == null || jsonArray.length() <= 0 )
					return ;
				
				if( position >= jsonArray.length() )
					return ;
				
				// All five fields are read before any state changes, so a missing field throws and
				// no screen is opened.
				String selectedType = ((JSONObject)jsonArray.get(position)).getString("flag");
				String servername = ((JSONObject)jsonArray.get(position)).getString("id");
				String serverdisplay = ((JSONObject)jsonArray.get(position)).getString("name");
				String server2 = ((JSONObject)jsonArray.get(position)).getString("server");
				int port2 = ((JSONObject)jsonArray.get(position)).getInt("port");

				// update keeps only modbus_rtu entries, so a tapped row normally takes this
				// branch.
				if( selectedType.equalsIgnoreCase("modbus_rtu") )
				{
					selectedDeviceID = servername;
					selectedDeviceName = serverdisplay;
					selectedDeviceType = selectedType;
					
					// The bundle carries both the device being created (name, type, server, port)
					// and the bus device the user picked.
					Bundle bundle = new Bundle();
					bundle.putString("name", name);
					bundle.putString("type", type);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					bundle.putString("selectedDeviceID", selectedDeviceID);
					bundle.putString("selectedDeviceName", selectedDeviceName);
					bundle.putString("selectedDeviceType", selectedDeviceType);
					bundle.putString("selectedDeviceServer", server2);
					bundle.putInt("selectedDevicePort", port2);
					
					Intent intent = new Intent(CreateModbusOutputDevice.this, ModbusActionSelectBus.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else
				{
					getResources().getString(R.string.item_vdevice_modbus_input_device_type);
					
					// Any other type clears the previous selection.
					selectedDeviceID = null;
					selectedDeviceName = null;
					selectedDeviceType = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

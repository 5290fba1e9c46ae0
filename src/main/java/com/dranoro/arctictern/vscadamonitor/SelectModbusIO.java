/*
 * Lists the IO points of one device and opens the index selector for the one the user taps.
 * onResume reloads the device details from the launching intent, registers this activity with the
 * shared MainThread and asks it for that device's details. update then flattens the returned
 * network, bus and io arrays into a single list and shows it. The flattened array is kept in
 * jsonArray so that a tapped row position maps straight to its IO entry. That entry's name, id and
 * data size are forwarded along with all the inherited intent extras.
 */
package com.dranoro.arctictern.vscadamonitor;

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

public class SelectModbusIO extends Activity implements DeviceDetail{

	// for socket data
	private MainThread mainThread = null;
	/**
	 * Identifier from UUIDManager, sent with the detail request in onResume.
	 */
	private String clientID = null;

	// for UI
	private ListView listView;
	private JSONObject jsonObj = null;
    /**
     * Flattened IO list from the latest update; null until the first update, which the click
     * handler checks before indexing into it.
     */
    private JSONArray jsonArray = null;
    
	// for parent intent
	private String selectedDeviceID = null;
    private String selectedDeviceName = null;
    private String selectedDeviceType = null;
    private String selectedDeviceServer = null;
    private int selectedDevicePort = -1;
	/**
	 * name, type, server and port are not used here except to be forwarded unchanged to the next
	 * screen, which joins them into the key for pushing an input device.
	 */
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init socket
		mainThread = MainThread.getMainThread();
		clientID = UUIDManager.getDeviceIDManager().getUUID(this);
		
		// set layout
		setContentView(R.layout.activity_main);
		// init listview
		listView = (ListView) findViewById(R.id.head);
        listView.setOnItemClickListener(new ItemListClickEvent());
	}
	
    public void displayToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void error(final String msg)
	{
		String err = this.getResources().getString(R.string.error1);
		displayToast(err + msg);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//socket
		mainThread.setAct_device_detail(this);
        
		// Extras are reread on every resume, not only in onCreate, so the title and the request
		// always follow the current intent.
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
		this.setTitle(selectedDeviceName);
		//send socket
		mainThread.deviceDetail(clientID, selectedDeviceID, selectedDeviceServer, selectedDevicePort);
	}
	
	@Override
	public void update(JSONObject status, int dump_length)
	{	
		jsonObj = status;
		JSONArray jsonArrayIO = new JSONArray();
		try {
			JSONArray jsonBusArray = null;
			JSONObject jsonBusObj = null;
			// A missing key or a wrong type throws JSONException and ends the walk; IO entries
			// gathered before that point are still shown.
			JSONArray jsonNetArray = status.getJSONArray("network");
			for(int i = 0; i < jsonNetArray.length(); ++i) {
				JSONObject netObj = jsonNetArray.getJSONObject(i);
				jsonBusArray = netObj.getJSONArray("bus");
				for(int j = 0; j < jsonBusArray.length(); ++j) {
					jsonBusObj = jsonBusArray.getJSONObject(j);
					JSONArray jsonIOArray = jsonBusObj.getJSONArray("io");
					for(int k = 0; k < jsonIOArray.length(); ++k) {
						JSONObject ioObj = jsonIOArray.getJSONObject(k);
						// For example, network id 1, bus id 2 and io id 3 give fullId "1.2.3". put
						// changes the io object inside status itself, because org.json hands back
						// the contained object.
						ioObj.put("fullId",  netObj.getInt("id") + "." + jsonBusObj.getInt("id") + "." + ioObj.getInt("id"));
						jsonArrayIO.put(ioObj);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Assigned before the adapter is set, so row positions and jsonArray indices refer to the
		// same entries.
		jsonArray = jsonArrayIO;
		ArrayList<HashMap<String, Object>> listData = getData(jsonArrayIO);
		DeviceListAdapter adapter = new DeviceListAdapter(this, listData);
		listView.setAdapter(adapter);
	}

	@Override
	public void updateStatus(JSONObject status)
	{
	}
	
	/**
	 * Builds one row per IO with the server icon and the title "name fullId". A null array gives
	 * an empty list, and a JSONException stops adding rows at the failing entry.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray item) {
		ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
		if (item != null) {
			JSONObject jsonObj = null;
	        HashMap<String, Object> map = null;
	        
	        try {
	            for (int i = 0; i < item.length(); i++)
	            {
	            	String title = "";
	                jsonObj = (JSONObject) item.get(i);
					title = jsonObj.getString("name");
					String fullID = jsonObj.getString("fullId");
					map = new HashMap<String, Object>();
					map.put("image", R.drawable.server_32);
					map.put("title", title + " " + fullID);
					listData.add(map);
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		}
        return listData;
    }
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try{
				// The bounds check covers a tap that arrives before the first update, or after a
				// shorter list has replaced the array.
				if(jsonArray != null && jsonArray.length() > 0 && position < jsonArray.length()) {
			        JSONObject ioObj = (JSONObject)jsonArray.get(position);
					String name = ioObj.getString("name");
					String fullID = ioObj.getString("fullId");
					JSONArray devFuncArray = ioObj.getJSONObject("data").getJSONArray("dev_func");
					// Only the first dev_func value chooses the branch; values outside 1 to 6 open
					// nothing.
					int io_func = devFuncArray.getInt(0);
					if(io_func >= 1 && io_func <= 4) {
	
						JSONArray devDataSize = ioObj.getJSONObject("data").getJSONArray("data_size");
						int io_data_size_hi = devDataSize.getInt(0);
						int io_data_size_low = devDataSize.getInt(1);
						// data_size holds the count as a high and a low byte, so [1, 4] gives
						// 1*256 + 4 = 260 index rows on the next screen.
						int io_data_size = (io_data_size_hi << 8) | io_data_size_low;
		
						Bundle bundle = new Bundle();
						bundle.putString("name", name);
						bundle.putString("type", type);
						bundle.putString("server", server);
						bundle.putInt("port", port);
				        bundle.putString("selectedDeviceID", selectedDeviceID);
				        bundle.putString("selectedDeviceName", selectedDeviceName);
					    bundle.putString("selectedDeviceType", selectedDeviceType);
					    bundle.putString("selectedDeviceServer", selectedDeviceServer);
					    bundle.putInt("selectedDevicePort", selectedDevicePort);
				        // selectedIOName repeats name; the next screen reads both keys.
				        bundle.putString("selectedIOName", name);
					    bundle.putString("selectedIOID", fullID);
					    bundle.putInt("selectedIODataSize", io_data_size);
						Intent intent = new Intent(SelectModbusIO.this, SelectModbusIOIndex.class);
						intent.putExtras(bundle);
						SelectModbusIO.this.startActivity(intent);
					}
					else if (io_func >= 5 && io_func <= 6)
					{
						Bundle bundle = new Bundle();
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
					    bundle.putString("selectedIOID", fullID);
					    // Functions 5 and 6 always offer exactly one index, 0.
					    bundle.putInt("selectedIODataSize", 1);
						Intent intent = new Intent(SelectModbusIO.this, SelectModbusIOIndex.class);
						intent.putExtras(bundle);
						SelectModbusIO.this.startActivity(intent);
					}
				}
			}catch(JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

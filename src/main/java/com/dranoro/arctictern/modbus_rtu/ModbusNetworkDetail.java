/*
 * Shows the properties of one network of a device, chosen by the "index" extra, as a read-only
 * list. On resume the activity reads the device extras and the index, registers itself with
 * MainThread as the device-detail receiver and requests the device detail. update picks element
 * index from the "network" array, records its "flag" in networkFlag and sets the window title from
 * the flag and id. Only then does it call getData, which reads networkFlag to decide which rows to
 * build.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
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

public class ModbusNetworkDetail extends Activity implements DeviceDetail
{
	private ListView listView;

	private MainThread mainThread = null;
	private JSONObject jsonObj = null;
	
	
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port =0;
	private String type = null;
	/**
	 * Position in the "network" array; it is -1 until onResume runs, and update draws nothing
	 * while it is negative. Bundle.getInt yields 0 when the extra is absent.
	 */
	private int index = -1;
	/**
	 * Set by update before getData runs; getData depends on that order.
	 */
	private String networkFlag = null;
	
	private int state = -2;
	
	String clientID = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		String uuid = deviceIDManager.getUUID(this);
		clientID = uuid;
		
		mainThread = MainThread.getMainThread();
		
		setContentView(R.layout.activity_main);

		listView = (ListView) findViewById(R.id.head);
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mainThread.setAct_device_detail(this);
		
		Bundle bundle = this.getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");
		index = bundle.getInt("index");


    	mainThread.deviceDetail(clientID, deviceID, server, port);
	}

	private void displayToast(String s)
	{
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds rows in a fixed order: id, type (networkFlag) and number of buses, then, for ethernet
	 * or wifi only, state and the start, stop and check scripts. A missing key ends the build at
	 * that point and the rows added so far are still returned; for example, a network without
	 * "bus" shows only the id and type rows.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject network)
	{
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		
		try {
		
			int networkId = network.getInt("id");
			String title1 = getResources().getString(R.string.item_id) + 
					networkId;
			
			HashMap<String, Object> tempHashMap1 = new HashMap<String, Object>();
			tempHashMap1.put("image", R.drawable.info_50);
			tempHashMap1.put("title", title1);
			
			arrayList.add(tempHashMap1);
			
			
			title1 = getResources().getString(R.string.item_type2) + 
					networkFlag;
			HashMap<String, Object> tempHashMap11 = new HashMap<String, Object>();
			tempHashMap11.put("image", R.drawable.info_50);
			tempHashMap11.put("title", title1);
			
			arrayList.add(tempHashMap11);

			
			String title2 = getResources().getString(R.string.item_bus) 
					+ network.getJSONArray("bus").length();
			
			HashMap<String, Object> tempHashMap2 = new HashMap<String, Object>();
			tempHashMap2.put("image", R.drawable.info_50);
			tempHashMap2.put("title", title2);
			
			arrayList.add(tempHashMap2);
			
			// Serial networks stop after the three common rows; a flag that matches neither branch
			// does the same.
			if(networkFlag.equalsIgnoreCase("serial")){
				// serial networks show no state or scripts
			}
			else if(networkFlag.equalsIgnoreCase("ethernet") || networkFlag.equalsIgnoreCase("wifi")){
				String state = network.getString("state");
				String title3 = getResources().getString(R.string.item_state) 
						+ state;
				
				HashMap<String, Object> tempHashMap3 = new HashMap<String, Object>();
				// A state other than ready or running leaves this row without an image.
				if(state.equalsIgnoreCase("ready")){
					tempHashMap3.put("image", R.drawable.lock_50);
				}
				else if(state.equalsIgnoreCase("running")){
					tempHashMap3.put("image", R.drawable.unlock_50);
				}
				tempHashMap3.put("title", title3);
				
				arrayList.add(tempHashMap3);
				
				String title4 = getResources().getString(R.string.item_connect_script) 
						+ network.getString("start");
				HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
				tempHashMap4.put("image", R.drawable.info_50);
				tempHashMap4.put("title", title4);
				
				arrayList.add(tempHashMap4);
				
				String title5 = getResources().getString(R.string.item_disconnect_script) 
						+ network.getString("stop");
				HashMap<String, Object> tempHashMap5 = new HashMap<String, Object>();
				tempHashMap5.put("image", R.drawable.info_50);
				tempHashMap5.put("title", title5);
				
				arrayList.add(tempHashMap5);
				
				String title6 = getResources().getString(R.string.item_check_script) 
						+ network.getString("check");
				HashMap<String, Object> tempHashMap6 = new HashMap<String, Object>();
				tempHashMap6.put("image", R.drawable.info_50);
				tempHashMap6.put("title", title6);
				
				arrayList.add(tempHashMap6);
				
				
				
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		return arrayList;
	}

	@Override
	public void update(JSONObject jsonObj, int state) {
		this.jsonObj = jsonObj;
		this.state = state;
		try {
			if(this.jsonObj != null && index >= 0){
				
				JSONArray networkArray = jsonObj.getJSONArray("network");
				// An index past the end of the array throws JSONException, which is caught below
				// and leaves the list unchanged.
				JSONObject network = networkArray.getJSONObject(index);
				networkFlag = network.getString("flag");
				
				// A flag other than serial, ethernet or wifi leaves the title empty.
				String title = "";
				if(networkFlag.equalsIgnoreCase("serial")){
					title = getResources().getString(R.string.item_serial) + network.getInt("id");
		        } else if(networkFlag.equalsIgnoreCase("ethernet") || networkFlag.equalsIgnoreCase("wifi")){
		        	title = getResources().getString(R.string.item_tcp) + network.getInt("id");
		        }
				this.setTitle(title);
				
				ArrayList<HashMap<String, Object>> arrayList = getData(network);
				
				DeviceListAdapter adapter = new DeviceListAdapter(ModbusNetworkDetail.this, arrayList);
				listView.setAdapter(adapter);
				

			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateStatus(JSONObject jsonObj) {
		
	}

	@Override
	public void error(String arg0) {
		// Shows the error1 text followed by the reported message.
		String toast = getResources().getString(R.string.error1);
		displayToast(toast + arg0);
	}
	
}

/*
 * Shows the I/O entries of one bus in a device's Modbus RTU configuration, and lets the user open,
 * add or remove them. onResume reads the device's connection details and the network and bus
 * positions from the launching intent, registers with the shared MainThread and asks it for the
 * device detail. update then stores that JSON, titles the screen and turns the bus's io array into
 * rows through getData. Row 0 opens a creation screen chosen by the network flag, and each later
 * row maps to an io position by subtracting dummyItemNumber. The context menu's delete sends a
 * remove request, and the ok callback reloads the detail.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceDetail;
import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.ResponseError;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces MainThread is given in onResume: update delivers the device
 * detail, while ok and error report request outcomes.
 */
public class ModbusIOList extends Activity implements DeviceDetail, ResponseError {
	
	private ListView listView;
	private MainThread mainThread = null;
	/**
	 * Last device detail received. The click and menu handlers re-walk
	 * network[index].bus[index2].io from it, so while it is null, only row 0 does anything.
	 */
	private JSONObject jsonObj = null;
	
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	/**
	 * Position of the network in the "network" array, and (index2) of the bus in that network's
	 * "bus" array; update returns early while either is negative.
	 */
	private int index = -1;
	private int index2 = -1;
	private String networkFlag = null;
	private String busState = null;
	private int state = -2;
	String clientID = null;
    /**
     * Position of the last long-pressed row, recorded before the context menu opens and read by
     * onContextItemSelected.
     */
    private int itemLongClickSelected = 0;
    /**
     * Count of fixed rows ahead of the io rows (the "add" row), so io position = row position -
     * dummyItemNumber; e.g. row 3 maps to io entry 2.
     */
    int dummyItemNumber = 1; 
    
	private static final int CONTEXT_MENU_DETAIL = 0;
	private static final int CONTEXT_MENU_DELETE = 1;
	private static final int CONTEXT_MENU_CANCEL = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		mainThread = MainThread.getMainThread();
		setContentView(R.layout.activity_main);
		listView = (ListView)findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());
		// Returning false leaves the long click unconsumed, so the list still opens the context
		// menu built below.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				itemLongClickSelected = position;
                return false;
			}
		});
		
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg1,
					ContextMenu.ContextMenuInfo arg2) {
				menu.setHeaderTitle(R.string.item_rtu_io_context_menu_name);
				// The item ids are the CONTEXT_MENU constants that onContextItemSelected compares
				// against.
				menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
			}
		});
	}

	public void reload(){
		// The device id, server and port come from the intent extras read in onResume, so this
		// must run after those are set.
		mainThread.deviceDetail(clientID, deviceID, server, port);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Registration happens on every resume, before reload issues the request.
		mainThread.setAct_device_detail(this);
		mainThread.setAct_response_error(this);
		// Extras are re-read on each resume; Bundle.getInt returns 0 for an absent key, not the -1
		// the fields start with.
		final Bundle bundle = this.getIntent().getExtras();
    	deviceID = bundle.getString("id");
    	deviceName = bundle.getString("name");
    	server = bundle.getString("server");
    	port = bundle.getInt("port");
    	type = bundle.getString("type");
    	index = bundle.getInt("index");
    	index2 = bundle.getInt("index2");
		reload();
	}
	
	private void displayToast(String s){
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, s, duration);
		toast.show();
	}
	
	/**
	 * Row 0 is always the "add I/O" entry; each io entry then gives a row titled item_io + id + "
	 * " + name, e.g. id 3, name "pump" gives "<item_io>3 pump". An entry that fails to parse is
	 * logged and skipped.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray ioArray){
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		
		String title1 = this.getResources().getString(R.string.item_rtu_add_io);
		HashMap<String, Object> tempHashMap1 = new HashMap<String, Object>();
		tempHashMap1.put("image", R.drawable.plus_50);
		tempHashMap1.put("title", title1);
		arrayList.add(tempHashMap1);
		
		if(ioArray != null && ioArray.length() > 0){
			for(int i=0;i<ioArray.length();i++){
				try{
					JSONObject io = ioArray.getJSONObject(i);
					int id = io.getInt("id");
					String name = io.getString("name");
					String title = this.getResources().getString(R.string.item_io) + id + " " + name;
					HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
					// busState is set by update just before getData runs; a state other than ready
					// or running leaves the row with no image.
					if(this.busState.equalsIgnoreCase("ready")){
						tempHashMap4.put("image", R.drawable.lock_50);	
					}else if(this.busState.equalsIgnoreCase("running")){
						tempHashMap4.put("image", R.drawable.unlock_50);
					}
					tempHashMap4.put("title", title);
					arrayList.add(tempHashMap4);
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}

		return arrayList;
	}

	@Override
	public void update(JSONObject json, int state) {
		// The JSON and state are stored before the checks, so the click handlers see the newest
		// detail even when the list is not rebuilt.
		this.jsonObj = json;
		this.state = state;
		
		try{
			if(this.jsonObj == null){
				return;
			}
			if(index < 0 || index2 < 0){
				return;
			}

			// A JSONException here, for example from an index past the end of an array, is logged
			// and leaves the old list and title in place.
			JSONArray networkArray = json.getJSONArray("network");
			JSONObject network = networkArray.getJSONObject(index);
			this.networkFlag = network.getString("flag");
			JSONArray busArray = network.getJSONArray("bus");
			JSONObject bus = busArray.getJSONObject(index2);
			JSONArray ioArray = bus.getJSONArray("io");
			busState = bus.getString("state");
			
			// E.g. a serial network with id 1 and bus id 2 gives "<item_serial>1 <item_bus>2"; any
			// other flag gets only the bus part.
			String title = "";
			if(networkFlag.equalsIgnoreCase("serial")){
				title += this.getResources().getString(R.string.item_serial) + network.getInt("id");
			}else if(networkFlag.equalsIgnoreCase("ethernet") || networkFlag.equalsIgnoreCase("wifi")){
				title += this.getResources().getString(R.string.item_tcp) + network.getInt("id");
			}
			title += " " + this.getResources().getString(R.string.item_bus) + bus.getInt("id");
			this.setTitle(title);
			
			ArrayList<HashMap<String, Object>> data = getData(ioArray);
			// A new adapter is built on every update rather than changing the existing one.
			DeviceListAdapter adapter = new DeviceListAdapter(this, data);
			this.listView.setAdapter(adapter);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public void updateStatus(JSONObject json) {
		//do nothing
	}
	
	@Override
	public void ok(String desc) {
		// Re-requests the detail so the list reflects the changed configuration.
		reload();
	}

	@Override
	public void error(String error) {
		// The server's message is appended to the error1 prefix.
		String toast = this.getResources().getString(R.string.error1);
		displayToast(toast + error);
	}
	
	/**
	 * Builds a dotted id from the ids (not positions) along the path, e.g. network id 1, bus id 2,
	 * io id 5 gives "1.2.5". It returns null if no detail is held, any position is negative or a
	 * lookup fails.
	 */
	public String getFullIOID(int index, int index2, int index3){
		String ret = null;
		if(jsonObj != null && index >= 0 && index2 >= 0 && index3 >= 0){
			try {
				JSONArray networkArray = jsonObj.getJSONArray("network");
				JSONObject network = networkArray.getJSONObject(index);
				JSONArray busArray = network.getJSONArray("bus");
				JSONObject bus = busArray.getJSONObject(index2);
				JSONArray ioArray = bus.getJSONArray("io");
				JSONObject io = ioArray.getJSONObject(index3);
				ret = "" + network.getInt("id") + "." + bus.getInt("id") + "." + io.getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item){
		int itemId = item.getItemId();
		// Acts only on long-pressed io rows while a detail is held, and always passes the item on
		// to the superclass.
		if(itemLongClickSelected >= dummyItemNumber && jsonObj != null && index >= 0 && index2 >= 0)
		{
			try {
				JSONArray networkArray = jsonObj.getJSONArray("network");
				JSONObject network = networkArray.getJSONObject(index);
				JSONArray busArray = network.getJSONArray("bus");
				JSONObject bus = busArray.getJSONObject(index2);
				JSONArray ioArray = bus.getJSONArray("io");
				// Guards against a row position past the io array, e.g. when the list is older
				// than the stored JSON.
				if(itemLongClickSelected - dummyItemNumber < ioArray.length()){
					int index3 = itemLongClickSelected - dummyItemNumber;
					JSONObject io = ioArray.getJSONObject(index3);
					if(itemId == CONTEXT_MENU_DETAIL){
						Bundle bundle = new Bundle();
			    		bundle.putString("id", deviceID);
			    		bundle.putString("name", deviceName);
			    		bundle.putString("server", server);
			    		bundle.putInt("port", port);
			    		bundle.putString("type", type);
			    		bundle.putInt("index", index);
			    		bundle.putInt("index2", index2);
			    		bundle.putInt("index3", index3);
			    		JSONObject io_data = io.getJSONObject("data");
			    		// The first dev_func element picks the detail screen: 1 to 4 opens
			    		// ModbusIO01_04Detail, 5 or 6 opens ModbusIO05_06Detail, and other values
			    		// open nothing.
			    		int dev_func = io_data.getJSONArray("dev_func").getInt(0);
			    		if(dev_func >= 1 && dev_func <= 4){
				    		Intent intent = new Intent();
				    		intent.setClass(this, ModbusIO01_04Detail.class);   
				    		intent.putExtras(bundle); 
				    		startActivity(intent);
			    		}else if(dev_func >= 5 && dev_func <= 6){
			    			Intent intent = new Intent();
				    		intent.setClass(this, ModbusIO05_06Detail.class);   
				    		intent.putExtras(bundle); 
				    		startActivity(intent);
			    		}
					}
					else if(CONTEXT_MENU_DELETE == itemId)
					{
						String fullIOID = getFullIOID(index, index2, index3);
						if(fullIOID != null && fullIOID.length() > 0)
						{
							// Sends e.g. {"flag":"io","flag2":"remove","data":{"id":"1.2.5"}} as
							// the configuration change.
							JSONObject data = new JSONObject();
							data.put("id", fullIOID);
							JSONObject json = new JSONObject();
							json.put("flag", "io");
							json.put("flag2", "remove");
							json.put("data", data);
							mainThread.updateRTUConfiguration(clientID, deviceID, json.toString(), server, port);
						}
					}
					
				}						
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}
	
	/**
	 * Row 0 opens a creation screen; later rows open the detail screen for their io entry, with
	 * the same dev_func choice as the context menu.
	 */
	class ItemListClickEvent implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			
			// The bundle carries the device connection details and the network and bus positions;
			// index3 is added only for io rows.
			Bundle bundle = new Bundle();

    		bundle.putString("id", deviceID);
    		bundle.putString("name", deviceName);
    		bundle.putString("type", type);
    		bundle.putString("server", server);
    		bundle.putInt("port", port);
    		bundle.putInt("index", index);
    		bundle.putInt("index2", index2);
    		
    		if(position == 0){ 
    			Intent intent = new Intent();
	    		// A serial network opens CreateSerialModbusIO; ethernet or wifi opens
	    		// CreateTCPModbusIO.
	    		if(networkFlag.equalsIgnoreCase("serial")){
	    			intent.setClass(ModbusIOList.this, CreateSerialModbusIO.class);
	    		}else if(networkFlag.equalsIgnoreCase("ethernet") || networkFlag.equalsIgnoreCase("wifi")){
	    			intent.setClass(ModbusIOList.this, CreateTCPModbusIO.class);
	    		}
	    		intent.putExtras(bundle); 
	    		startActivity(intent);
    		}else if(position >= dummyItemNumber && jsonObj != null && index >= 0 && index2 >= 0){
    				try {
						JSONArray networkArray = jsonObj.getJSONArray("network");
						JSONObject network = networkArray.getJSONObject(index);
						JSONArray busArray = network.getJSONArray("bus");
						JSONObject bus = busArray.getJSONObject(index2);
						JSONArray ioArray = bus.getJSONArray("io");
						if(position - dummyItemNumber < ioArray.length()){
							// Same row-to-io mapping as the context menu: row position minus the
							// single "add" row.
							int index3 = position - dummyItemNumber;
							JSONObject io = ioArray.getJSONObject(index3);
							bundle.putInt("index3", index3);
							JSONObject io_data = io.getJSONObject("data");
				    		int dev_func = io_data.getJSONArray("dev_func").getInt(0);
				    		if(dev_func >= 1 && dev_func <= 4){
					    		Intent intent = new Intent();
					    		intent.setClass(ModbusIOList.this, ModbusIO01_04Detail.class);   
					    		intent.putExtras(bundle); 
					    		startActivity(intent);
				    		}else if(dev_func >= 5 && dev_func <= 6){
				    			Intent intent = new Intent();
					    		intent.setClass(ModbusIOList.this, ModbusIO05_06Detail.class);   
					    		intent.putExtras(bundle); 
					    		startActivity(intent);
				    		}
						}		
					} catch (JSONException e) {
						e.printStackTrace();
					}			
    		}
		}
	}
}

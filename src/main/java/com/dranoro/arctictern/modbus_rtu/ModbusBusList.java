/*
 * Lists the buses of one network on a remote device and lets the user add, open, start, stop or
 * delete them. onResume reads the device address and network index from the intent, registers the
 * activity with the shared MainThread as detail receiver and as result receiver, and requests the
 * device detail. update stores the returned JSON and rebuilds the list. Row 0 is always an add-bus
 * entry, so each bus row sits one position below its index in the bus array, and dummyItemNumber
 * holds that offset for taps and menu actions. A long press records the row; the context menu then
 * opens the detail screen or sends a start, stop or remove command, and an ok result triggers
 * reload.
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

public class ModbusBusList extends Activity implements DeviceDetail, ResponseError {
	private MainThread mainThread = null;
	/**
	 * Whole device JSON from the latest update; taps and menu actions re-read the bus array from
	 * here rather than from the adapter rows.
	 */
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	/**
	 * Network position from the intent; it stays 0 rather than -1 after onResume when the extra is
	 * missing, because Bundle.getInt defaults to 0.
	 */
	private int index = -1;
	/**
	 * Set by update and read by the click handler to choose the create screen.
	 */
	private String networkFlag = null;
	private int state = -2;
	
	String clientID = null;
	
	private ListView listView;
	
	private final static int CONTEXT_MENU_DETAIL = 0;
    private final static int CONTEXT_MENU_START = 1;
    private final static int CONTEXT_MENU_STOP = 2;
    private final static int CONTEXT_MENU_DELETE = 3;
    private final static int CONTEXT_MENU_CANCEL = 4;
	
	/**
	 * Row position of the last long press, set before the context menu appears and read later in
	 * onContextItemSelected.
	 */
	private int itemLongClickSelected = 0;
	/**
	 * Number of leading non-bus rows; subtracting it from a row position gives the bus index, so
	 * row 3 is bus 2.
	 */
	int dummyItemNumber = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		
		mainThread = MainThread.getMainThread();
		
		this.setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);
		
		listView.setOnItemClickListener(new ItemListClickEvent());
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
				itemLongClickSelected = position;
				
				// Returning false leaves the long press unconsumed, so the list goes on to build
				// the context menu registered below.
				return false;
			}
		});
		
		// The menu item ids are the CONTEXT_MENU_* constants that onContextItemSelected matches;
		// cancel has no branch there.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){
				menu.setHeaderTitle(R.string.item_rtu_bus_context_menu_name);
				menu.add(0, CONTEXT_MENU_DETAIL, 0, R.string.menu_detail);
				menu.add(0, CONTEXT_MENU_START, 0, R.string.item_menu_start);
				menu.add(0, CONTEXT_MENU_STOP, 0, R.string.item_menu_stop);
				menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		mainThread.setAct_device_detail(this);
		// Registers a second time as the result receiver, whose ok method reloads the list.
		mainThread.setAct_response_error(this);
		
		Bundle bundle = this.getIntent().getExtras();
		
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");
		index = bundle.getInt("index");
		
		reload();
	}
	
	/**
	 * Shared by onResume and ok, so the same detail request serves both the first load and the
	 * refresh after a command.
	 */
	public void reload() {
		mainThread.deviceDetail(clientID, deviceID, server, port);
	}
	
	private void displayToast(String m) {
		Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The add row comes first, then one row per bus titled with the bus label, id and name. State
	 * ready gets the lock icon and running the unlock icon; any other state gets no image. A null
	 * or empty array returns just the add row, so the list always has at least one row.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray devs) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		// first entry adds a new bus
		String title = getResources().getString(R.string.item_rtu_add_bus);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("image", R.drawable.plus_50);
		map.put("title", title);
		data.add(map);
		
		if(devs == null || devs.length() <= 0)
			return data;
		
		for(int i = 0; i < devs.length(); ++i) {
			try {
				JSONObject obj = devs.getJSONObject(i);
				
				int id = obj.getInt("id");
				String state = obj.getString("state");
				String name = obj.getString("name");
				
				title = getResources().getString(R.string.item_bus) + id;
				title += " " + name;
				
				map = new HashMap<String, Object>();
				
				if(state.equalsIgnoreCase("ready"))
					map.put("image", R.drawable.lock_50);
				else if(state.equalsIgnoreCase("running"))
					map.put("image", R.drawable.unlock_50);
				
				map.put("title", title);
				data.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
				// Keep a row for this entry so later rows stay aligned with their bus index.
				map = new HashMap<String, Object>();
				map.put("title", getResources().getString(R.string.item_bus));
				data.add(map);
			}
		}
		
		return data;
	}

	@Override
	public void update(JSONObject obj, int state) {
		jsonObj = obj;
		this.state = state;
		
		try {
			// The list is rebuilt only when data arrived and index is non-negative. An index
			// outside the network array throws, and the old list stays.
			if(jsonObj != null && index >= 0) {
				JSONArray networkArray = obj.getJSONArray("network");
				JSONObject network = networkArray.getJSONObject(index);
				
				networkFlag = network.getString("flag");
				
				String title = "";
				
				if(networkFlag.equalsIgnoreCase("serial")) {
					title = getResources().getString(R.string.item_serial) + network.getInt("id");
				}
				else if(networkFlag.equalsIgnoreCase("ethernet") || 
						networkFlag.equalsIgnoreCase("wifi")) {
					title =  getResources().getString(R.string.item_tcp) + network.getInt("id");
				}
				
				setTitle(title);
				
				// A missing bus array throws here after the title is already set, so the previous
				// list remains.
				JSONArray devs = network.getJSONArray("bus");
				
				ArrayList<HashMap<String, Object>> data = getData(devs);
				DeviceListAdapter adapter = new DeviceListAdapter(this, data);
				listView.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateStatus(JSONObject obj) {
	}
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Bundle bundle = new Bundle();
			bundle.putString("id", deviceID);
			bundle.putString("name", deviceName);
			bundle.putString("type", type);
			bundle.putString("server", server);
			bundle.putInt("port", port);
			bundle.putInt("index", index);
			
			// Row 0 opens the create screen that matches the network's transport. The shared
			// bundle carries the device address and network index but no bus index.
			if(position == 0) {
				
				Intent intent = new Intent();
				
				if(networkFlag.equalsIgnoreCase("serial")) {
					intent.setClass(ModbusBusList.this, CreateSerialModbusBus.class);
				}
				else if(networkFlag.equalsIgnoreCase("ethernet") || 
					networkFlag.equalsIgnoreCase("wifi")) {
					intent.setClass(ModbusBusList.this, CreateTCPModbusBus.class);
				}
				
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else {
				// Bus rows are resolved against jsonObj, so a tap before any update arrives does
				// nothing.
				if(jsonObj != null && position >= dummyItemNumber && index >= 0) {
					try {
						JSONArray networkArray = jsonObj.getJSONArray("network");
						JSONObject network = networkArray.getJSONObject(index);
						
						JSONArray devs = network.getJSONArray("bus");
						
						// A position beyond the current bus array is ignored.
						if((position - dummyItemNumber) < devs.length()) {
							int index2 = position - dummyItemNumber;
						
							// index2 is the bus's position in the array, not its id.
							bundle.putInt("index2", index2);
							
							Intent intent = new Intent();
							intent.setClass(ModbusBusList.this, ModbusIOList.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void ok(String ok) {
		// Any successful command result refetches the device detail, so the list can show new bus
		// states or drop a removed bus.
		reload();
	}
	
	@Override
	public void error(String err) {
		String str = getResources().getString(R.string.error1);
		
		displayToast(str + err);
	}
	
	/**
	 * The result is networkId.busId taken from the id fields; for example, network id 1 and bus id
	 * 4 give "1.4". It returns null when jsonObj is missing, a position is negative or any lookup
	 * throws.
	 */
	public String getFullBusID(int index, int index2) {
		String ret = null;
		
		if(jsonObj != null && index >= 0 && index2 >= 0) {
			
			try {
				JSONArray networkArray = jsonObj.getJSONArray("network");
				JSONObject network = networkArray.getJSONObject(index);
				
				JSONArray devs = network.getJSONArray("bus");
				
				JSONObject dev = devs.getJSONObject(index2);
				ret = String.valueOf(network.getInt("id")) +
				"." + dev.getInt("id");
						
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		// Actions run only when the long-pressed row is a bus row and device data is present.
		// Otherwise, and for cancel, control falls through to the superclass.
		if(itemLongClickSelected >= dummyItemNumber && 
			jsonObj != null && index >= 0) {
			
			try {
				JSONArray networkArray = jsonObj.getJSONArray("network");
				JSONObject network = networkArray.getJSONObject(index);
				
				JSONArray devs = network.getJSONArray("bus");
				
				if((itemLongClickSelected - dummyItemNumber) < devs.length()) {
					
					// Converts the remembered row back to a bus position by removing the add row
					// offset.
					int index2 = itemLongClickSelected - dummyItemNumber;
					
					if(itemId == CONTEXT_MENU_DETAIL) {
						
						Bundle bundle = new Bundle();
						bundle.putString("id", deviceID);
						bundle.putString("name", deviceName);
						bundle.putString("server", server);
						bundle.putInt("port", port);
						bundle.putString("type", type);
						bundle.putInt("index", index);
						bundle.putInt("index2", index2);
						
						Intent intent = new Intent();
						intent.setClass(ModbusBusList.this, ModbusBusDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
        			}
					else if(CONTEXT_MENU_START == itemId) {//Start
						
						String nid = getFullBusID(index, index2);
						
    					// The null check covers getFullBusID failing on missing or malformed ids,
    					// in which case no command is sent.
    					if(nid != null && nid.length() > 0) {
	    					// For the bus in the example above, this sends
	    					// {"flag":"bus","flag2":"start","data":{"id":"1.4"}} as a string.
	    					JSONObject data = new JSONObject();
							data.put("id", nid);
	    					
							JSONObject re = new JSONObject();
							re.put("flag", "bus");
							re.put("flag2", "start");
							re.put("data", data);
							
							mainThread.executeRTUConfiguration(clientID, deviceID, re.toString(), server, port);
    					}
					}
					else if(CONTEXT_MENU_STOP == itemId) {//Stop
						
						String nid = getFullBusID(index, index2);
						
    					if(nid != null && nid.length() > 0) {
	    					JSONObject data = new JSONObject();
							data.put("id", nid);
	    					
							JSONObject re = new JSONObject();
							re.put("flag", "bus");
							re.put("flag2", "stop");
							re.put("data", data);
							
							mainThread.executeRTUConfiguration(clientID, deviceID, re.toString(), server, port);
    					}
					}
					else if(CONTEXT_MENU_DELETE == itemId) {//Delete
						
						String nid = getFullBusID(index, index2);
						
    					if(nid != null && nid.length() > 0) {
	    					JSONObject data = new JSONObject();
							data.put("id", nid);
	    					
							JSONObject re = new JSONObject();
							re.put("flag", "bus");
							re.put("flag2", "remove");
							re.put("data", data);
							
							// Removal goes through updateRTUConfiguration, while start and stop
							// use executeRTUConfiguration; the payload differs only in flag2.
							mainThread.updateRTUConfiguration(clientID, deviceID, re.toString(), server, port);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The superclass result is returned even when an action was handled above.
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}
}

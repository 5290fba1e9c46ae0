/*
 * Shows the monitors of one device as a list whose first row opens a form for adding a monitor,
 * and lets the user open, start, stop or remove a monitor. On resume the activity reads the
 * device's id, name, server, port and type from its launch extras. It then registers itself with
 * the shared MainThread as both the device-detail and the response-error receiver, and requests
 * the device detail. update stores the returned JSON and rebuilds the rows from its "monitor"
 * array; clicks and context-menu choices turn a list position back into an array index by
 * subtracting the one header row. A successful configuration response calls ok, which requests the
 * detail again.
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

public class ModbusMonitorList extends Activity implements DeviceDetail, ResponseError
{
	/**
	 * Context-menu item ids. Only START, STOP, DELETE and CANCEL are added to the menu, and CANCEL
	 * matches no branch in onContextItemSelected, so choosing it sends nothing.
	 */
	private static final int CONTEXT_MENU_DETAIL = 0;
	private static final int CONTEXT_MENU_START = 1;
	private static final int CONTEXT_MENU_STOP = 2;
	private static final int CONTEXT_MENU_DELETE = 3;
	private static final int CONTEXT_MENU_CANCEL = 4;

	private ListView listView;

	private MainThread mainThread = null;
	/**
	 * Last JSON passed to update, kept even when parsing it fails; while it is null, row taps and
	 * context-menu actions do nothing.
	 */
	private JSONObject jsonObj = null;
	
	
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port =0;
	private String type = null;


	private int state = -2;
	
	String clientID = null;
	
	/**
	 * List position of the most recent long press, read later by onContextItemSelected to find
	 * which monitor the chosen menu item applies to.
	 */
	private int itemLongClickSelected = 0;
	
	// the first list row is the "add monitor" entry
	int dummyItemNumber = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The UUID from UUIDManager is sent as clientID with every MainThread request made here.
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		String uuid = deviceIDManager.getUUID(this);
		clientID = uuid;
		
		mainThread = MainThread.getMainThread();
		
		this.setTitle(getResources().getString(R.string.item_rtu_monitor_title));
		setContentView(R.layout.activity_main);

		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the press unhandled, so the list still goes on to open
				// the context menu built below for this row.
				itemLongClickSelected  = position;
				return false;
			}});
		

		
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg0,
					ContextMenu.ContextMenuInfo arg2) {
				menu.setHeaderTitle(R.string.item_rtu_monitor_context_menu_name);
				menu.add(0, CONTEXT_MENU_START, 0, R.string.item_menu_start);
				menu.add(0, CONTEXT_MENU_STOP, 0, R.string.item_menu_stop);
				menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
			}});
		

		
	}
	

	
    /**
     * Requests the whole device detail again; used on every resume and after each successful
     * configuration response.
     */
    public void reload() {
		mainThread.deviceDetail(clientID, deviceID, server, port);
    }

	@Override
	public void onResume()
	{
		super.onResume();
		mainThread.setAct_device_detail(this);
		mainThread.setAct_response_error(this);
		
		// Extras are read again on every resume rather than once in onCreate, so the fields always
		// follow the launching intent.
		Bundle bundle = this.getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");

		reload();
	}

	private void displayToast(String s)
	{
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the adapter rows: row 0 is always the add-monitor entry, then one row per array
	 * element in order, so row n shows monitor n-1. A title is the item_rtu_monitor2 text followed
	 * by id, a space and name; for example, id 5 and name pump give that text plus "5 pump".
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray monitorArray)
	{
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		
			//add item
			String title1 = getResources().getString(R.string.item_rtu_add_monitor);
			
			HashMap<String, Object> tempHashMap1 = new HashMap<String, Object>();
			tempHashMap1.put("image", R.drawable.plus_50);
			tempHashMap1.put("title", title1);
			
			arrayList.add(tempHashMap1);
			
		if (monitorArray != null && monitorArray.length() > 0)
		{
	        for(int i = 0;i < monitorArray.length();i++)
	        {
	        	try {
	        		
	        		JSONObject monitor = monitorArray.getJSONObject(i);
	        		
					// An entry without id, state or name throws and gets a placeholder row, so later
					// rows still match their array index.
					int id = monitor.getInt("id");
					String state = monitor.getString("state");
					String name = monitor.getString("name");
					
					String title = getResources().getString(R.string.item_rtu_monitor2) 
							+ id 
							+ " " 
							+ name;

					HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
					// A state other than ready or running puts no image key in the row.
					if(state.equalsIgnoreCase("ready")){
						tempHashMap4.put("image", R.drawable.lock_50);
					}
					else if(state.equalsIgnoreCase("running")){
						tempHashMap4.put("image", R.drawable.unlock_50);
					}
					tempHashMap4.put("title", title);
					
					arrayList.add(tempHashMap4);
					
				} catch (JSONException e) {
					e.printStackTrace();
					HashMap<String, Object> placeholder = new HashMap<String, Object>();
					placeholder.put("title", getResources().getString(R.string.item_rtu_monitor2));
					arrayList.add(placeholder);
				}
	        	
	        }
		}
		
		return arrayList;
	}
	
    // 聽眾物件設計部分
	class ItemListClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> av, View view, int position, long id) {
			
			Bundle b = new Bundle();
			b.putString("id", deviceID);
			b.putString("name", deviceName);
			b.putString("server", server);
			b.putInt("port", port);
			b.putString("type", type);
			
			// Row 0 opens CreateModbusMonitor with only the device extras. Any other row opens
			// ModbusMonitorDetail with index = position - 1; for example, position 3 gives index
			// 2.
			if(jsonObj != null && position == 0){
				Intent intent = new Intent();
				intent.setClass(ModbusMonitorList.this, CreateModbusMonitor.class);
				intent.putExtras(b);
				startActivity(intent);
			}
			else if(jsonObj != null && position >= dummyItemNumber){
				b.putInt("index", position - dummyItemNumber);
				Intent intent = new Intent();
				intent.setClass(ModbusMonitorList.this, ModbusMonitorDetail.class);
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}

	@Override
	public void update(JSONObject jsonObj, int state) {
		// The object and state are stored before parsing, so a response without a "monitor" array
		// still replaces jsonObj while the old rows stay on screen.
		this.jsonObj = jsonObj;
		this.state = state;
		
		try {
			
			if(this.jsonObj != null){
				JSONArray monitorArray = jsonObj.getJSONArray("monitor");
				
				ArrayList<HashMap<String, Object>> arrayList = getData(monitorArray);
				
				DeviceListAdapter adapter = new DeviceListAdapter(ModbusMonitorList.this, arrayList);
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
	public void ok(String arg0) {
	    reload();
	}

	@Override
	public void error(String arg0) {
		// Shows the error1 text with the reported message appended.
		String toast = getResources().getString(R.string.error1);
		displayToast(toast + arg0);
	}
	
	public boolean onContextItemSelected(MenuItem item)
    {
		int menuID = item.getItemId();

		// A long press on row 0 (the add entry), or on a position past the array end, sends
		// nothing; for row 3 the index is 2.
		if ( itemLongClickSelected >= dummyItemNumber && jsonObj != null) {
			try {
				JSONArray monitorArray = jsonObj.getJSONArray("monitor");
				if (itemLongClickSelected - dummyItemNumber < monitorArray.length()) {

					int index = itemLongClickSelected - dummyItemNumber;
					
					// Start, stop and delete all send
					// {"flag":"monitor","flag2":...,"data":{"id":id}}, differing only in flag2.
					// Start and stop go through executeRTUConfiguration, while remove goes through
					// updateRTUConfiguration.
					if(CONTEXT_MENU_START == menuID){
						JSONObject monitor = monitorArray.getJSONObject(index);
						int id = monitor.getInt("id");
						
						JSONObject data = new JSONObject();
						data.put("id", id);
						JSONObject json = new JSONObject();
						json.put("flag","monitor");
						json.put("flag2", "start");
						json.put("data", data);
						
						mainThread.executeRTUConfiguration(clientID, deviceID, json.toString(), server, port);
					}
					else if(CONTEXT_MENU_STOP == menuID){
						JSONObject monitor = monitorArray.getJSONObject(index);
						int id = monitor.getInt("id");
						
						JSONObject data = new JSONObject();
						data.put("id", id);
						JSONObject json = new JSONObject();
						json.put("flag","monitor");
						json.put("flag2", "stop");
						json.put("data", data);
						
						mainThread.executeRTUConfiguration(clientID, deviceID, json.toString(), server, port);
					}
					else if(CONTEXT_MENU_DELETE == menuID){
						JSONObject monitor = monitorArray.getJSONObject(index);
						int id = monitor.getInt("id");
						JSONObject data = new JSONObject();
						data.put("id", id);
						JSONObject json = new JSONObject();
						json.put("flag","monitor");
						json.put("flag2","remove");
						json.put("data", data);
						
						mainThread.updateRTUConfiguration(clientID, deviceID, json.toString(), server, port);
					}
				}
			} catch (JSONException e) {
					// A monitor without an integer id throws before any request is built, so
					// nothing is sent.
					e.printStackTrace();
			}
		}
		// The superclass result is returned whether or not a request was sent.
		return super.onContextItemSelected(item);
    }
	
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}
	
	
}

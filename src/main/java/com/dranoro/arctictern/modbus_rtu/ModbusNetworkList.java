/*
 * Lists the networks of one device, one row per element of the "network" array, with no header
 * row. On resume the activity takes the device extras, titles itself with the device name,
 * registers with MainThread as device-detail and response-error receiver, and requests the device
 * detail; update then rebuilds the rows. Tapping a row opens ModbusBusList for that network, while
 * the context menu's detail entry opens ModbusNetworkDetail. Both pass the device extras plus the
 * row's array index. A successful configuration response triggers ok, which requests the detail
 * again.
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

public class ModbusNetworkList extends Activity implements DeviceDetail, ResponseError
{
	/**
	 * Context-menu item ids; only DETAIL starts anything, and CANCEL falls through to the
	 * superclass.
	 */
	private static final int CONTEXT_MENU_DETAIL = 0;
	private static final int CONTEXT_MENU_CANCEL = 1;

	private ListView listView;

	private MainThread mainThread = null;
	private JSONObject jsonObj = null;
	
	
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port =0;
	private String type = null;

	private int state = -2;
	
	String clientID = null;
	
	/**
	 * Position of the latest long press, kept because onContextItemSelected receives only the menu
	 * item, not the row.
	 */
	private int itemLongClickSelected = 0;
	
	/**
	 * Zero because this list has no header row, so a list position equals its array index.
	 */
	int dummyItemNumber = 0;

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
		listView.setOnItemClickListener(new ItemListClickEvent());
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false lets the list go on to show the context menu for this press.
				itemLongClickSelected  = position;
				return false;
			}});
		

		
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg0,
					ContextMenu.ContextMenuInfo arg2) {
				menu.setHeaderTitle(R.string.item_rtu_network_context_menu_name);
				menu.add(0, CONTEXT_MENU_DETAIL, 0, R.string.menu_detail);
				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
			}});
		
		
	}
	
    public void reload() {
		mainThread.deviceDetail(clientID, deviceID, server, port);
    }

	@Override
	public void onResume()
	{
		super.onResume();
		mainThread.setAct_device_detail(this);
		mainThread.setAct_response_error(this);
		
		Bundle bundle = this.getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");

		this.setTitle(deviceName);

		reload();
	}

	private void displayToast(String s)
	{
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Maps each network to a row titled with the item_serial or item_tcp text plus its id; for
	 * example, an ethernet network with id 2 gives the item_tcp text followed by 2. Serial rows
	 * always get the unlock image, and for ethernet and wifi the image follows the state.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray networkArray)
	{
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
			
		if (networkArray != null && networkArray.length() > 0)
		{
	        for(int i = 0;i < networkArray.length();i++)
	        {
	        	try {
	        		
	        		JSONObject network = networkArray.getJSONObject(i);
	        		
	        		// A network missing flag or id throws here and adds no row at all.
	        		String type = network.getString("flag");
	        		int id = network.getInt("id");
	        		// Any flag other than serial, ethernet or wifi keeps this empty title.
	        		String title = "";

		        	if(type.equalsIgnoreCase("serial")){
		        		title = getResources().getString(R.string.item_serial) + id;
			        } else if(type.equalsIgnoreCase("ethernet") || type.equalsIgnoreCase("wifi")){
			        	title = getResources().getString(R.string.item_tcp) + id;
			        }
					
					HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
					if(type.equalsIgnoreCase("serial")){
						tempHashMap4.put("image", R.drawable.unlock_50);
					}
					else if(type.equalsIgnoreCase("ethernet") || type.equalsIgnoreCase("wifi")){
						// Only ethernet and wifi entries carry "state". A missing one leaves
						// that entry without an image.
						String state = network.optString("state");
						if(state.equalsIgnoreCase("ready")){
							tempHashMap4.put("image", R.drawable.lock_50);
						}
						else if(state.equalsIgnoreCase("running")){
							tempHashMap4.put("image", R.drawable.unlock_50);
						}
					}
					tempHashMap4.put("title", title);
					
					arrayList.add(tempHashMap4);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	
	        }
		}
		
		return arrayList;
	}
	
    // 聽眾物件設計部分
	class ItemListClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> av, View view, int position, long id) {
			
			if(jsonObj != null && position >= dummyItemNumber){
				
				try {
				
					JSONArray networkArray = jsonObj.getJSONArray("network");
					// The position is checked against the current array length, so a tap on a row
					// with no matching network does nothing.
					if(position - dummyItemNumber < networkArray.length()){
						
						int index = position - dummyItemNumber;
						
						Bundle b = new Bundle();
						b.putString("id", deviceID);
						b.putString("name", deviceName);
						b.putString("server", server);
						b.putInt("port", port);
						b.putString("type", type);
						b.putInt("index", index);
						
						Intent intent = new Intent();
						intent.setClass(ModbusNetworkList.this, ModbusBusList.class);
						intent.putExtras(b);
						startActivity(intent);
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}	
			}
		}
	}

	@Override
	public void update(JSONObject jsonObj, int state) {
		// Stored before parsing; without a "network" array the exception is caught and the
		// previous rows remain.
		this.jsonObj = jsonObj;
		this.state = state;
		
		try {
			JSONArray networkArray = jsonObj.getJSONArray("network");
			ArrayList<HashMap<String, Object>> arrayList = getData(networkArray);
			
			DeviceListAdapter adapter = new DeviceListAdapter(ModbusNetworkList.this, arrayList);
			listView.setAdapter(adapter);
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
		String toast = getResources().getString(R.string.error1);
		displayToast(toast + arg0);
	}
	
	public boolean onContextItemSelected(MenuItem item)
    {
		int menuID = item.getItemId();

		// Only the detail entry acts. It repeats the bounds check used for a tap, but opens
		// ModbusNetworkDetail instead of ModbusBusList.
		if(CONTEXT_MENU_DETAIL == menuID){
			if ( itemLongClickSelected >= dummyItemNumber && jsonObj != null) {
				try {
					JSONArray networkArray = jsonObj.getJSONArray("network");
					if (itemLongClickSelected - dummyItemNumber < networkArray.length()) {
	
						int index = itemLongClickSelected - dummyItemNumber;
						{
							Bundle b = new Bundle();
							b.putString("id", deviceID);
							b.putString("name", deviceName);
							b.putString("server", server);
							b.putInt("port", port);
							b.putString("type", type);
							b.putInt("index", index);
							
							Intent intent = new Intent();
							intent.setClass(ModbusNetworkList.this, ModbusNetworkDetail.class);
							intent.putExtras(b);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
						e.printStackTrace();
				}
			}
		}
		return super.onContextItemSelected(item);
    }
	
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}
	
}

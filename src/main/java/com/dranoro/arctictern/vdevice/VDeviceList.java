/*
 * Lists the virtual-device instances on one server and lets the user create, open, start, stop or
 * delete them. onResume takes name, type, server and port from the intent and calls reload, which
 * sends a listing request through the shared MainThread; update stores the returned array and
 * rebuilds the list. Row 0 is always a create entry, so instance rows are offset by
 * dummyItemNumber. A tap opens VDeviceDetail, while a long press records the position that the
 * context menu commands then use. Registration with MainThread starts in onCreate and is cleared
 * in onDestroy.
 */
package com.dranoro.arctictern.vdevice;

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

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VDeviceList extends Activity {
	private ListView listView;
	private MainThread mainThread = null;

	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	String clientID = null;

	private JSONArray jsonArray = null;
	/**
	 * List position of the last long-pressed row, counting the create row; read by
	 * onContextItemSelected.
	 */
	private int itemLongClickSelected = 0;

	/**
	 * Context menu item ids; CANCEL has no case in onContextItemSelected, so choosing it only
	 * closes the menu.
	 */
	private static final int CONTEXT_MENU_START = 0;
	private static final int CONTEXT_MENU_STOP = 1;
	private static final int CONTEXT_MENU_DELETE = 2;
	private static final int CONTEXT_MENU_CANCEL = 3;
	/**
	 * Rows placed before the instances (the create row); list position minus this gives the array
	 * index.
	 */
	final int dummyItemNumber = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		mainThread = MainThread.getMainThread();
		mainThread.setAct_vdevice_instance_list(this);
		
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener (){

			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				itemLongClickSelected = position;
				// Returning false leaves the long press unconsumed, so the context menu listener
				// below still runs after the position is stored.
				return false;
			}
			
		});
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg1,
					ContextMenu.ContextMenuInfo arg2) {
				menu.setHeaderTitle(R.string.item_vdevice_list_menu_name);
				menu.add(0, CONTEXT_MENU_START, 0, R.string.item_menu_start);
				menu.add(0, CONTEXT_MENU_STOP, 1, R.string.item_menu_stop);
	  			menu.add(0, CONTEXT_MENU_DELETE, 2, R.string.menu_delete);
	  			menu.add(0, CONTEXT_MENU_CANCEL, 3, R.string.menu_cancel);
	  			
			}
		});
	}

	/**
	 * Row 0 depends on type: vdevice_integral gets the integral create label, and every other type
	 * gets the AI/DI one. Instance rows use optString, so a missing name shows blank and a missing
	 * state counts as not running. A JSONException on one entry skips only that entry.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray jsonArray) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		String addDeviceName = getResources().getString(R.string.item_create_ai_di_vdevice);
		if(type.equalsIgnoreCase("vdevice_di_ai")){
			addDeviceName = getResources().getString(R.string.item_create_ai_di_vdevice);
		}else if(type.equalsIgnoreCase("vdevice_integral")){
			addDeviceName = getResources().getString(R.string.item_create_integral_vdevice);
		}

		HashMap<String, Object> Item0 = new HashMap<String, Object>();
		Item0.put("image", R.drawable.plus_50);
		Item0.put("title", addDeviceName);
		listItem.add(Item0);
		
		for(int i=0; i<jsonArray.length(); i++){
			try {
				String name = jsonArray.getJSONObject(i).optString("name");
				String state = jsonArray.getJSONObject(i).optString("state");
				
				HashMap<String, Object> Item = new HashMap<String, Object>();

				// Only the exact string "running" gets the unlocked icon; every other state gets
				// the lock.
				if(state.equals("running")){
					Item.put("image", R.drawable.unlock_50);
				}else{
					Item.put("image", R.drawable.lock_50);
				}
				
				Item.put("title", name);
				listItem.add(Item);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return listItem;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared on destroy rather than on pause, so the list stays registered with MainThread
		// while screens opened from it are in front.
		mainThread.setAct_vdevice_instance_list(null);
	}
	
	@Override
	public void onResume(){
		super.onResume();

		//获取上一个activit传递过来的参数
		Bundle bundle=getIntent().getExtras();
		name = bundle.getString("name");
		type = bundle.getString("type");
		server = bundle.getString("server");
		port = bundle.getInt("port");

		this.setTitle(name);

		// Runs on every resume, so returning from a detail or create screen fetches the list
		// again.
		reload();
	}

	public void reload(){
		try {
			JSONObject bodyJson = new JSONObject();
			// The body {"flag":"all"} asks for the instance listing.
			bodyJson.put("flag", "all");
			mainThread.listVDeviceInstance(clientID, bodyJson.toString(), server, port);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void update(JSONArray jsonArray){
		this.jsonArray = jsonArray;
		ArrayList<HashMap<String, Object>> listItem = getData(this.jsonArray);
		DeviceListAdapter listItemAdapter = new DeviceListAdapter(this,listItem);
		listView.setAdapter(listItemAdapter);
	}
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			// Position 0 is the create row: it forwards the server extras and opens
			// DefineVAIDIDevice, or DefineVAIIntegralDevice when type is vdevice_integral.
			if(arg2 == 0){
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("type", type);
				bundle.putString("server", server);
				bundle.putInt("port", port);

				Intent intent = new Intent(VDeviceList.this, DefineVAIDIDevice.class);
				if(type.equalsIgnoreCase("vdevice_di_ai")){
					//创建vdevice_di_ai(aktiv DI / AI-Device)
					intent.setClass(VDeviceList.this, DefineVAIDIDevice.class);
				}else if(type.equalsIgnoreCase("vdevice_integral")){
					//创建vdevice_integral(Integral Ai)
					intent.setClass(VDeviceList.this, DefineVAIIntegralDevice.class);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				try {
					// Other positions map to array index position-1; e.g. tapping the third row
					// (position 2) opens entry 1 and passes its id and name to VDeviceDetail.
					JSONObject jsonObj = jsonArray.getJSONObject(arg2-1);
					String instanceID = jsonObj.getString("id");
					String instanceName = jsonObj.getString("name");
					
					Bundle bundle = new Bundle();
					bundle.putString("server", server);
					bundle.putInt("port", port);
					bundle.putString("id", instanceID);
					bundle.putString("name", instanceName);
					Intent intent = new Intent();
					intent.setClass(VDeviceList.this, VDeviceDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void error(String info){
		String _error = getResources().getString(R.string.error1) + info;
		displayToast(_error);
	}
	
	private void displayToast(String str){
		Toast.makeText(VDeviceList.this, str, 
				Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CONTEXT_MENU_DELETE: 
			// Rejects the create row and positions past the stored array; e.g. with 3 instances,
			// position 4 gives index 3 and is ignored.
			if(		itemLongClickSelected >= dummyItemNumber &&
					null != jsonArray &&
					(itemLongClickSelected-dummyItemNumber) < jsonArray.length())
			{
				try {
					JSONObject jsonObj = jsonArray.getJSONObject(itemLongClickSelected-dummyItemNumber);
					String deviceID = jsonObj.getString("id");
	
					// Nothing here refreshes the list; the rows change when update is next called.
					mainThread.deleteVDeviceInstance(clientID, deviceID, server, port);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break; 
		case CONTEXT_MENU_START:
			if(		itemLongClickSelected >= dummyItemNumber &&
					null != jsonArray &&
					(itemLongClickSelected-dummyItemNumber) < jsonArray.length())
			{
				try {
					JSONObject jsonObj = jsonArray.getJSONObject(itemLongClickSelected-dummyItemNumber);
					String deviceID = jsonObj.getString("id");
	
					mainThread.startVDeviceInstance(clientID, deviceID, server, port);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case CONTEXT_MENU_STOP:
			if(		itemLongClickSelected >= dummyItemNumber &&
					null != jsonArray &&
					(itemLongClickSelected-dummyItemNumber) < jsonArray.length())
			{
				try {
					JSONObject jsonObj = jsonArray.getJSONObject(itemLongClickSelected-dummyItemNumber);
					String deviceID = jsonObj.getString("id");
	
					mainThread.stopVDeviceInstance(clientID, deviceID, server, port);	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break; 
		}
		// Returns the superclass result even after a command has been handled.
		return super.onContextItemSelected(item);

	}
	@Override
	public void onContextMenuClosed(Menu menu)
	{
		super.onContextMenuClosed(menu);

	}
}

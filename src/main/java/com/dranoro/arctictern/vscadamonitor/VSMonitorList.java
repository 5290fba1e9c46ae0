/*
 * Lists a user's virtual-device instances on one server and lets them create, open, start, stop or
 * delete instances. onResume reads name, type, server and port from the intent, and reload asks
 * MainThread for all instances. update stores the returned array and shows it below a leading
 * create row, so list position p matches array index p-1. Tapping row 0 opens DefineVSMonitor and
 * tapping any other row opens VSMonitorAdminDetail. A long press records the position so the
 * context-menu handler can send start, stop or delete for that entry. The MainThread registration
 * made in onCreate is cleared in onDestroy.
 */
package com.dranoro.arctictern.vscadamonitor;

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

public class VSMonitorList extends Activity{

	private ListView listView;
	/**
	 * Each constant is both the menu item id and its order. CANCEL has no branch in
	 * onContextItemSelected and goes straight to super.
	 */
	private static final int CONTEXT_MENU_START = 0;
	private static final int CONTEXT_MENU_STOP = 1;
	private static final int CONTEXT_MENU_DELETE = 2;
	private static final int CONTEXT_MENU_CANCEL = 3;
	private MainThread mainThread = null;
	
	private String name=null;
	private String type = null;
	private String server=null;
	private int port=0;
	String clientID = null;
	private JSONArray jsonArray = null;
	/**
	 * Position of the last long-pressed row, counted with the create row included. The default 0
	 * is the create row, which every menu branch skips.
	 */
	private int itemLongClickSelected = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		
		mainThread = MainThread.getMainThread();
		
		mainThread.setAct_vsmonitor_instance_list(this);

		setContentView(R.layout.activity_main);
		this.listView = (ListView) this.findViewById(R.id.head);
        
		listView.setOnItemClickListener(new ItemListClickEvent() );
		
		this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				itemLongClickSelected = position;
				// Returning false leaves the long press unconsumed, so the list still opens the
				// context menu.
				return false;
			}
			
		});
		
		this.listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg1,
					ContextMenu.ContextMenuInfo arg2) {
				menu.setHeaderTitle(R.string.item_vsmonitor_list_menu_name);
				menu.add(0, CONTEXT_MENU_START, CONTEXT_MENU_START, R.string.item_menu_start);
				menu.add(0, CONTEXT_MENU_STOP, CONTEXT_MENU_STOP, R.string.item_menu_stop);
				menu.add(0, CONTEXT_MENU_DELETE, CONTEXT_MENU_DELETE, R.string.menu_delete);
				menu.add(0, CONTEXT_MENU_CANCEL, CONTEXT_MENU_CANCEL, R.string.menu_cancel);
			}
		});
	}
	
	/**
	 * Row 0 is always the create entry. Instance rows get the unlock icon only when state is
	 * exactly "running" (case-sensitive) and the lock icon otherwise. An entry missing name or
	 * state still gets a row, with an empty title or the lock icon.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray jsonArr){
		
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
		
		String title = this.getResources().getString(R.string.item_create_vsmonitor);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("image", R.drawable.plus_50);
		map.put("title", title);
		data.add(map);
		
		for (int i = 0; i < jsonArr.length(); i++) {
			try {
				// optString gives "" for a missing key, so these reads do not throw. The catch
				// covers only getJSONObject on an element that is not an object, and such an
				// element gets no row.
				String title2 = jsonArr.getJSONObject(i).optString("name");
				String state = jsonArr.getJSONObject(i).optString("state");
				map = new HashMap<String, Object>();
				
				if(state.equals("running") )
				{
					map.put("image", R.drawable.unlock_50);
				}
				else
				{
					map.put("image", R.drawable.lock_50);
				}
				
				map.put("title", title2);
				data.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return data;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate.
		mainThread.setAct_vsmonitor_instance_list(null);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		Bundle bundle = this.getIntent().getExtras();
		
		this.name= bundle.getString("name");
		this.type= bundle.getString("type");
		this.server= bundle.getString("server");
		this.port= bundle.getInt("port");
		
		setTitle(this.name);
		
		// Reloading on every resume refreshes the list after returning from the create or detail
		// screens.
		this.reload();
	}
	
	public void reload(){
		try {
			JSONObject obj = new JSONObject();
			// The request body is {"flag":"all"}.
			obj.put("flag", "all");
			
			mainThread.listVDeviceInstance(clientID, obj.toString(), this.server, this.port);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The array is kept so that clicks and menu actions can map list positions back to entries.
	 */
	public void update(JSONArray jsonArray) {
		this.jsonArray = jsonArray;

		ArrayList<HashMap<String, Object>> data = this.getData(this.jsonArray);
		
        DeviceListAdapter adapter = new DeviceListAdapter(this,data);
        listView.setAdapter(adapter);
	}
	
	public void error(String data){
		String head = this.getResources().getString(R.string.error1);
		displayToast(head + data);
	}
	
	private void displayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem menuItem){
		int id = menuItem.getItemId();
		
		if( CONTEXT_MENU_STOP == id )
		{
			// Position 0 and positions beyond the stored array are ignored. With 3 instances,
			// positions 1 to 3 map to indices 0 to 2 and position 4 is rejected.
			if( this.itemLongClickSelected >=1 && this.jsonArray != null 
					&& this.itemLongClickSelected-1 < this.jsonArray.length())
			{
				try {
					String id2 = this.jsonArray.getJSONObject( this.itemLongClickSelected-1 ).getString("id");

					this.mainThread.stopVDeviceInstance(clientID, id2, this.server, this.port);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else if( CONTEXT_MENU_START == id )
		{
			if( this.itemLongClickSelected >=1 && this.jsonArray != null 
					&& this.itemLongClickSelected-1 < this.jsonArray.length())
			{
				try {
					String id2 = this.jsonArray.getJSONObject( this.itemLongClickSelected-1 ).getString("id");

					this.mainThread.startVDeviceInstance(clientID, id2, this.server, this.port);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else if( CONTEXT_MENU_DELETE == id )
		{
			if( this.itemLongClickSelected >=1 && this.jsonArray != null 
					&& this.itemLongClickSelected-1 < this.jsonArray.length())
			{
				try {
					String id2 = this.jsonArray.getJSONObject( this.itemLongClickSelected-1 ).getString("id");

					this.mainThread.deleteVDeviceInstance(clientID, id2, this.server, this.port);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Every selection, handled here or not, is also passed to super, and super's result is
		// returned.
		return super.onContextItemSelected( menuItem );
	}
	
	@Override
	public void onContextMenuClosed(Menu menu){
		super.onContextMenuClosed( menu );
	}
	
	/**
	 * Number of rows shown before the instances. The click handler subtracts it, while the menu
	 * branches subtract a literal 1.
	 */
	final int dummyItemNumber = 1;
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			
			if( position == 0)
			{
				// The create screen gets the list's own name and type together with the server and
				// port.
				Bundle bundle = new Bundle();
				bundle.putString("name",  VSMonitorList.this.name);
				bundle.putString("type",  VSMonitorList.this.type);
				bundle.putString("server",  VSMonitorList.this.server);
				bundle.putInt("port", VSMonitorList.this.port);
				
				Intent intent = new Intent();
				intent.setClass(VSMonitorList.this, DefineVSMonitor.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			else{
				try {
					// getJSONObject throws for an index outside the array; the catch below only
					// logs it.
					JSONObject obj = jsonArray.getJSONObject(position-dummyItemNumber );
	
					String id2 = obj.getString("id");
					// getString throws when "name" is missing, so an instance listed with an empty
					// title does not open a detail screen.
					String name2 = obj.getString("name");
					Bundle bundle = new Bundle();
					
					bundle.putString("server", VSMonitorList.this.server);
					bundle.putInt("port", VSMonitorList.this.port);
					bundle.putString("id", id2);
					bundle.putString("name", name2);						

					Intent intent = new Intent();
					intent.setClass(VSMonitorList.this, VSMonitorAdminDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}

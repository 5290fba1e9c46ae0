/*
 * Lists the virtual monitor instances on one server and lets the user open, create, start, stop or
 * delete them. onCreate registers the activity with the shared MainThread and wires the click,
 * long-click and context-menu handlers. onResume reads name, type, server and port from the intent
 * extras and calls reload, which requests all instances. update stores the returned array and
 * rebuilds the list through getData, whose first row is always a create entry, so list position p
 * maps to array index p - 1.
 */
package com.dranoro.arctictern.vmonitor;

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

public class VMonitorList extends Activity{
	
	private ListView listView;  
	private MainThread mainThread = null;
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	
	/**
	 * Device UUID passed with every MainThread request.
	 */
	String clientID = null;
	
	/**
	 * Array from the latest update; row clicks and the context menu both index into it with the
	 * one-row offset.
	 */
	private JSONArray jsonArray = null;
	
	/**
	 * Row position of the last long press, which onContextItemSelected reads to choose the
	 * instance.
	 */
	private int itemLongClickSelected = 0;
	
	/**
	 * Number of rows before the first instance, namely the create row; subtracting it turns a list
	 * position into an array index.
	 */
	final int dummyItemNumber = 1;
	
	/**
	 * These constants serve both as the menu item ids and as the switch cases in
	 * onContextItemSelected.
	 */
	private static final int CONTEXT_MENU_START = 0;
	private static final int CONTEXT_MENU_STOP = 1;
	private static final int CONTEXT_MENU_DELETE = 2;
	private static final int CONTEXT_MENU_CANCEL = 3;
	
	/**
	 * Called when the activity is first created.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        clientID = deviceIDManager.getUUID(this);
        
        
		mainThread = MainThread.getMainThread();
		mainThread.setAct_vmonitor_instance_list(this);
		
        setContentView(R.layout.activity_main);
        listView = (ListView) findViewById(R.id.head);
        listView.setOnItemClickListener(new ItemListClickEvent()); 
        
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
	          public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) { 
	        	  // Returning false leaves the long press unconsumed, so the list's context menu
	        	  // still opens. The position is saved first because the menu handler reads it
	        	  // from this field.
	        	  itemLongClickSelected = position;
	        	  return false; 
	        	  } 
	          } );

        listView.setOnCreateContextMenuListener( new View.OnCreateContextMenuListener(){ 
	  	       public void onCreateContextMenu(ContextMenu menu ,View arg1,ContextMenu.ContextMenuInfo arg2){ 
	  	       // Every row gets the same four entries, the create row included; choosing one there
	  	       // does nothing because onContextItemSelected ignores position 0.
	  	       menu.setHeaderTitle(R.string.item_vmonitor_list_menu_name); 
	  	       menu.add(0,CONTEXT_MENU_START,0,R.string.item_menu_start); 
	  	       menu.add(0,CONTEXT_MENU_STOP,1,R.string.item_menu_stop); 
	  	       menu.add(0,CONTEXT_MENU_DELETE,2,R.string.menu_delete); 
	  	       menu.add(0,CONTEXT_MENU_CANCEL,3,R.string.menu_cancel); 
	  	       } 
	  	    });
        
    }

	/**
	 * Row 0 opens DefineVAIDIMonitor with this list's name, type, server and port. Any other row
	 * opens VMonitorDetail for jsonArray entry position - 1, so row 3 opens index 2. A JSON error
	 * is only printed, and nothing opens.
	 */
	class ItemListClickEvent implements AdapterView.OnItemClickListener { // 消息列表单击触发的事件 
        
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) { 
        	if(position == 0){
	   		    Bundle bundle = new Bundle();
		   		bundle.putString("name", name);
		   		bundle.putString("type", type);
		   		bundle.putString("server", server);
		   		bundle.putInt("port", port);
		   		
		   		Intent intent = new Intent();
		   		intent.setClass(VMonitorList.this, DefineVAIDIMonitor.class);
		   		intent.putExtras(bundle);
		   		
		    	startActivity(intent);
        	}
        	else{
        		try {
					JSONObject jsonObj = jsonArray.getJSONObject(position - 1);
					String vDeviceID = jsonObj.getString("id");
					String vdeveconName = jsonObj.getString("name");

					Bundle bundle = new Bundle();
			   		bundle.putString("server", server);
			   		bundle.putInt("port", port);
			   		bundle.putString("id", vDeviceID);
			   		bundle.putString("name", vdeveconName);
			   		
			   		Intent intent = new Intent();
			   		intent.setClass(VMonitorList.this, VMonitorDetail.class);
			   		intent.putExtras(bundle);
			   		
			    	startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        } 
	}  
	
	
	
	private ArrayList<HashMap<String, Object>> getData(JSONArray jsonArray)
	{
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();  
        
    	// The create row is added first; dummyItemNumber and the click handler both rely on this
    	// one-row offset.
    	String addStr = this.getResources().getString(R.string.item_create_ai_di_vmonitor);
    	HashMap<String, Object> map0 = new HashMap<String, Object>();
    	map0.put("image", R.drawable.plus_50);
    	map0.put("title", addStr);
    	items.add(map0); 
        
    	// An entry missing "name" or "state" still gets a row, with an empty title or the lock
    	// icon. The create row is always added, even when the array is empty.
    	for(int i = 0;i < jsonArray.length();i ++)
    	{
    		try {
				String title = jsonArray.getJSONObject(i).optString("name");
				String state = jsonArray.getJSONObject(i).optString("state");
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Only "running" gets the unlock icon; any other state, or a missing one, shows
				// the lock.
				if(state.equals("running"))
					map.put("image", R.drawable.unlock_50);
				else
					map.put("image", R.drawable.lock_50);
				map.put("title", title);
				items.add(map);  
			} catch (JSONException e) {
				e.printStackTrace();
			} 
    	}
        
        return items;  
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null undoes the registration made in onCreate.
		mainThread.setAct_vmonitor_instance_list(null);
	}
	
	@Override  
    public void onResume(){
		super.onResume(); 
		
		Bundle bundle = this.getIntent().getExtras();
		name = bundle.getString("name");
		type = bundle.getString("type");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		this.setTitle(name);

		
		// Runs on every resume, so the list is fetched again after returning from the create or
		// detail screens.
		reload();
	}
	
	public void reload( )
	{
		try {
			// The request body is the JSON text {"flag":"all"}; a JSONException from put is only
			// printed.
			JSONObject test = new JSONObject();
			test.put("flag", "all");

			mainThread.listVDeviceInstance( clientID, test.toString(),  server, port);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void update(JSONArray ja){
		// Each call replaces the array and builds a new adapter rather than changing the old one.
		jsonArray = ja;
		
    	ArrayList<HashMap<String, Object>> items = getData(jsonArray);  
    	DeviceListAdapter adapter = new DeviceListAdapter(this, items);
    	listView.setAdapter(adapter);  
	}

	public void error(String message) {
		// The error1 text is put in front of the message with no separator.
		String msg = this.getResources().getString(R.string.error1);
		msg += message;
		this.displayToast(msg);
	}
	
	private void displayToast(String msg)
	{
		Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override  
    public boolean onContextItemSelected(MenuItem item) { 
    	switch(item.getItemId()) 
    	{ 
    	case CONTEXT_MENU_STOP: 

    		// Acts only on an instance row inside the current array, so a long press on row 2
    		// stops entry 1. Start and delete below use the same guard, and the create row or an
    		// out-of-range position falls through to break.
    		if(itemLongClickSelected >= dummyItemNumber){
    			if(null != jsonArray && itemLongClickSelected - dummyItemNumber < jsonArray.length()){
	    			try {
						JSONObject jo = jsonArray.getJSONObject(itemLongClickSelected - dummyItemNumber);
						String vId = jo.getString("id");
						mainThread.stopVDeviceInstance( clientID, vId, server, port);
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    		}
    		break;
    	case CONTEXT_MENU_START: 

    		if(itemLongClickSelected >= dummyItemNumber){
    			if(null != jsonArray && itemLongClickSelected - dummyItemNumber < jsonArray.length()){
	    			try {
						JSONObject jo = jsonArray.getJSONObject(itemLongClickSelected - dummyItemNumber);
						String vId = jo.getString("id");
						mainThread.startVDeviceInstance( clientID, vId, server, port);
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    		}
    		break; 
    	case CONTEXT_MENU_DELETE: 
    		
    		if(itemLongClickSelected >= dummyItemNumber){
    			if(null != jsonArray && itemLongClickSelected - dummyItemNumber < jsonArray.length()){
	    			try {
						JSONObject jo = jsonArray.getJSONObject(itemLongClickSelected - dummyItemNumber);
						String vId = jo.getString("id");
						mainThread.deleteVDeviceInstance( clientID, vId, server, port);
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    		}
    		break; 
    	case CONTEXT_MENU_CANCEL: 
    		break; 
    	} 
    	// Every choice, handled or not, still returns the superclass result.
    	return super.onContextItemSelected(item); 
    } 
	
	
	@Override  
    public void onContextMenuClosed(Menu menu){
		super.onContextMenuClosed(menu);
	}  

}

/*
 * Lists the rule instances held by one rule server, below a leading row for creating a new rule.
 * On resume it reads the server name, type, address and port from its intent and requests all
 * instances through the shared MainThread; update stores the returned array and rebuilds the list.
 * Tapping the first row opens DefineRule, tapping an instance opens RuleDetail, and a long press
 * opens a context menu whose choices act on the pressed instance through MainThread.
 */
package com.dranoro.arctictern.rule;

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

public class RuleList extends Activity{
	private MainThread mainThread = null;
	private ListView listView;
	
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	
	String clientID = null;
	
	private JSONArray jsonArray = null;
	
	/**
	 * List position of the last long-pressed row, set before the context menu opens and read in
	 * onContextItemSelected.
	 */
	private int itemLongClickSelected = 0;
	
	/**
	 * Menu item ids; they differ from the display order, which places delete before cancel.
	 */
	private static final int CONTEXT_MENU_CREATE_WITH_RULE_ID = 0;
	private static final int CONTEXT_MENU_STOP = 1;
	private static final int CONTEXT_MENU_CANCEL = 2;
	private static final int CONTEXT_MENU_DELETE = 3;
	
	// the first list row is the "create rule" entry, not a rule instance
	final int dummyItemNumber = 1 ;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
    	clientID = deviceIDManager.getUUID(this);
		
    	mainThread = MainThread.getMainThread();
		mainThread.setAct_rule_list(this);
		
		setTitle(R.string.item_rule);
		
    	setContentView(R.layout.activity_main);
		
		listView = (ListView) findViewById(R.id.head);
		
		listView.setOnItemClickListener(new ItemListClickEvent());
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Returning false leaves the long press unconsumed, so the context menu registered
				// below still opens for this row.
				itemLongClickSelected = position;
				return false;
			}
		});
		
		// listView register context menu 
	    listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
	      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	        menu.setHeaderTitle(R.string.item_rule_list_menu_name);
	        menu.add(0, CONTEXT_MENU_CREATE_WITH_RULE_ID, 0, R.string.item_menu_run_again);
	        menu.add(0, CONTEXT_MENU_STOP, 1, R.string.item_menu_stop);
	        menu.add(0, CONTEXT_MENU_DELETE, 2, R.string.menu_delete);
	        menu.add(0, CONTEXT_MENU_CANCEL, 3, R.string.menu_cancel);
	       
	      }
	    });
		
		

	}
	
	
	
	/**
	 * Row 0 is the create entry, so row n shows instance n-1. An instance whose state is
	 * "complete" or "cancel" gets the lock icon; any other state, including a missing one that
	 * optString turns into an empty string, gets the unlock icon.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray jsonArray) {
		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		{
			String title = this.getResources().getString(R.string.item_create_rule);
			
			HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
			hashMap1.put("image", R.drawable.plus_50);
			hashMap1.put("title", title);
			list.add(hashMap1);
			
		}
		
		
		for(int i=0; i<jsonArray.length(); i++){
			
			try {
				String title = jsonArray.getJSONObject(i).optString("name") ;
				String state = jsonArray.getJSONObject(i).optString("state") ;
				
				HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
				
				if(state.equals("complete") || state.equals("cancel")){
					hashMap2.put("image", R.drawable.lock_50);
				}
				else{
					hashMap2.put("image", R.drawable.unlock_50);
				}
				hashMap2.put("title", title);
				list.add(hashMap2);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
		}
		
		return list ;
	}

	public void onResume(){
		super.onResume();
		
		Bundle bundle = this.getIntent().getExtras();
    	
		name = bundle.getString("name");
    	type = bundle.getString("type");
    	
    	server = bundle.getString("server");
    	port = bundle.getInt("port");
    	
		reload();
	}
	
	/**
	 * Requests every instance by sending the JSON string {"flag":"all"} with the client id to the
	 * server and port taken from the intent.
	 */
	public void reload(){
		
		try {
			JSONObject json = new JSONObject();
			json.put("flag", "all");
			
			mainThread.listRuleInstance(clientID, json.toString(), server, port);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	public void update(JSONArray json){
		
		// Kept so taps and menu choices can map list positions back to instances.
		jsonArray = json;
		
		ArrayList<HashMap<String, Object>> list = getData(jsonArray);
    	DeviceListAdapter deviceListAdapter = new DeviceListAdapter(this, list );
    	listView.setAdapter(deviceListAdapter);
	}
	
	public void error(String s){
		s = this.getResources().getString(R.string.error1) + s;
		displayToast(s);
	}
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View layout, int position, long id) {
			
			// Position 0 is the create entry; it forwards this screen's name, type, server and
			// port to DefineRule.
			if(position == 0){
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("type", type);
				
				bundle.putString("server", RuleList.this.server);
				bundle.putInt("port", RuleList.this.port);
				
				Intent intent = new Intent();
				intent.setClass(RuleList.this, DefineRule.class);
				intent.putExtras(bundle); 
				
				startActivity(intent); 
			}
			else{
				try {
					// Subtracts the create row: with three instances, tapping row 3 opens index 2.
					// RuleDetail.onResume reads the four extras set below.
					JSONObject json = jsonArray.getJSONObject(position-1);
					String instanceID = json.getString("id");
					String instanceName = json.getString("name");
						
					Bundle bundle = new Bundle();
					bundle.putString("server", RuleList.this.server);
					bundle.putInt("port", RuleList.this.port);
					bundle.putString("id", instanceID);
					bundle.putString("name", instanceName);
					
					Intent intent = new Intent();
					intent.setClass(RuleList.this, RuleDetail.class);
					intent.putExtras(bundle); 
					
					startActivity(intent); 
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		}
	}
	
	
	
	private void displayToast(String s){
		Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.show(); 
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case CONTEXT_MENU_STOP :
			{
				// Acts only when the pressed row is an instance: a position of at least
				// dummyItemNumber that, after subtracting it, is below the array length; row 0 or
				// a stale position does nothing.
				if(itemLongClickSelected >= RuleList.this.dummyItemNumber && jsonArray != null && (itemLongClickSelected - RuleList.this.dummyItemNumber) < jsonArray.length() ){
				
					try {
						String ruleInstanceID = jsonArray.getJSONObject(itemLongClickSelected - RuleList.this.dummyItemNumber).getString("id");
						mainThread.cancelRuleInstance(clientID, ruleInstanceID, server, port);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}break;
			
			case CONTEXT_MENU_CREATE_WITH_RULE_ID :
			{
				if(itemLongClickSelected >= RuleList.this.dummyItemNumber && jsonArray != null && (itemLongClickSelected - RuleList.this.dummyItemNumber) < jsonArray.length() ){
				
					try {
						// Run again uses the instance's "ruleID", not its "id", to start a new
						// instance of the same rule.
						String ruleID = jsonArray.getJSONObject(itemLongClickSelected - RuleList.this.dummyItemNumber).getString("ruleID");
						mainThread.createRuleInstanceWithRuleID(clientID, ruleID, server, port);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}break;
			
			// Cancel does nothing beyond the menu closing.
			case CONTEXT_MENU_CANCEL :
			{
				
			}break;
			
			case CONTEXT_MENU_DELETE :
			{
				if(itemLongClickSelected >= RuleList.this.dummyItemNumber && jsonArray != null && (itemLongClickSelected - RuleList.this.dummyItemNumber) < jsonArray.length() ){
					
					try {
						String ruleInstanceID = jsonArray.getJSONObject(itemLongClickSelected - RuleList.this.dummyItemNumber).getString("id");
						mainThread.deleteRuleInstance(clientID, ruleInstanceID, server, port);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}break;
			
		}
		
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}
	
}

/*
 * Shows alarm log entries fetched from a server and offers a long-press context menu to mark an
 * entry completed or delete it. onCreate registers the activity with MainThread through
 * setAct_alarm_log. onResume reads server and port from the intent extras and requests the list
 * through reload. update turns the returned array into list rows and keeps a parallel array of the
 * shown entries, so a row position maps to an entry's id. Each menu action sends a small JSON
 * command carrying that id, and updateSuccess fetches the list again.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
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

public class AlarmLog extends Activity {

	private MainThread mainThread = null;
	private ListView listView;
	private JSONArray jsonArray = null;
	private String server = null;
	private int port = 0;
	String clientID = null;

		/**
		 * These ids double as menu order, and onContextItemSelected switches on them.
		 */
		private static final int CONTEXT_MENU_UPDATE_ID = 0;
		private static final int CONTEXT_MENU_DELETE = 1;
		private static final int CONTEXT_MENU_CANCEL = 2;

		/**
		 * Row position of the last long press; the context menu opens after it, so the menu
		 * actions use it to pick the entry.
		 */
		private int itemLongClickSelected = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);
		mainThread = MainThread.getMainThread();
		mainThread.setAct_alarm_log(this);
		setTitle(R.string.item_alarm_log);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Returning false leaves the press unconsumed, so the list goes on to open the
				// context menu registered below.
				itemLongClickSelected = position;
				return false;
			}
		});

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo arg2) {  
				menu.setHeaderTitle(R.string.item_alarm_log_menu_name);
				menu.add(0, CONTEXT_MENU_UPDATE_ID, CONTEXT_MENU_UPDATE_ID, R.string.item_menu_alarm_log_complete);
				menu.add(0, CONTEXT_MENU_DELETE, CONTEXT_MENU_DELETE, R.string.menu_delete);
				menu.add(0, CONTEXT_MENU_CANCEL, CONTEXT_MENU_CANCEL, R.string.menu_cancel);
			}
        });
	
	}
	
	public void displayToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void reload()
	{
		// A request goes out only when clientID, server and a nonzero port are all set; before
		// onResume fills them, reload does nothing.
		if((clientID != null)
				&& (server!= null)
				  && (port != 0)) {
			mainThread.listAlarmLog(clientID, server, port);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Bundle bundle = this.getIntent().getExtras();
		server = bundle.getString("server");
		port = bundle.getInt("port");

		reload();
	}
	
	/**
	 * Makes one row per entry, with a fixed error icon and the title "name  status" (two spaces),
	 * e.g. name "door" and status "open" give "door  open". A JSONException on any read skips only
	 * that entry.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray jsonArray) {
		ArrayList<HashMap<String, Object>> tempArrayList = new ArrayList<HashMap<String, Object>>();
		JSONArray shownArray = new JSONArray();
		for (int loop = 0; (loop < jsonArray.length()); loop++) {
			String name = null;
			try {
				name = jsonArray.getJSONObject(loop).getString("name");
				String status = jsonArray.getJSONObject(loop).getString("status");
				// entries missing these fields are skipped
				jsonArray.getJSONObject(loop).getString("ctime");
				jsonArray.getJSONObject(loop).getString("level");
				String item_info = name + "  " + status;
				HashMap<String, Object> tempHashMap2 = new HashMap<String, Object>();
				tempHashMap2.put("image", R.drawable.error_50);
				tempHashMap2.put("title", item_info);
				tempArrayList.add(tempHashMap2);
				shownArray.put(jsonArray.getJSONObject(loop));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		this.jsonArray = shownArray;
		return tempArrayList;
	}

	public void update(JSONArray json) {
		// Keeps the entries that got a row, because the context menu actions look up "id" by row
		// position in it.
		jsonArray = json;
		ArrayList<HashMap<String, Object>> data = getData(jsonArray);
		DeviceListAdapter adapter = new DeviceListAdapter(this, data);
		listView.setAdapter(adapter);
	}
	
	public void updateSuccess() {
		reload();
	}


    public void error(String msg)
    {
    	String error = getResources().getString(R.string.error1);
    	displayToast(error + msg);
    }

	
	@Override  
	public boolean onContextItemSelected(MenuItem item) {  
		switch (item.getItemId()) {
			case CONTEXT_MENU_UPDATE_ID:
				try {
					// The bounds check against the shown array keeps a stale position from reading
					// past its end after the list has changed.
					if((jsonArray != null)
							&& (itemLongClickSelected >= 0)
							&& (jsonArray.length() > itemLongClickSelected)) {
						String alarmLogID = jsonArray.getJSONObject(itemLongClickSelected).getString("id");
						JSONObject json;
						json = new JSONObject();
						json.put("id", alarmLogID);
						// Marks the entry completed; the delete case sends "action":"delete"
						// instead, and both go through updateAlarmLog.
						json.put("status", "completed");
				    
						mainThread.updateAlarmLog(clientID, json.toString(), server, port);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CONTEXT_MENU_DELETE:
				try {
					if((jsonArray != null)
							&& (itemLongClickSelected >= 0)
							&& (jsonArray.length() > itemLongClickSelected)) {
						String alarmLogID = jsonArray.getJSONObject(itemLongClickSelected).getString("id");

						JSONObject json;
						json = new JSONObject();
						json.put("id", alarmLogID);
						json.put("action", "delete");
						mainThread.updateAlarmLog(clientID, json.toString(), server, port);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CONTEXT_MENU_CANCEL:
			 default:
				break;
		}
		// Returns the superclass result for every item, whether or not it was handled above.
		return super.onContextItemSelected(item);  
	}

	
	@Override
	public void onContextMenuClosed (Menu menu)
	{
		super.onContextMenuClosed(menu);
	}
	
}

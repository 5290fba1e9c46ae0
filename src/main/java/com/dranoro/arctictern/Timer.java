/*
 * Screen that lists one device's timers and lets the user add, edit, or delete them. onCreate
 * registers the activity with the shared MainThread and wires the list and "add" text listeners.
 * onResume reads the device id, name, server and port from the starting intent and requests the
 * timer list. update() rebuilds the list from a JSON object holding a "timer" array. A long press
 * followed by the Delete menu item sends a delete request for that row's index. Tapping a row or
 * the add text opens UpdateTimer with flag "update" or "add" plus the same connection extras.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Timer extends Activity{
	private ListView listView;
	private MainThread mainThread = null;
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private TextView textView;
	/**
	 * Row position saved on the last long press and read when Delete is chosen from the context
	 * menu. It starts at 0.
	 */
	private int itemLongClickSelected = 0;
	
	String clientID = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		// Client identifier from UUIDManager, sent with every MainThread request this screen
		// makes.
		clientID = deviceIDManager.getUUID(this);
        setTitle(R.string.title_timer);
        mainThread = MainThread.getMainThread();
        // Registers this activity with the shared MainThread before onResume issues its first
        // request.
        mainThread.setAct_device_timer(this);
        setContentView(R.layout.timer);
        listView = (ListView)findViewById(R.id.timeritem);
        listView.setOnItemClickListener(new ItemListClickEvent());
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// onContextItemSelected gets no position of its own, so the long-pressed row is
				// kept here for removeItem.
				itemLongClickSelected = position;
				// Returning false leaves the long press unconsumed, so the list goes on to open
				// the context menu built below.
				return false;
			}
		});
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle(R.string.time_menu_title);
		            // These item ids are matched in onContextItemSelected.
		            menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
		            menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
			}
		});
        textView = (TextView)findViewById(R.id.addTimerDes);
        textView.setOnClickListener(new TextOnClickListener());
    }
    
    private static final int CONTEXT_MENU_DELETE = 0;
    private static final int CONTEXT_MENU_CANCEL = 1;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		// Only Delete triggers an action. Cancel, or any other id, just falls through to the
		// default handling.
		switch (itemId) {
		case CONTEXT_MENU_DELETE:
			removeItem(itemLongClickSelected);
			break;
		}
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}
    
    public void displayToast(String msg){
    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The starting intent must carry extras with "id", "name", "server" and "port". A null
		// bundle would throw here.
		Bundle bundle = getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		
		// The list is requested on every resume, so returning from UpdateTimer fetches the list
		// again.
		mainThread.deviceTimer(clientID, deviceID, server, port);
	}
	
	/**
	 * Re-sends the list request using the values that onResume last read, without reading the
	 * intent again.
	 */
	public void reload(){
		mainThread.deviceTimer(clientID, deviceID, server, port);
	}
	
	/**
	 * index is the list position, which is also the timer's position in the "timer" array, so the
	 * server can find it.
	 */
	public void removeItem(int index){
		mainThread.deleteDeviceTimer(clientID, deviceID, index, server, port);
	}
    
    /**
     * Builds a new adapter on each call instead of changing the old one. It passes the connection
     * values so each row's checkbox can send its own enable request.
     */
    public void update(JSONObject jsonObj1) {
    	jsonObj = jsonObj1;
        TimerViewAdapter adapter = new TimerViewAdapter(this, jsonObj, mainThread, clientID, deviceID, deviceName, server, port);
        
		listView.setAdapter(adapter);
	}
    
    public void error(String msg){
    	String errorMessage = getResources().getString(R.string.error1);
    	displayToast(errorMessage + msg);
	}
    
    class ItemListClickEvent implements AdapterView.OnItemClickListener{  
    	@Override  
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
    		Bundle bb = new Bundle();
    		// If no list has arrived yet, or the "timer" lookup fails, the bundle gets no flag,
    		// data or tid. It then holds only the device fields added below.
    		if (null != jsonObj){
	    		try{
					JSONArray jsonArray = jsonObj.getJSONArray("timer");
					if (null != jsonArray){
						JSONObject obj1 = (JSONObject) jsonArray.get(position);
						bb.putString("flag", "update");
						bb.putString("data", obj1.toString());
						// tid is the row position as decimal text. For example, the third row
						// gives "2".
						bb.putString("tid", new Integer(position).toString());
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
    		}
			bb.putString("id", deviceID);
			bb.putString("name", deviceName);
			bb.putString("server", server);
			bb.putInt("port", port);
    		Intent intent = new Intent(Timer.this, UpdateTimer.class);
    		intent.putExtras(bb);
    		startActivity(intent);
    	}   
    }
    
    class TextOnClickListener implements View.OnClickListener{
    	public void onClick(View v) {
    		Bundle bb = new Bundle();
    		// Flag "add" with no data or tid tells UpdateTimer to create a timer instead of
    		// editing one.
    		bb.putString("flag", "add");
    		bb.putString("id", deviceID);
			bb.putString("name", deviceName);
			bb.putString("server", server);
			bb.putInt("port", port);
    		Intent intent = new Intent(Timer.this, UpdateTimer.class);
    		intent.putExtras(bb);
    		startActivity(intent);
    	}
    }
}

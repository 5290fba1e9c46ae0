/*
 * Lists the timer entries that MainThread holds under the key type|server|port, with the key parts
 * taken from the launching intent's extras. onResume reads the extras and calls reload, which
 * wraps the stored array in a TimerViewAdapter. A long press records the row position, and then
 * the context menu's delete item rebuilds the array without that row, stores it back through
 * setTimerArray and reloads. Tapping the add text opens AddValidTime with the same four values.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;

public class Timer extends Activity {

	private MainThread mainThread = null;
	
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	
	/**
	 * Row index of the last long press, read by the delete handler; it starts at 0 and is
	 * overwritten on every long press.
	 */
	private int itemLongClickSelected = 0;
	
	private static final int CONTEXT_MENU_DELETE = 0;
	private static final int CONTEXT_MENU_CANCEL = 1;
	
	private ListView listView;
	private TextView textView;
	
	/**
	 * Device UUID from UUIDManager; it is only handed on to each new TimerViewAdapter.
	 */
	String clientID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		
		this.setTitle(R.string.title_validtimetrigger);
		mainThread = MainThread.getMainThread();
		
		setContentView(R.layout.validtime);
		
		listView = (ListView)this.findViewById(R.id.timeritem);
		// Returning false leaves the long press unhandled, so the list goes on to show the context
		// menu built below with this position already recorded.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				itemLongClickSelected = position;
				return false;
			}
		});
		
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo arg2) {
				menu.setHeaderTitle(R.string.time_menu_title);
				menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
			}        	
        });
		
        textView = (TextView)this.findViewById(R.id.addTimerDes);
        textView.setOnClickListener(new TextOnClickListener());
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int menuIndex = item.getItemId();
		
		// Must match the key built in reload, e.g. type "a", server "h", port 80 gives "a|h|80".
		String key = type + "|" + server + "|" + port;
		
	    if(menuIndex == CONTEXT_MENU_DELETE) {
	    	if(this.itemLongClickSelected >= 0) {
	    		JSONArray timerArray = mainThread.getTimerArray(key);
	    		if(timerArray != null && timerArray.length() > 0) {
	    			// Positions outside the current array are ignored, so a stale index from an
	    			// earlier, longer list deletes nothing.
	    			if(this.itemLongClickSelected < timerArray.length()) {
		    			try {
		    				// Copies every entry except the selected one, shifting later entries
		    				// down by one: with 4 entries and position 1, entry 0 stays at 0, and
		    				// entries 2 and 3 move to 1 and 2.
		    				JSONArray newArray = new JSONArray();
		    				
		    				int i = 0;
		    				for(i = 0; i < this.itemLongClickSelected; i++) {
		    					newArray.put(i, timerArray.getJSONObject(i));
		    				}
		    				
		    				for(i = this.itemLongClickSelected + 1; i < timerArray.length(); i++) {
		    					newArray.put(i-1, timerArray.getJSONObject(i));
		    				}

		    				// The shrunken array replaces the stored one, and reload rebuilds the
		    				// adapter so the list reflects the removal; choosing Cancel skips all
		    				// of this.
		    				mainThread.setTimerArray(key, newArray);
		    				reload();
						} catch (JSONException e) {
							e.printStackTrace();
						}
	    			}
	    		}
	    	}
	    }
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onContextMenuClosed(Menu menu)
	{
		super.onContextMenuClosed(menu);
	}
	
	public void displayToast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	@Override
	public void onResume(){
    	super.onResume();

		// Expects the extras name, type, server and port; they are read again on each resume
		// before reload needs them.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		name = bundle.getString("name");
		type = bundle.getString("type");
		server = bundle.getString("server");
		port = bundle.getInt("port");

		reload();
    }
	
	private void reload() {
		String	key = type + "|" + server + "|" + port;
		JSONArray timerArray = mainThread.getTimerArray(key);
		// When MainThread has nothing under the key, the adapter that was already set, if any,
		// stays in place.
		if(timerArray != null) {
			TimerViewAdapter adapter = new TimerViewAdapter(this, timerArray, mainThread, clientID, name, type, server, port);
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Opens AddValidTime for the same device, passing on the four values received from the intent.
	 */
	class TextOnClickListener implements View.OnClickListener {
		public void onClick(View view) {		
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("type", type);
			bundle.putString("server", server);
			bundle.putInt("port", port);
			
			Intent intent = new Intent(Timer.this, AddValidTime.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	/**
	 * Shows the error1 text with actID appended, as a short toast.
	 */
	public void error(String actID) {
		String error = getResources().getString(R.string.error1);
		displayToast(error + actID);
	}
}

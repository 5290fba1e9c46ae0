/*
 * Lists six fixed template rows followed by one row per named action stored in MainThread under
 * the launch key, and lets the user open a template editor or delete an action. onResume reads the
 * extras, rebuilds the rows with getData and sets a new DeviceListAdapter, so the list reflects
 * the action array each time the activity resumes. Tapping one of the six fixed rows starts the
 * matching create activity with the same extras. A long press records the row; the context menu's
 * delete maps it through actionIndexes to an array index, removes that element, stores the
 * shortened array and reruns onResume to redraw.
 */
package com.dranoro.arctictern.vscadamonitor.panel;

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
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableBasedTemplateList extends Activity {

	//main thread to receive and send message
	private MainThread mainThread = null;
		
	private ListView listView;
	
	/**
	 * Row position of the last long press, set before the context menu opens and read when a menu
	 * item is chosen.
	 */
	private int itemLongClickSelected=0;
	
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	private String key = null;
	
	/**
	 * Item ids for the context menu; cancel has no branch of its own, so choosing it just closes
	 * the menu.
	 */
	private static final int CONTEXT_MENU_DELETE = 0;
	private static final int CONTEXT_MENU_CANCEL = 1;
	
	/**
	 * This must equal the number of fixed rows built in getData. Delete subtracts it to get the
	 * row's place among the named actions.
	 */
	int dummyItemNumber = 6;
	/**
	 * Action array index of each named action's row, in row order, as getData last built them.
	 */
	private ArrayList<Integer> actionIndexes = new ArrayList<Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainThread = MainThread.getMainThread();
		
		setTitle(R.string.item_view);
		
		// set to activity_main.xml
		setContentView(R.layout.activity_main);
		
		listView = (ListView) findViewById(R.id.head);// find ListView
		listView.setOnItemClickListener(new ItemListClickEvent());
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {		
				itemLongClickSelected = position;	
				// Returning false leaves the long press unconsumed, so the list goes on to show
				// the context menu built below.
				return false;
			}
		});
		listView.setOnCreateContextMenuListener(
				new View.OnCreateContextMenuListener() {
					public void onCreateContextMenu(
								ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle(R.string.item_view_context_menu_name);
						menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
						menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel); 
					} 
				}
			);
		
	}
	
	/**
	 * Each row map carries an "image" drawable id and a "title" string, the keys handed to
	 * DeviceListAdapter.
	 */
	private ArrayList<HashMap<String, Object>> getData() {	
		
		String titleStr = null;
		ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
		
		//The order of these dummy items is tied to dummyItemNumber and the click positions
		//Do not add or remove one item unless they are changed too

		titleStr = getResources().getString(R.string.item_template_name_image_r_int);
		HashMap<String, Object> map0 = new HashMap<String, Object>();
		map0.put("image", R.drawable.plus_50);// add icon
		map0.put("title", titleStr);// add dummy text
		listData.add(map0);

		titleStr = getResources().getString(R.string.item_template_name_image_w_int);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("image", R.drawable.plus_50);// add icon
		map1.put("title", titleStr);// add dummy text
		listData.add(map1);

		titleStr = getResources().getString(R.string.item_template_name_value_r_int);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("image", R.drawable.plus_50);// add icon
		map2.put("title", titleStr);// add dummy text
		listData.add(map2);
		
		titleStr = getResources().getString(R.string.item_template_add_sub_value_w_int);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("image", R.drawable.plus_50);// add icon
		map3.put("title", titleStr);// add dummy text
		listData.add(map3);
		
		titleStr = getResources().getString(R.string.item_template_name_value_r_float);
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("image", R.drawable.plus_50);// add icon
		map4.put("title", titleStr);// add dummy text
		listData.add(map4);

		titleStr = getResources().getString(R.string.item_template_add_sub_value_w_float);
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		map5.put("image", R.drawable.plus_50);// add icon
		map5.put("title", titleStr);// add dummy text
		listData.add(map5);
		
		JSONArray jsonArray = mainThread.getActionArray(key);
		// Cleared before rebuilding so the mapping holds only rows from this pass. Example:
		// actions [{"name":"A"},{"value":5},{"name":"B"}] give rows 6 and 7 and actionIndexes [0,
		// 2]; the unnamed element gets no row.
		actionIndexes.clear();
		if(jsonArray != null && jsonArray.length() > 0) {			
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = null;
				try {
					json = jsonArray.getJSONObject(i);
					if(json.has("name")) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						titleStr = json.getString("name");
						map.put("image", R.drawable.info_50);// add icon
						map.put("title", titleStr);// add dummy text
						listData.add(map);
						actionIndexes.add(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return listData;
	}
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener { 
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 			
			//load different template for user to create buttons	
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("type", type);
			bundle.putString("server", server);
			bundle.putInt("port", port);
			bundle.putString("key", key);
			// Only positions 0 to 5 react to a tap; rows for named actions, at 6 and above, do
			// nothing here. Each editor receives the same five extras with the key unchanged.
			if(position == 0) { //image read integer													
				Intent intent = new Intent();
				intent.setClass(TableBasedTemplateList.this, CreateTBValueImageReadInteger.class);
				intent.putExtras(bundle);
				startActivity(intent);				
				
			} else if(position == 1) { //image write integer						
				Intent intent = new Intent();
				intent.setClass(TableBasedTemplateList.this, CreateTBValueImageWriteInteger.class);
				intent.putExtras(bundle);
				startActivity(intent);			
				
			} else if(position == 2) { //name-value read integer				
				Intent intent = new Intent();
				intent.setClass(TableBasedTemplateList.this, CreateTBNameValueReadInteger.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			} else if(position == 3) { //add/sub write integer						
				Intent intent = new Intent();
				intent.setClass(TableBasedTemplateList.this, CreateTBAddSubWriteInteger.class);
				intent.putExtras(bundle);
				startActivity(intent);	
				
			} else if(position == 4) { //name-value read float
				Intent intent = new Intent();
				intent.setClass(TableBasedTemplateList.this, CreateTBNameValueReadFloat.class);
				intent.putExtras(bundle);
				startActivity(intent);
				
			} else if(position == 5) { //add/sub write float		
				Intent intent = new Intent();
				intent.setClass(TableBasedTemplateList.this, CreateTBAddSubWriteFloat.class);
				intent.putExtras(bundle);
				startActivity(intent);				
			} 	
		} 
	}
	
	@Override
	public void onResume() {  
	    super.onResume();

	    //prepare instance status
		Bundle bundle = this.getIntent().getExtras();
		name = bundle.getString("name");    //name for button and corresponding action topic
		type = bundle.getString("type");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		key = bundle.getString("key");
		
		ArrayList<HashMap<String, Object>> listData = getData();
		// A new adapter on each resume replaces the old one wholesale instead of notifying it of
		// changes.
		DeviceListAdapter listAdapter = new DeviceListAdapter(
				TableBasedTemplateList.this, listData);
		listView.setAdapter(listAdapter);
	}  	
	
	private int actionIndexForRow(JSONArray jsonArray, int row) {
		// Returns -1 when the row has no mapping or its stored index lies past the end of the
		// array passed in, which is fetched again at delete time rather than reused from getData.
		if(row < 0 || row >= actionIndexes.size() || actionIndexes.get(row) >= jsonArray.length()) {
			return -1;
		}
		return actionIndexes.get(row);
	}
	
	private void displayToast (String str) {
    	Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
    	toast.show();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {	
		
		//get user selection menu item on the long do item
    	int item_id = item.getItemId();
    	switch(item_id) {
	    	case CONTEXT_MENU_DELETE:
	    		// Positions below dummyItemNumber are fixed template rows and cannot be deleted.
	    		// With the example in getData, a long press on row 7 gives 7 - 6 = 1 and
	    		// actionIndexes.get(1) = 2, so element 2 is removed.
	    		if(itemLongClickSelected >= dummyItemNumber) {
		    		JSONArray jsonArray = mainThread.getActionArray(key);
		    		if(jsonArray != null && jsonArray.length() > 0) {
		    			int index = actionIndexForRow(jsonArray, itemLongClickSelected - dummyItemNumber);
		    			if(index >= 0) {
			    			try {
				    			JSONArray newArray = new JSONArray();
				    			// Copies every element except index into a new array, shifting
				    			// later ones down by one: deleting index 0 from [a, b, c] gives
				    			// [b, c].
				    			for(int i = 0; i < index; i++) {
				    				newArray.put(i, jsonArray.getJSONObject(i));
				    			}
				    			for(int i = index + 1; i < jsonArray.length(); i++) {
				    				newArray.put(i - 1, jsonArray.getJSONObject(i));
				    			}
				    			// The shortened array is stored back under the same key, then
				    			// onResume rebuilds the rows and actionIndexes so positions match
				    			// the new array.
				    			mainThread.setActionArray(key, newArray);
				    			onResume();
			    			} catch (JSONException e) {
								// If any element is not a JSON object the copy throws here and the
								// stored array stays unchanged.
								e.printStackTrace();
							}	
		    			}
			    	}
	    		}
	    		break;
	    	default:
	    		break;
	    }
    	
		// Returns the superclass result after handling, for both delete and cancel.
		return super.onContextItemSelected(item); 		
	}
	
	@Override
	public void onContextMenuClosed (Menu menu) {
		super.onContextMenuClosed(menu);		
	}
}

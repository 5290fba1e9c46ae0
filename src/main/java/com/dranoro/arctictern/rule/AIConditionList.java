/*
 * Shows the analog-input trigger conditions kept in the shared MainThread object for one device,
 * with a fixed first row that opens AIDefineCondition to add a condition. Each onResume reads the
 * device parameters from the launching intent, rebuilds the rows from MainThread's condition array
 * and binds them through DeviceListAdapter. A long press records the row position, and the context
 * menu's delete action rebuilds the array without that condition, then calls onResume to redraw.
 * When MainThread holds conditions for a different device ID, building the list clears them
 * instead of showing them.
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

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.socket.MainThread;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIConditionList extends Activity {
	
	private ListView listView = null;
	/**
	 * Number of fixed rows ahead of the conditions; a row position minus this value gives the
	 * index into the condition array.
	 */
	final int dummyItemNumber = 1;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String ai_type = null;
	private float minValue = 0;
	private float maxValue = 0;
	private String unit = null;
	private MainThread mainThread = null;
	
	private static final int CONTEXT_MENU_DELETE = 0;
	private static final int CONTEXT_MENU_CANCEL = 1;
	
	/**
	 * List position of the most recent long press, stored before the context menu opens and read
	 * when a menu item is chosen.
	 */
	private int itemLongClickSelected = 0;
	
	/**
	 * Called with the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get MainThread static object
		mainThread = MainThread.getMainThread();
		
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {            	
				// Returning false leaves the press unconsumed, so the list goes on to open the
				// context menu built below.
				itemLongClickSelected = arg2;
				return false;
            }
        });
		
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            
			public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
				
                    menu.setHeaderTitle(R.string.item_action_context_menu_name);
                    menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
                    menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
            }
        });
		
	}
	
	/**
	 * Builds row maps keyed "image" and "title": row 0 is the add entry, followed by one row per
	 * condition, but only when MainThread's stored device ID equals this screen's deviceID. A
	 * JSONException on an entry prints its trace and skips that row.
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		
		/*** First item ***/
		String title = getResources().getString(R.string.item_trigger_condition);
		
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("image", R.drawable.plus_50);
		map1.put("title", title);
		arrayList.add(map1);
		
		/*** Second and more items ***/
		JSONArray aiConditionArray = mainThread.getAiConditionArray();
		
		String ai_deviceID = mainThread.getAi_deviceID();
		
		if (aiConditionArray != null && aiConditionArray.length() > 0 &&
				ai_deviceID != null && ai_deviceID.equals(deviceID)){
			
			for (int i=0; i<aiConditionArray.length(); i++){
                try {
                	
					JSONObject compareInfo = aiConditionArray.getJSONObject(i);
					
					String operation = compareInfo.getString("operation");
					int compareValue = compareInfo.getInt("compareValue");
					// Titles number from 1, so array index 0 becomes condition 1.
					String actionTitle = getResources().getString(R.string.item_trigger_condition) +  Integer.toString(i+1) + " ";
					
					// An operation outside these six adds no operator text to the title.
					if (operation.equals("=="))
						actionTitle += getResources().getString(R.string.item_trigger_ai_condition_1) + " ";
					else if (operation.equals("!="))
						actionTitle += getResources().getString(R.string.item_trigger_ai_condition_2) + " ";
					else if (operation.equals(">"))
						actionTitle += getResources().getString(R.string.item_trigger_ai_condition_3) + " ";
					else if (operation.equals(">="))
						actionTitle += getResources().getString(R.string.item_trigger_ai_condition_4) + " ";
					else if (operation.equals("<"))
						actionTitle += getResources().getString(R.string.item_trigger_ai_condition_5) + " ";
					else if (operation.equals("<="))
						actionTitle += getResources().getString(R.string.item_trigger_ai_condition_6) + " ";
					
					// With no integer digits in the pattern, values below 1 print without a
					// leading zero, e.g. 0.5 becomes ".50".
					DecimalFormat fnum = new DecimalFormat(".00");
					// The raw 12-bit reading (0 to 4095) becomes mA or V, then maps linearly onto
					// minValue..maxValue. For 4-20 mA with range 0..100: 819 gives 20*819/4095 =
					// 4.0 mA and displays 0.00, while 4095 gives 20 mA and 100.00. A type matching
					// none of the four branches adds no value text.
					if (ai_type.equals("gsmai-4ma-20ma-12bit")){
						float voltage = 20*((float)compareValue)/4095;
						double displayValue = minValue + ((maxValue - minValue)/16.0) * (voltage - 4.0);
						actionTitle += fnum.format(displayValue) + unit;
					}else if (ai_type.equals("gsmai-0ma-20ma-12bit")){
						float voltage = 20*((float)compareValue)/4095;
						double displayValue = minValue + ((maxValue - minValue)/20.0) * (voltage - 0.0);
						actionTitle += fnum.format(displayValue) + unit;
					}else if (ai_type.equals("gsmai-0v-5v-12bit")){
						float voltage = 5*((float)compareValue)/4095;
						double displayValue = minValue + ((maxValue - minValue)/5.0) * (voltage - 0.0);
						actionTitle += fnum.format(displayValue) + unit;
					}else if (ai_type.equals("gsmai-0v-10v-12bit")){
						float voltage = 10*((float)compareValue)/4095;
						double displayValue = minValue + ((maxValue - minValue)/10.0) * (voltage - 0.0);
						actionTitle += fnum.format(displayValue) + unit;
					}
					
					HashMap<String, Object> map2 = new HashMap<String, Object>();
					map2.put("image", R.drawable.construction_worker_50);
					map2.put("title", actionTitle);
					arrayList.add(map2);
					
                } catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}else if (aiConditionArray != null && aiConditionArray.length() > 0 &&
				ai_deviceID != null && !ai_deviceID.equals(deviceID)){
			// conditions belong to another device, discard them
			mainThread.setAiConditionArray(null);
		}		
		return arrayList;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Extras are read on every resume, including the call made after a delete, so the fields
		// always match the launching intent.
		Bundle bundle = getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		ai_type = bundle.getString("type");
		minValue = bundle.getFloat("minValue");
		maxValue = bundle.getFloat("maxValue");
		unit = bundle.getString("unitDevice");
		
		/**** Bind the list view and the array list data ****/
		setTitle(getResources().getString(R.string.item_trigger_device_input_analog) + getResources().getString(R.string.item_trigger_condition) + " " + deviceName);
		
		// A new adapter is bound on each resume so that added or deleted conditions appear.
		ArrayList<HashMap<String, Object>> arrayList = getData();
		DeviceListAdapter mListAdapter = new DeviceListAdapter(this, arrayList);
		listView.setAdapter(mListAdapter);
		
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
	        case CONTEXT_MENU_DELETE:
	        	
	        	// the first item (add condition) cannot be removed
	        	if (itemLongClickSelected >= 1){

	    			// remove long click action item 
					JSONArray aiConditionArray = mainThread.getAiConditionArray();
					
					// The bound check makes sure the row maps to an existing condition; row 2
					// means index 1, which needs a length of at least 2.
					if (aiConditionArray != null && aiConditionArray.length() > 0 &&
							itemLongClickSelected - dummyItemNumber < aiConditionArray.length()){
						try {
							// Copies the entries before and after the removed index into a new
							// array, shifting the later ones down by one. With length 3 and row 2,
							// index 0 stays at 0 and index 2 moves to 1.
							JSONArray newAiConditionArray = new JSONArray();
							int index = 0;
							
							for (index=0; index < itemLongClickSelected-dummyItemNumber; index++)
								newAiConditionArray.put(index, aiConditionArray.getJSONObject(index));
						
							for (index=itemLongClickSelected-dummyItemNumber+1; index<aiConditionArray.length(); index++)
								newAiConditionArray.put(index-1, aiConditionArray.getJSONObject(index));
								
							mainThread.setAiConditionArray(newAiConditionArray);
							// Rebinds the list from the updated array so the deleted row
							// disappears.
							onResume();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
	        	
	        	break;
	        case CONTEXT_MENU_CANCEL:
	        	break;
	    }

	    // Both menu items end here and return the superclass result.
	    return super.onContextItemSelected(item);
	}
	
	@Override
    public void onContextMenuClosed(Menu menu) {
		
        super.onContextMenuClosed(menu);
    }
	
	/**** Event handling ****/
	class ItemListClickEvent implements AdapterView.OnItemClickListener{

		/**
		 * Only row 0 reacts. It forwards the same device extras so the define screen scales values
		 * the same way; taps on condition rows do nothing.
		 */
		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
			
			if (position == 0){
				Bundle bundle = new Bundle();
				bundle.putString("id", deviceID);
				bundle.putString("name", deviceName);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				bundle.putString("type", ai_type);
				bundle.putFloat("minValue", minValue);
				bundle.putFloat("maxValue", maxValue);
				bundle.putString("unitDevice", unit);
				
				Intent intent = new Intent();
				intent.setClass(AIConditionList.this, AIDefineCondition.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
	
}

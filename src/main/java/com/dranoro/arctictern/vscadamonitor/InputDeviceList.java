/*
 * Lists the input devices stored for one connection, below two fixed rows that open
 * CreateInputDevice and CreateModbusInputDevice, and deletes a long-pressed device. onResume
 * copies the connection extras. getData joins type, server and port into the key
 * "type|server|port" and fetches the device array from the MainThread object under that key.
 * getData also rebuilds rowArrayIndex, which the delete handler uses to turn a row position back
 * into an array index. After a delete, the shortened array is stored under the same key and
 * onResume runs again to rebuild the list.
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
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputDeviceList extends Activity {
    
    private ListView listView;
    private MainThread mainThread = null;
    
    /**
     * Holds the list position set by the long-click listener before the context menu opens, and is
     * read by onContextItemSelected; it is a row position, not an array index.
     */
    private int itemLongClickSelected = 0;
    /**
     * Number of fixed rows at the top; the row at position p is device row p minus this.
     */
    int dummyItemNumber = 2;
    /**
     * Stored array index of each device row, in row order.
     */
    private ArrayList<Integer> rowArrayIndex = new ArrayList<Integer>();
    
    /**
     * Holds the connection extras copied in onResume; type, server and port form the storage key,
     * and all four are passed on to the create screens.
     */
    private String name=null;
    private String type=null;
    private String server=null;
    private int port=0;

    private static final int CONTEXT_MENU_DELETE = 0;
    private static final int CONTEXT_MENU_CANCEL = 1;

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{ 
        super.onCreate(savedInstanceState); 
        mainThread = MainThread.getMainThread(); 
        
        this.setTitle(R.string.item_vdevice_input_device); 
        this.setContentView(R.layout.activity_main); 
        this.listView = (ListView)findViewById(R.id.head); 
          
        //注册一个菜单项选择的侦听器。 
        listView.setOnItemClickListener(new ItemListClickEvent()); 
        
        // Records the pressed position and returns false, leaving the long press unconsumed so the
        // list still shows the context menu built below.
        listView.setOnItemLongClickListener(new  AdapterView.OnItemLongClickListener() 
        {
		        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) 
		        { 
		    	itemLongClickSelected = position; 
		    	return false; 
		        } 
		 }); 
        	
        //注册菜单项的长按事件的侦听器。 
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() 
        { 
			public void onCreateContextMenu(ContextMenu menu,View arg1,ContextMenu.ContextMenuInfo arg2) 
			{ 
				menu.setHeaderTitle(R.string.item_vdevice_input_device_context_menu_name); 
				menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete); 
				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel); 
			} 
		}); 
	
	}
    /**
     * Builds two fixed create rows, then one row per stored device whose "type" is in the accepted
     * set, titled "d<index>:<name> <id>". Devices of other types get no row, so row positions and
     * array indices drift apart: for types [gsmdi, other, gsmswitch] the rows are d0 and d2, and
     * rowArrayIndex becomes [0, 2].
     */
    private ArrayList<HashMap<String, Object>> getData() 
    { 
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); 
		// Cleared first so the mapping matches only the rows built in this call.
		rowArrayIndex.clear();
		
		String title = this.getResources().getString(R.string.item_vdevice_input_device_create);
		HashMap<String, Object> map = new HashMap<String, Object>(); 
		map.put("image", R.drawable.plus_50); 
		map.put("title", title); 
		list.add(map); 
		
		
		title = this.getResources().getString(R.string.item_vdevice_modbus_input_device_create);
		map = new HashMap<String, Object>(); 
		map.put("image", R.drawable.plus_50); 
		map.put("title", title); 
		list.add(map); 
		

		
		
		// A null type or server joins as the text "null", so a key is still formed.
		String featureArrayName = type+"|"+server+"|"+port;
		JSONArray inputDeviceArray = mainThread.getInputDeviceArray(featureArrayName);		
		if(inputDeviceArray!=null&&inputDeviceArray.length()>0)
		{
			for(int index=0;index<inputDeviceArray.length();index++)
			{
				try {
					JSONObject inputDeviceObject = inputDeviceArray.getJSONObject(index);
					String type_ = inputDeviceObject.getString("type");
					
					if(type_.equals("gsmswitch")||
					   type_.equals("gsmdi")||
					   type_.equals("gsmai-4ma-20ma-12bit")||
					   type_.equals("gsmai-0ma-20ma-12bit")||
					   type_.equals("gsmai-0v-5v-12bit")||
					   type_.equals("gsmai-0v-10v-12bit") ||
					   type_.equals("modbus_rtu_io")||
	 				   type_.equals("gsm-v-ai") ||
	 				   type_.equals("gsm-v-ai_integral")||
	 				   type_.equals("gsm-v-int"))
					{
						title = "d"+index+":"+inputDeviceObject.getString("name")+" "+inputDeviceObject.getString("id");
						map = new HashMap<String, Object>(); 
						map.put("image", R.drawable.filter_50); 
						map.put("title", title); 
						list.add(map); 
						rowArrayIndex.add(index);
					}

				} catch (JSONException e) {
					// An entry that is not an object, or that lacks "type", "name" or "id", is
					// logged and skipped; it gets no row and no mapping.
					e.printStackTrace();
				}
			}
		}         

		
		return list; 
    } 
	
    
    @Override
    public void onResume() 
    { 
        super.onResume(); 

        // Extras are reread on every resume, including the direct call after a delete, before
        // getData uses them to form the key.
        Bundle bundle = getIntent().getExtras(); 
        this.name = bundle.getString("name"); 
        this.type = bundle.getString("type"); 
        this.server = bundle.getString("server");        
        this.port = bundle.getInt("port");
        
 
        ArrayList<HashMap<String, Object>> list = getData(); 
        DeviceListAdapter adapter = new DeviceListAdapter(this, list); 
        this.listView.setAdapter(adapter); 
    } 
    
    class ItemListClickEvent implements AdapterView.OnItemClickListener 
    { 
        /**
         * Only positions 0 and 1 start an activity, each with the connection extras so the new
         * device is stored under this list's key; a plain click on a device row does nothing.
         */
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) 
        { 
          
          	Bundle bundle = new Bundle(); 
          	bundle.putString("name", InputDeviceList.this.name);
          	bundle.putString("type", InputDeviceList.this.type);
          	bundle.putString("server", InputDeviceList.this.server);
          	bundle.putInt("port", InputDeviceList.this.port); 
          	
          	if(index==0)
          	{
		  		Intent intent = new Intent(); 
		  		intent.setClass(InputDeviceList.this,CreateInputDevice.class); 
		  		intent.putExtras(bundle); 
		  		InputDeviceList.this.startActivity(intent); 
          	}
          	else if(index==1)
          	{
		  		Intent intent = new Intent(); 
		  		intent.setClass(InputDeviceList.this,CreateModbusInputDevice.class); 
		  		intent.putExtras(bundle); 
		  		InputDeviceList.this.startActivity(intent);           		
          	}

        } 
	}
    
    private void displayToast(String str) 
	{ 
		Toast toast = Toast.makeText(InputDeviceList.this, str, Toast.LENGTH_SHORT); 
		toast.show(); 
	} 
    
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    { 
    	// Built the same way as in getData, so the delete acts on the array that was listed.
    	String featureArrayName = type+"|"+server+"|"+port;
    	switch(item.getItemId()) 
    	{ 
    	case CONTEXT_MENU_DELETE: 
    		// Accepts only device rows with a mapping; position 4 is row 4-2=2, which needs at
    		// least three entries in rowArrayIndex.
    		if(itemLongClickSelected>=dummyItemNumber&&itemLongClickSelected-dummyItemNumber<rowArrayIndex.size())
    		{
    			int arrayIndex = rowArrayIndex.get(itemLongClickSelected-dummyItemNumber);
    			JSONArray oldArray = mainThread.getInputDeviceArray(featureArrayName);
    			if(oldArray!=null&&oldArray.length()>0)
    			{
        			// The mapped index can pass the end if the array shrank after the list was
        			// built; then nothing is removed.
        			if(arrayIndex<oldArray.length())
        			{
        				try {
            				JSONArray newArray = new JSONArray();
            				// Copy the entries before the removed one, then move the rest down by
            				// one. Removing index 2 from five entries leaves old 0, 1,
            				// 3 and 4.
            				for(int i=0;i<arrayIndex;i++)
            				{
            					newArray.put(i, oldArray.getJSONObject(i));
            				}
            				for(int i=arrayIndex+1;i<oldArray.length();i++)
            				{
            					newArray.put(i-1, oldArray.getJSONObject(i));
            				}
            				// Stores the shortened array, then rebuilds the rows and rowArrayIndex
            				// through onResume, since the old mapping now points one past every
            				// entry after the removed one.
            				mainThread.setInputDeviceArray(featureArrayName, newArray);   
            				onResume();  
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
    			}
        		
    		}
    		break;
    	// Cancel changes nothing and reaches the superclass call.
    	case CONTEXT_MENU_CANCEL:
    	} 
    	return super.onContextItemSelected(item); 
    } 
    @Override
    public void onContextMenuClosed(Menu menu) 
    { 
    	super.onContextMenuClosed(menu); 
    } 	

    
}

/*
 * Manages the panel entries of one connection: a click opens a create screen or a detail screen,
 * and a long press offers deletion. onResume reads the connection extras. getData fetches the
 * action array under the key "type|server|port", builds the rows and records each named entry's
 * index in rowEntries. entryIndex maps a list position back through rowEntries for both the click
 * and delete handlers. A delete stores the shortened array under the same key and calls onResume
 * to rebuild the rows and the mapping.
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
import com.dranoro.arctictern.vscadamonitor.panel.CreateCustomPanel;
import com.dranoro.arctictern.vscadamonitor.panel.CreateTableBasedPanel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the panels stored in the action array for one connection, below two fixed rows that open
 * CreateCustomPanel and CreateTableBasedPanel.
 */
public class PanelList extends Activity {
    
    private ListView listView;
    private MainThread mainThread = null;
    
    /**
     * Holds the long-pressed list position, set before the context menu opens and read by
     * onContextItemSelected.
     */
    private int itemLongClickSelected = 0;
    /**
     * Two fixed rows at the top; the rows after them refer to the named action array entries in order.
     */
    int dummyItemNumber = 2;
    
    private String name=null;
    private String type=null;
    private String server=null;
    private int port=0;

    private static final int CONTEXT_MENU_DELETE = 0;
    private static final int CONTEXT_MENU_CANCEL = 1;

    /**
     * Action array index of each named entry's row, in row order, as getData last built them.
     */
    private ArrayList<Integer> rowEntries = new ArrayList<Integer>();

    /**
     * Returns the action array index for a list position, or -1 when the position is a fixed row,
     * lies past the rows last built, or maps to an index the given array no longer holds. With
     * rowEntries [0, 2, 5], position 4 gives row 2 and index 5, but -1 if the array now has only
     * five entries.
     */
    private int entryIndex(JSONArray array, int position)
    {
        int row = position - dummyItemNumber;
        if(row<0||row>=rowEntries.size()||rowEntries.get(row)>=array.length())
            return -1;
        return rowEntries.get(row);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{ 
        super.onCreate(savedInstanceState); 
        mainThread = MainThread.getMainThread(); 
        
        this.setTitle(R.string.item_view); 
        this.setContentView(R.layout.activity_main); 
        this.listView = (ListView)findViewById(R.id.head); 
          
        //注册一个菜单项选择的侦听器。 
        listView.setOnItemClickListener(new ItemListClickEvent()); 
        
        // Returning false leaves the long press unconsumed, so the context menu below still opens.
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
				menu.setHeaderTitle(R.string.item_view_context_menu_name); 
				menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete); 
				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel); 
			} 
		}); 
	
	}
    /**
     * Builds two fixed create rows, then one row per action entry that has a "name" key, titled
     * "v<index> " plus the name label and value. Unnamed entries are skipped: with names at
     * indices 0, 2 and 5, rowEntries becomes [0, 2, 5] and those rows sit at positions 2, 3 and 4.
     */
    private ArrayList<HashMap<String, Object>> getData() 
    { 
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); 
		
		String title = this.getResources().getString(R.string.item_view_2);
		HashMap<String, Object> map = new HashMap<String, Object>(); 
		map.put("image", R.drawable.plus_50); 
		map.put("title", title); 
		list.add(map); 
		title = this.getResources().getString(R.string.item_define_view);
		map = new HashMap<String, Object>(); 
		map.put("image", R.drawable.plus_50); 
		map.put("title", title); 
		list.add(map); 
		// Cleared before the loop so the mapping matches only this call's rows.
		rowEntries.clear();
		
		String featureArrayName = type+"|"+server+"|"+port;
		JSONArray panelArray = mainThread.getActionArray(featureArrayName);		
		if(panelArray!=null&&panelArray.length()>0)
		{
			for(int index=0;index<panelArray.length();index++)
			{
				try {
					JSONObject panelObject = panelArray.getJSONObject(index);
					
					if(panelObject.has("name"))
					{
						title = "v"+index+" "+this.getResources().getString(R.string.item_name)+panelObject.getString("name");
						
						map = new HashMap<String, Object>(); 
						map.put("image", R.drawable.info_50); 
						map.put("title", title); 
						list.add(map); 
						rowEntries.add(index);
					}
					
					
				} catch (JSONException e) {
					// An entry that is not a JSON object is logged and skipped with no row.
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

        // Extras are reread on every resume, including the direct call after a delete, so the key
        // fields are set before getData runs.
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
        public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) 
        { 
          
          	Bundle bundle = new Bundle(); 
          	
          	// Only the create rows receive the connection extras, so the new panel is stored under
          	// the same key.
          	if(index<dummyItemNumber)
          	{
          		bundle.putString("name", PanelList.this.name);
                bundle.putString("type", PanelList.this.type);
                bundle.putString("server", PanelList.this.server);
                bundle.putInt("port", PanelList.this.port);
          		Intent intent = new Intent(); 
		  		// Position 0 opens CreateCustomPanel and position 1 opens CreateTableBasedPanel.
		  		intent.setClass(PanelList.this,index==0?CreateCustomPanel.class:CreateTableBasedPanel.class); 
		  		intent.putExtras(bundle); 
		  		PanelList.this.startActivity(intent); 
          	}
          	else
          	{
          		//PanelDetail
          		
          		try {
 
					String featureArrayName = type+"|"+server+"|"+port;
					JSONArray actionArray = mainThread.getActionArray(featureArrayName);		
					if(actionArray!=null&&actionArray.length()>0)
					{
						// Rows count only the named entries. A row outside the array opens
						// nothing.
						int entry = entryIndex(actionArray, index);
						if(entry>=0)
						{
							// getString throws when type, src, name, width or height is missing,
							// so an incomplete entry is caught below and opens no detail screen.
							JSONObject actionObject = actionArray.getJSONObject(entry);
							
							bundle.putString("type", actionObject.getString("type"));
		  		        	bundle.putString("src", actionObject.getString("src"));
		  		        	bundle.putString("name", actionObject.getString("name"));
		  		        	bundle.putString("width", actionObject.getString("width"));
		  		        	bundle.putString("height", actionObject.getString("height"));

							
							// The detail screen receives only the panel's own fields, not the
							// connection extras.
							Intent intent = new Intent(); 
					  		intent.setClass(PanelList.this,PanelDetail.class); 
					  		intent.putExtras(bundle); 
					  		PanelList.this.startActivity(intent);    
					  		
						}
					}
          			
				} catch (JSONException e) {
					e.printStackTrace();
				}

          	}

        } 
	}
    
    private void displayToast(String str) 
	{ 
		Toast toast = Toast.makeText(PanelList.this, str, Toast.LENGTH_SHORT); 
		toast.show(); 
	} 
    
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    { 
    	// Uses the same key as getData, so the delete acts on the listed array.
    	String featureArrayName = type+"|"+server+"|"+port;
    	switch(item.getItemId()) 
    	{ 
    	case CONTEXT_MENU_DELETE: 
    		// entryIndex also rejects the fixed rows; this check skips the array fetch for them.
    		if(itemLongClickSelected>=dummyItemNumber)
    		{
    			JSONArray oldArray = mainThread.getActionArray(featureArrayName);
    			if(oldArray!=null&&oldArray.length()>0)
    			{
        			int removed = entryIndex(oldArray, itemLongClickSelected);
        			if(removed>=0)
        			{
        				try {
            				// Copies entries before the removed index unchanged and shifts the
            				// rest down by one; removing index 2 from five entries keeps old 0, 1,
            				// 3 and 4 at positions 0 to 3.
            				JSONArray newArray = new JSONArray();
            				for(int i=0;i<removed;i++)
            				{
            					newArray.put(i, oldArray.getJSONObject(i));
            				}
            				for(int i=removed+1;i<oldArray.length();i++)
            				{
            					newArray.put(i-1, oldArray.getJSONObject(i));
            				}
            				// After the store, the remaining named entries have new array indices,
            				// so onResume must rebuild rowEntries before the next click or delete
            				// uses it.
            				mainThread.setActionArray(featureArrayName, newArray);   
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

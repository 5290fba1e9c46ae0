/*
 * Lists the value-image pairs stored in the shared MainThread under the key passed in the
 * launching intent, and lets the user add or delete them. onResume reads the extras and rebuilds
 * the adapter from getData, which puts a fixed create row first and then one row per complete
 * stored entry, recording each row's array index in rowIndexes. Tapping the first row opens
 * CreateValueImagePair with the same extras. A long click saves the row position before the
 * context menu opens, and the delete item uses that position with rowIndexes to drop one entry,
 * write the shorter array back and refresh by calling onResume again.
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

public class ValueImagePairList extends Activity
{
    private static final int CONTEXT_MENU_DELETE = 0;
    private static final int CONTEXT_MENU_CANCEL = 1;

    private ListView listView;
    private MainThread mainThread = null;

    /**
     * Row position of the last long click, set before the context menu shows;
     * onContextItemSelected reads it to know which row to delete.
     */
    private int itemLongClickSelected = 0;
    /**
     * Count of fixed rows ahead of the stored pairs. A row position minus this count gives the
     * entry's place in rowIndexes.
     */
    int dummyItemNumber = 1;
    /**
     * Array index of the stored entry shown in each pair row, in row order.
     */
    private ArrayList<Integer> rowIndexes = new ArrayList<Integer>();
    private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;
    private String key = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mainThread = MainThread.getMainThread();
		
		setTitle(R.string.title_value_image_pair_list);
		setContentView(R.layout.activity_main);

		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());

		// add context menu
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                itemLongClickSelected = position;
                // Returning false leaves the long click unhandled, so the list goes on to open the
                // context menu built below; returning true would stop that menu from showing.
                return false;
            }
        });

        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
                menu.setHeaderTitle(R.string.item_menu);
                // These item ids are the ones onContextItemSelected switches on; choosing Cancel
                // changes nothing.
                menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
                menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
            }
        });
	}

	/**
	 * Builds the adapter rows and refills rowIndexes in the same pass, so the two line up after
	 * each call. Each row map holds a drawable id under "image" and display text under "title".
	 */
	private ArrayList<HashMap<String, Object>> getData()
	{
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		rowIndexes.clear();
		
		HashMap<String, Object> tempHashMap = null;

		String title1 = getResources().getString(R.string.item_create_value_image_pair);
		tempHashMap = new HashMap<String, Object>();
	    tempHashMap.put("image", R.drawable.plus_50);
	    tempHashMap.put("title", title1);
	    arrayList.add(tempHashMap);
	    
		// A null or empty array leaves the create row as the only row.
		JSONArray pairArray = mainThread.getActionArray(key);
		if ((pairArray != null) && (pairArray.length() > 0))
		{
            JSONObject item = null;

			for (int i = 0; i < pairArray.length(); i++)
			{
                try
                {
                    item = pairArray.getJSONObject(i);

                    // Entries missing any of value, image or name get no row and no rowIndexes
                    // slot, so row numbers can differ from array indexes: with entries 0 and 2
                    // complete and entry 1 lacking "image", rows 1 and 2 map to indexes 0 and 2.
                    if (item.has("value") && item.has("image") && item.has("name"))
                    {
                        tempHashMap = new HashMap<String, Object>();

                        // 項目 2
                        title1 = getResources().getString(R.string.item_value) + item.getInt("value") +" " +
                                getResources().getString(R.string.item_name) + item.getString("name") +
                                " " + getResources().getString(R.string.item_image2) + " " + item.getString("image");
                        tempHashMap.put("image", R.drawable.info_50);
                        tempHashMap.put("title", title1);
                        arrayList.add(tempHashMap);
                        rowIndexes.add(i);
                    }
                }
                catch (JSONException e)
                {
                    // A JSONException, such as a non-numeric "value", skips only that entry and
                    // the loop carries on.
                    e.printStackTrace();
                }
            }
		}

		return arrayList;
	}
	
    @Override
    public void onResume()
    {
        super.onResume();
        // Extras are read again on every resume, and onContextItemSelected calls this method
        // directly to redraw the list after a delete.
        Bundle bundle = this.getIntent().getExtras();

        name = bundle.getString("name");
        type = bundle.getString("type");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        key = bundle.getString("key");

		ArrayList<HashMap<String, Object>> arrayList = getData();
		// A new adapter replaces the old one each time instead of updating it.
		DeviceListAdapter listItemAdapter = new DeviceListAdapter(this, arrayList);
		listView.setAdapter(listItemAdapter);
    }
    
    private void displayToast(String data)
	{
		Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
	}
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
            Intent intent = null;

            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            bundle.putString("type", type);
            bundle.putString("server", server);
            bundle.putInt("port", port);
            bundle.putString("key", key);

            // Only the first row reacts to a tap; pair rows do nothing when tapped and are removed
            // through the context menu.
            if (position == 0)
            {
                intent = new Intent();
                intent.setClass(ValueImagePairList.this, CreateValueImagePair.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
		}
	}

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case CONTEXT_MENU_DELETE:
                // The create row and any position past the mapped rows fail this check, so Delete
                // on them does nothing.
                if (itemLongClickSelected >= dummyItemNumber &&
                        (itemLongClickSelected - dummyItemNumber) < rowIndexes.size())
                {
                    int index = rowIndexes.get(itemLongClickSelected - dummyItemNumber);
                    JSONArray panelArray = mainThread.getActionArray(key);
                    // The index is checked against the array as read now, since it may have
                    // changed since getData built the rows.
                    if (panelArray != null && panelArray.length() > 0 &&
                            index < panelArray.length())
                    {
                        try
                        {
                            // Copies every entry except the chosen one. For example, with no
                            // skipped entries a long click on row 3 removes index 2: indexes 0
                            // and 1 are copied as is, and index 3 onward shifts down by one.
                            JSONArray newArray = new JSONArray();
                            for (int i = 0; i < index; i++)
                            {
                                newArray.put(i, panelArray.getJSONObject(i));
                            }

                            for (int i = (index + 1); i < panelArray .length(); i++)
                            {
                                newArray.put(i - 1, panelArray.getJSONObject(i));
                            }

                            // Stores the rebuilt array in place of the old one under the same key,
                            // then calls onResume so rows and rowIndexes are rebuilt from it.
                            mainThread.setActionArray(key, newArray);
                            onResume();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case CONTEXT_MENU_CANCEL:
                break;

            default:
                break;
        }

        // Both menu items end up returning the superclass result.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu)
    {
        super.onContextMenuClosed(menu);
    }
}

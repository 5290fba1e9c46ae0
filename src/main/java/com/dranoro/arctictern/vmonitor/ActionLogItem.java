/*
 * Shows one logged run of an action sequence as a list of icon-and-text rows. onResume reads the
 * launching Intent's extras, parses the "item" extra as a JSON object and passes it to update.
 * update builds the rows through getData and binds them to the ListView with a fresh
 * DeviceListAdapter. onCreate must run first, because it finds the ListView that update fills.
 */
package com.dranoro.arctictern.vmonitor;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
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
import org.json.JSONTokener;

public class ActionLogItem extends Activity
{
	/**
	 * Found in onCreate; update calls setAdapter on it, so it must be assigned before onResume
	 * parses the item.
	 */
	private ListView listView = null;
	private MainThread mainThread = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	private String item = null;
	String clientID = null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		UUIDManager devideIDManager = UUIDManager.getDeviceIDManager();
		clientID = devideIDManager.getUUID(this);
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);
		
		mainThread = MainThread.getMainThread();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Extras are read again on every resume, replacing the values from any earlier resume.
		Bundle extras = getIntent().getExtras();
		deviceID = extras.getString("id");
		deviceName = extras.getString("name");
		server = extras.getString("server");
		port = extras.getInt("port");
		type = extras.getString("type");
		item = extras.getString("item");
		setTitle(deviceName);
		
		// Text of two characters or fewer, such as "{}", is not parsed, and the list keeps
		// whatever adapter it already had.
		if (item != null && item.length() > 2)
		{
			JSONTokener jsonParser = new JSONTokener(item);
			JSONObject myObject;
			try
			{
				// Only the first JSON value in the text is read; anything after it is ignored.
				myObject = (JSONObject) jsonParser.nextValue();
				if (myObject != null)
				{
					update(myObject);
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		
	}
	
	/**
	 * Rows come in a fixed order: state, step, start time, end time, then one row per recognised
	 * action. Each row is a map holding an "image" drawable id and a "title" string. A missing
	 * top-level key throws to the outer catch, so rows added before it are kept and the rest are
	 * dropped. For example, with no "endtime" key the result has three rows and no action rows.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject jsonObj) 
	{
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String,Object>>();
		try
		{
			// state
			HashMap<String, Object> mapObj = new HashMap<String, Object>();
			String text = getResources().getString(R.string.rule_detail_state) + jsonObj.getString("state");
			
			mapObj.put("image", R.drawable.finish_flag_50);
			mapObj.put("title", text);
			
			listItem.add(mapObj);
			
			// step
			HashMap<String, Object> mapObj2 = new HashMap<String, Object>();
			text = getResources().getString(R.string.rule_detail_step) + jsonObj.getInt("step");
			
			mapObj2.put("image", R.drawable.time_trial_biking_50);
			mapObj2.put("title", text);
			
			listItem.add(mapObj2);
			
			// start time
			HashMap<String, Object> mapObj3 = new HashMap<String, Object>();
			text = getResources().getString(R.string.rule_detail_ctime) + jsonObj.getString("time1");
			
			mapObj3.put("image", R.drawable.timer_50);
			mapObj3.put("title", text);
			
			listItem.add(mapObj3);
			
			// end time
			HashMap<String, Object> mapObj13 = new HashMap<String, Object>();
			text = getResources().getString(R.string.rule_detail_endtime) + jsonObj.getString("endtime");
			
			mapObj13.put("image", R.drawable.timer_50);
			mapObj13.put("title", text);
			
			listItem.add(mapObj13);
			
			// Both keys are required; if either is missing, getJSONArray throws and no action rows
			// are added at all.
			JSONArray jsonarray_action = jsonObj.getJSONArray("action");
			JSONArray jsonarray_result = jsonObj.getJSONArray("result");
			if(jsonarray_action != null && jsonarray_action.length() > 0)
			{
				for (int i = 0; i < jsonarray_action.length(); i++)
				{
					// A per-action try means a bad entry, such as one missing "name" or "number",
					// drops only its own row and the loop continues.
					try
					{
						JSONObject deviceObj = jsonarray_action.getJSONObject(i);
						String type = deviceObj.getString("type");

						// Other types add no row, but numbering uses the array index, so shown
						// numbers can skip. With actions [sms, other, delay], the rows are
						// numbered 1 and 3.
						if (type.equals("gsmswitch"))
						{
							String actionText = String.valueOf(i + 1) + " " + getResources().getString(R.string.item_device_action) + ": " + deviceObj.getString("name");
							// Any operation value other than "on" shows the second option text.
							if(deviceObj.getString("operation").equals("on"))
							{
								actionText += " " + getResources().getString(R.string.item_action_do_option1);
							}
							else
							{
								actionText += " " + getResources().getString(R.string.item_action_do_option2);
							}
							
							// Results are matched to actions by index. If there are 3 actions and
							// 1 result, only the first action's row gets a result value.
							if(jsonarray_result.length() > i)
							{
								JSONObject resultObj = jsonarray_result.getJSONObject(i);
								actionText += " " + resultObj.getString("value");
							}
							// device action
							HashMap<String, Object> mapObj4 = new HashMap<String, Object>();
							
							mapObj4.put("image", R.drawable.construction_worker_50);
							mapObj4.put("title", actionText);
							
							listItem.add(mapObj4);
						}
						else if (type.equals("sms"))
						{
							String actionText = String.valueOf(i + 1) + " " + getResources().getString(R.string.item_sms_action) + ": " + deviceObj.getString("number") + " " + deviceObj.getString("text");
							
							if(jsonarray_result.length() > i)
							{
								JSONObject resultObj = jsonarray_result.getJSONObject(i);
								actionText += " " + resultObj.getString("value");
							}
							
							// sms action
							HashMap<String, Object> mapObj4 = new HashMap<String, Object>();
							
							mapObj4.put("image", R.drawable.construction_worker_50);
							mapObj4.put("title", actionText);
							
							listItem.add(mapObj4);
						}
						else if (type.equals("delay"))
						{
							// The seconds value is read as an int and joined to the unit string
							// with no space between them.
							String actionText = String.valueOf(i + 1) + " " + getResources().getString(R.string.item_delay_action) + ": " + deviceObj.getInt("second") + getResources().getString(R.string.item_delay_action_second);
							
							if(jsonarray_result.length() > i)
							{
								JSONObject resultObj = jsonarray_result.getJSONObject(i);
								actionText += " " + resultObj.getString("value");
							}
							
							// delay action
							HashMap<String, Object> mapObj4 = new HashMap<String, Object>();
							
							mapObj4.put("image", R.drawable.construction_worker_50);
							mapObj4.put("title", actionText);
							
							listItem.add(mapObj4);
						}
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		} 
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		return listItem;
	}
	
	public void update(JSONObject jsonObj)
    {
    	// Each call builds a new adapter, so the previous list contents are replaced entirely.
    	ArrayList<HashMap<String, Object>>   listItem = getData(jsonObj);
        DeviceListAdapter   listItemAdapter = new DeviceListAdapter(this, listItem);
        listView.setAdapter(listItemAdapter);
    }
	
	public void error(String text)
	{
		
		// The error1 string is placed before the given text and the combined message is shown as a
		// short toast.
		String errorText  = getResources().getString(R.string.error1);
		errorText += text;
		displayToast(errorText);
	}
	
	public void displayToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}

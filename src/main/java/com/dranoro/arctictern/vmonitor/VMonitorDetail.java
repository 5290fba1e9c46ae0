/*
 * Shows the full settings of one virtual monitor instance as a list of icon-and-text rows.
 * onCreate registers the activity with the shared MainThread and binds the list view. onResume
 * reads server, port, id and name from the launching intent's extras and asks MainThread for that
 * instance's detail. update takes a JSON object, turns it into rows with getData and installs a
 * new DeviceListAdapter; error shows a short toast. Rows come in a fixed order: id, name,
 * password, type, state, value, enabled timers, formula, accepted input devices, then actions.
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

public class VMonitorDetail extends Activity{
	private ListView listView;  
	private MainThread mainThread = null;
	private String server = null;
	private int port = 0;
	private String instanceID = null;
	private String instanceName = null;
	
	/**
	 * Device UUID from UUIDManager, passed with every request to MainThread.
	 */
	String clientID = null;
	
	/**
	 * Set by update and passed straight to getData.
	 */
	private JSONObject jsonObj = null;

	/**
	 * Called when the activity is first created.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        clientID = deviceIDManager.getUUID(this);

		mainThread = MainThread.getMainThread();
		// Registers this activity with the shared MainThread before onResume issues any detail
		// request.
		mainThread.setAct_vmonitor_instance_detail(this);
		
        setContentView(R.layout.activity_main);
        // R.id.head is the list inside activity_main; update replaces its adapter on every call.
        listView = (ListView) findViewById(R.id.head);
        
    }
	
	@Override  
    public void onResume(){
		super.onResume(); 
		
		// The launching intent must carry extras, because getExtras returns null otherwise and the
		// getString call then throws. The fields are re-read and the request is re-sent on every
		// resume, so coming back to this screen fetches the instance again.
		Bundle bundle = this.getIntent().getExtras();
		server = bundle.getString("server");
		port = bundle.getInt("port");
		this.instanceID = bundle.getString("id");
		this.instanceName = bundle.getString("name");
		this.setTitle(this.instanceName);

		mainThread.getVDeviceInstanceDetail(this.clientID, this.instanceID, this.server, this.port);
	}
	
	
	
	/**
	 * Builds one map per row, keyed "image" for a drawable id and "title" for the text. One try
	 * block covers every lookup, so the first missing key or wrongly typed value stops the build
	 * and the rows added so far are returned. An object without "type" yields an empty list.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject jsonObj)
	{
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();  
        
        try {
        	String type = jsonObj.getString("type");
        	
        	HashMap<String, Object> map0 = new HashMap<String, Object>();
        	String idStr = this.getResources().getString(R.string.item_deviceid) + jsonObj.getString("id");
        	map0.put("image", R.drawable.info_50);
        	map0.put("title", idStr);
        	
        	items.add(map0);
        	
        	map0 = new HashMap<String, Object>();
        	idStr = this.getResources().getString(R.string.item_name) + jsonObj.getString("name");
        	map0.put("image", R.drawable.info_50);
        	map0.put("title", idStr);
        	
        	items.add(map0);
        	
        	map0 = new HashMap<String, Object>();
        	idStr = this.getResources().getString(R.string.item_password) + jsonObj.getString("password");
        	map0.put("image", R.drawable.shield_50);
        	map0.put("title", idStr);
        	
        	items.add(map0);
        	
        	// Reads "type" again. Only "gsmdi-monitor", in any letter case, gets a label; any
        	// other type leaves the row as the bare item_type prefix.
        	String subtype = jsonObj.getString("type");
        	String subtypeStr = "";
        	if(subtype.equalsIgnoreCase("gsmdi-monitor"))
        		subtypeStr = this.getResources().getString(R.string.item_type_ai_di_vmonitor);

        	
        	map0 = new HashMap<String, Object>();
        	idStr = this.getResources().getString(R.string.item_type)+ subtypeStr;
        	map0.put("image", R.drawable.info_50);
        	map0.put("title", idStr);
        	
        	items.add(map0);
        	
        	
        	map0 = new HashMap<String, Object>();
        	idStr = this.getResources().getString(R.string.rule_detail_state) + jsonObj.getString("state");
        	map0.put("image", R.drawable.finish_flag_50);
        	map0.put("title", idStr);
        	
        	items.add(map0);
        	
        	String stateStr = "";
        	// "value" is read only for gsmdi-monitor, where 1, 0 and -2 map to text. Any other
        	// number or type gives a value row with only its prefix.
        	if(type.equalsIgnoreCase("gsmdi-monitor")){
        		int val = jsonObj.getInt("value");
    			if(1 == val)
    				stateStr = this.getResources().getString(R.string.item_value_1_vmonitor);
    			else if(0 == val)
    				stateStr = this.getResources().getString(R.string.item_value_0_vmonitor);
    			else if(-2 == val)
    				stateStr = this.getResources().getString(R.string.item_value__2);
        	}
        	
        	map0 = new HashMap<String, Object>();
        	idStr = this.getResources().getString(R.string.item_value) + stateStr;
        	map0.put("image", R.drawable.info_50);
        	map0.put("title", idStr);
        	
        	items.add(map0);
        	
        	// getJSONArray throws when "timer" is absent, which ends the build before the formula,
        	// input and action rows.
        	JSONArray jsonArray = jsonObj.getJSONArray("timer");
        	if(null != jsonArray && jsonArray.length() > 0){
	        	for(int i = 0;i < jsonArray.length();i ++)
	        	{
	        		JSONObject objSub = jsonArray.getJSONObject(i);
	        		JSONArray weekday_sub = objSub.getJSONArray("weekday");
					String start_time = objSub.getString("time1");
					String stop_time = objSub.getString("time2");
					// Only timers whose enable is 1 produce a row; disabled ones are skipped
					// without a gap.
					int enable = objSub.getInt("enable");
					if(1 == enable)
					{
			        	String title = "";
			        	
			        	// Entries 0 to 6 of "weekday" map to weekday_1 to weekday_7, and each
			        	// entry set to 1 adds that day's name and a space. For weekday
			        	// [1,0,1,0,0,0,0], time1 "08:00" and time2 "18:00", the title is day 1,
			        	// day 3, the start label with 08:00, then the stop label with 18:00. A
			        	// weekday array shorter than seven throws and ends the build.
			        	if( 1 == weekday_sub.getInt(0))
			        		title += this.getResources().getString(R.string.weekday_1) +" ";
			        	if( 1 == weekday_sub.getInt(1))
			        		title += this.getResources().getString(R.string.weekday_2) +" ";
			        	if( 1 == weekday_sub.getInt(2))
			        		title += this.getResources().getString(R.string.weekday_3) +" ";
			        	if( 1 == weekday_sub.getInt(3))
			        		title += this.getResources().getString(R.string.weekday_4) +" ";
			        	if( 1 == weekday_sub.getInt(4))
			        		title += this.getResources().getString(R.string.weekday_5) +" ";
			        	if( 1 == weekday_sub.getInt(5))
			        		title += this.getResources().getString(R.string.weekday_6) +" ";
			        	if( 1 == weekday_sub.getInt(6))
			        		title += this.getResources().getString(R.string.weekday_7) +" ";
			        	
		        		title += this.getResources().getString(R.string.message_service_start_time) + start_time + " ";
		        		title += this.getResources().getString(R.string.message_service_stop_time) + stop_time + " ";
		        		
		        		HashMap<String, Object> map3 = new HashMap<String, Object>();
		        		map3.put("image", R.drawable.timer_50);
		        		map3.put("title", title);
		        		items.add(map3);
					}
	        	}
        	}
        	
        	map0 = new HashMap<String, Object>();
        	idStr = this.getResources().getString(R.string.item_formula) + jsonObj.getString("formula");
        	map0.put("image", R.drawable.math_50);
        	map0.put("title", idStr);
        	
        	items.add(map0);
        	
        	jsonArray = jsonObj.getJSONArray("inputDevice");
        	if(null != jsonArray && jsonArray.length() > 0){
	        	for(int i = 0;i < jsonArray.length();i ++)
	        	{
	        		JSONObject objSub = jsonArray.getJSONObject(i);
	        		
	        		String _type = objSub.getString("type");
	        		// Only these input types get a row; others are skipped silently.
	        		if(_type.equals("gsmswitch") || _type.equals("gsmdi") || _type.equals("gsm-v-ai") || _type.equals("gsm-v-ai_integral") || _type.equals("modbus_rtu_io") || _type.equals("gsm-v-int")
	        				|| _type.equals("gsmai-4ma-20ma-12bit") || _type.equals("gsmai-0ma-20ma-12bit") || _type.equals("gsmai-0v-5v-12bit") || _type.equals("gsmai-0v-10v-12bit")){
	        			// The d number is the index in the whole array, so skipped entries leave
	        			// gaps: an accepted device at index 2 with id "x" shows "d2:x".
	        			String name = "d" + i + ":" + objSub.getString("id");
			
		        		HashMap<String, Object> map0_0 = new HashMap<String, Object>();
		            	map0_0.put("image", R.drawable.filter_50);
		            	map0_0.put("title", name);
		            	
		            	items.add(map0_0);
	        		}
	        	}
        	}
        	
        	// Each action is numbered i + 1 by its array position. A type not handled below is
        	// skipped but still uses up its number, so the shown numbers can jump from 1 to 3.
        	JSONArray actions = jsonObj.getJSONArray("action");
        	if(null != actions && actions.length() > 0){
	        	for( int i = 0;i < actions.length();i ++)
	        	{
	        		JSONObject action = actions.getJSONObject(i);
	        		String action_type = action.getString("type");
        	
                	if(action_type.equals("gsmswitch")){
        	    		String command = (i + 1) + " " + this.getResources().getString(R.string.item_device_action) + ": " + action.getString("name");
        	    		// Any operation other than "on" is shown with the second option text.
        	    		if(action.getString("operation").equals("on"))
        	    			command += " " + this.getResources().getString(R.string.item_action_do_option1);
        	    		else
        	    			command += " " + this.getResources().getString(R.string.item_action_do_option2);
        	    		
        	    		HashMap<String, Object> map1 = new HashMap<String, Object>();
        				map1.put("image", R.drawable.construction_worker_50);
        				map1.put("title", command);
                    	items.add(map1);
                	} else if(action_type.equals("sms") ){
        	    		String command = (i + 1) + " " + this.getResources().getString(R.string.item_sms_action) + ": " + action.getString("number") + " " + action.getString("text");
        	    		
        	    		HashMap<String, Object> map1 = new HashMap<String, Object>();
        				map1.put("image", R.drawable.construction_worker_50);
        				map1.put("title", command);
                    	items.add(map1);
                	} else if(action_type.equals("delay")){
        	    		// The seconds count is followed directly by the unit string, with no space
        	    		// between them.
        	    		String command = (i + 1) + " " + this.getResources().getString(R.string.item_delay_action) + ": " + action.getInt("second") + this.getResources().getString(R.string.item_delay_action_second);

        	    		HashMap<String, Object> map1 = new HashMap<String, Object>();
        				map1.put("image", R.drawable.construction_worker_50);
        				map1.put("title", command);
                    	items.add(map1);
                	} else if(action_type.equals("io")){
                		// Shown as the label, then the id in parentheses, an equals sign and the
                		// integer value, such as (7)=1.
                		String command = (i + 1) + " " + this.getResources().getString(R.string.item_action_modbus) + ": (" + action.getString("id") + ")=" + action.getInt("value");

        	    		HashMap<String, Object> map1 = new HashMap<String, Object>();
        				map1.put("image", R.drawable.construction_worker_50);
        				map1.put("title", command);
                    	items.add(map1);
                	}
	        	}
        	}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return items;  
	}
	

	/**
	 * Each call builds a new adapter rather than changing the old one, so the whole list is
	 * rebuilt from the new object.
	 */
	public void update(JSONObject jo){
		jsonObj = jo;
		
    	ArrayList<HashMap<String, Object>> items = getData(jsonObj);  
    	DeviceListAdapter adapter = new DeviceListAdapter(this, items);
    	listView.setAdapter(adapter);  
	}

	public void error(String message) {
		// The error1 text is put in front of the message with no separator added.
		String msg = this.getResources().getString(R.string.error1);
		msg += message;
		this.displayToast(msg);
	}
	
	private void displayToast(String msg)
	{
		Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
	}
}

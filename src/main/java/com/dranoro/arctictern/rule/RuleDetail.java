/*
 * Shows one rule instance's details as a list of icon-and-text rows. On resume it reads server,
 * port, instance id and name from the launching intent and asks the shared MainThread, with the
 * device's client id, for that instance's detail. update turns a JSON object into rows through
 * getData and sets a fresh DeviceListAdapter, and error shows a prefixed toast. The activity
 * registers itself with MainThread in onCreate and clears that registration in onDestroy.
 */
package com.dranoro.arctictern.rule;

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

public class RuleDetail extends Activity {
	private MainThread mainThread = null;
	private ListView listView;
	
	private String server = null;
	private int port = 0;
	
	private String instanceID = null ;
	private String instanceName= null; 
	
	String clientID = null;
	
	/**
	 * Holds the last object passed to update; getData takes it as a parameter rather than reading
	 * this field.
	 */
	private JSONObject jsonObj = null ;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
    	// Client id from UUIDManager, sent with the detail request made in onResume.
    	clientID = deviceIDManager.getUUID(this);
		
    	mainThread = MainThread.getMainThread();
		// Registering hands MainThread a reference to this activity; onDestroy sets it back to
		// null before the activity goes away.
		mainThread.setAct_rule_detail(this);
		
		setContentView(R.layout.activity_main);
    	
		listView = (ListView) findViewById(R.id.head);
	}
	
	
	public void onResume(){
		super.onResume();
		
		// Extras are read on each resume, not once in onCreate, so every return to this screen
		// re-sends the detail request below with the same server, port and id.
		Bundle bundle = this.getIntent().getExtras();
    	
    	server = bundle.getString("server");
    	port = bundle.getInt("port");
    	instanceID = bundle.getString("id");
    	instanceName = bundle.getString("name");
    	
    	setTitle(instanceName);
		
		mainThread.getRuleInstanceDetail(clientID, instanceID, server, port);
	}
	
	
	@Override
	protected void onDestroy(){
		mainThread.setAct_rule_detail(null);
		super.onDestroy();
	}
	
	
	/**
	 * Builds rows in a fixed order: id, state, loop, step, create time, end time, then one per
	 * recognised trigger and action. A JSONException or missing string resource in the outer try
	 * stops the build and returns the rows made so far, so a missing "trigger" key also drops all
	 * action rows. An error inside one action only skips that action.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject jsonObj) {
		
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		try {
			
			HashMap<String, Object> hashMap1;
			String s;
			
			
			//ruleInstance id
			{
				// Each row is a map with an image resource id under "image" and its text under
				// "title", the two keys every row in this file uses.
				s = this.getResources().getString(R.string.rule_detail_id) + jsonObj.getString("id") ; 
								
				hashMap1 = new HashMap<String, Object>();
				hashMap1.put("image", R.drawable.info_50);
				hashMap1.put("title", s);
				list.add(hashMap1);
			}

			//ruleInstance state
			{
				s = this.getResources().getString(R.string.rule_detail_state) + jsonObj.getString("state") ; 
				
				hashMap1 = new HashMap<String, Object>();
				hashMap1.put("image", R.drawable.finish_flag_50);
				hashMap1.put("title", s);
				list.add(hashMap1);
			}
			
			//ruleInstance loop 
			{
				
				s = this.getResources().getString(R.string.rule_detail_loop);
			
				// Only a loop value of exactly 1 gets the loop_1 text; 0, 2 or any other integer
				// gets loop_0.
				if(1 == jsonObj.getInt("loop")){
					s += this.getResources().getString(R.string.rule_detail_loop_1);
				}
				else{
					s += this.getResources().getString(R.string.rule_detail_loop_0);
				}
				
				hashMap1 = new HashMap<String, Object>();
				hashMap1.put("image", R.drawable.redo_50);
				hashMap1.put("title", s);
				list.add(hashMap1);
			}
			
			//ruleInstance step
			{
				s = this.getResources().getString(R.string.rule_detail_step) + jsonObj.getInt("step");
				
				hashMap1 = new HashMap<String, Object>();
				hashMap1.put("image", R.drawable.time_trial_biking_50);
				hashMap1.put("title", s);
				list.add(hashMap1);
			}
			
			//ruleInstance create time
			{
				s = this.getResources().getString(R.string.rule_detail_ctime) + jsonObj.getString("ctime");
				
				hashMap1 = new HashMap<String, Object>();
				hashMap1.put("image", R.drawable.timer_50);
				hashMap1.put("title", s);
				list.add(hashMap1);
			}
			
			//ruleInstance end time
			{
				s = this.getResources().getString(R.string.rule_detail_endtime) + jsonObj.getString("endtime");
				
				hashMap1 = new HashMap<String, Object>();
				hashMap1.put("image", R.drawable.timer_50);
				hashMap1.put("title", s);
				list.add(hashMap1);
			}
			
			
			JSONArray triggerArray = jsonObj.getJSONArray("trigger");
			if(triggerArray != null && triggerArray.length() > 0 ){
				for(int i=0; i<triggerArray.length(); i++){
					JSONObject jo = triggerArray.getJSONObject(i);
					String type = jo.getString("type");
					
					// All seven device trigger types share one row format showing the trigger's
					// name; a type matched by no branch below adds no row.
					if(type.equals("gsmswitch") 
							|| type.equals("gsmdi") 
							|| type.equals("gsmevent")
							|| type.equals("gsmai-4ma-20ma-12bit")
							|| type.equals("gsmai-0ma-20ma-12bit")
							|| type.equals("gsmai-0v-5v-12bit")
							|| type.equals("gsmai-0v-10v-12bit")){
						
						s = this.getResources().getString(R.string.item_device_trigger) + ": " + jo.getString("name");
						
						hashMap1 = new HashMap<String, Object>();
						hashMap1.put("image", R.drawable.filter_50);
						hashMap1.put("title", s);
						list.add(hashMap1);
					}
					else if(type.equals("loop")){
						// Loop and delay triggers read only the first element of their condition
						// array, its "time" string or "second" integer; an empty array throws and
						// ends the whole build.
						s = this.getResources().getString(R.string.item_loop_trigger) + ": "
								+ this.getResources().getString(R.string.item_loop_trigger_time) + " "
								+ jo.getJSONArray("condition").getJSONObject(0).getString("time") ;
						
						
						
						hashMap1 = new HashMap<String, Object>();
						hashMap1.put("image", R.drawable.filter_50);
						hashMap1.put("title", s);
						list.add(hashMap1);
					}
					else if(type.equals("delay")){
						s = this.getResources().getString(R.string.item_delay_trigger) + ": "
								+ jo.getJSONArray("condition").getJSONObject(0).getInt("second")
								+ this.getResources().getString(R.string.item_delay_action_second) ;
						
						hashMap1 = new HashMap<String, Object>();
						hashMap1.put("image", R.drawable.filter_50);
						hashMap1.put("title", s);
						list.add(hashMap1);
					}
					else if(type.equals("valid-time")){
						// Valid-time triggers show how many entries the condition array holds, so
						// three conditions give ": 3".
						s = this.getResources().getString(R.string.itme_trigger_valid_time) + ": " 
								+ jo.getJSONArray("condition").length() ;
						
						hashMap1 = new HashMap<String, Object>();
						hashMap1.put("image", R.drawable.filter_50);
						hashMap1.put("title", s);
						list.add(hashMap1);
					}
				}
			}
			
			
			
			JSONArray actionArray = jsonObj.getJSONArray("action");
			// Results are matched to actions by index: result i belongs to action i.
			JSONArray resultArray = jsonObj.getJSONArray("result");
			
			if(actionArray != null && actionArray.length() > 0 ){
				
				for(int i=0; i<actionArray.length(); i++){
				
					// This per-action try keeps one malformed action from hiding the actions after
					// it.
					try{
						JSONObject jo = actionArray.getJSONObject(i);
						String type = jo.getString("type");
					
						if(type.equals("gsmswitch")){
							
							
							// Row numbers come from the array index plus one, so they count
							// unrecognised actions too: actions [sms, unknown, delay] show as 1
							// and 3.
							s = (i+1) + " " + this.getResources().getString(R.string.item_device_action) + ": " + jo.getString("name");
							
							// Any operation other than "on" gets the second option text.
							if(jo.getString("operation").equals("on")){
								s += (" " + this.getResources().getString(R.string.item_action_do_option1));
							}
							else{
								s += (" " + this.getResources().getString(R.string.item_action_do_option2));
							}
							
							// A result is appended only when one exists at this index; with three
							// actions and two results the third row has no result text.
							if(resultArray.length() > i){
								s += (" " + resultArray.getJSONObject(i).getString("value"));
							}
							
							hashMap1 = new HashMap<String, Object>();
							hashMap1.put("image", R.drawable.construction_worker_50);
							hashMap1.put("title", s);
							list.add(hashMap1);
						
						}
						else if(type.equals("sms")){
							
							s = (i+1) + " " + this.getResources().getString(R.string.item_sms_action) + ": " + jo.getString("number") 
									+ " " + jo.getString("text");
							
							if(resultArray.length() > i){
								s += (" " + resultArray.getJSONObject(i).getString("value"));
							}
							
							hashMap1 = new HashMap<String, Object>();
							hashMap1.put("image", R.drawable.construction_worker_50);
							hashMap1.put("title", s);
							list.add(hashMap1);
						}
						else if(type.equals("delay")){
							
							s = (i+1) + " " + this.getResources().getString(R.string.item_delay_action) + ": " + jo.getInt("second")
									+ this.getResources().getString(R.string.item_delay_action_second);
							
							if(resultArray.length() > i){
								s += (" " + resultArray.getJSONObject(i).getString("value"));
							}
							
							hashMap1 = new HashMap<String, Object>();
							hashMap1.put("image", R.drawable.construction_worker_50);
							hashMap1.put("title", s);
							list.add(hashMap1);
						}
					}
					catch(JSONException e){
						e.printStackTrace();
					}
				}
			}
		}
		catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return list ;
	}
	
	
	public void update(JSONObject json){
		jsonObj = json; 
		
		// Each update builds a new adapter over a new list rather than changing the old one.
		ArrayList<HashMap<String, Object>> list = getData(jsonObj);
    	DeviceListAdapter deviceListAdapter = new DeviceListAdapter(this, list );
    	listView.setAdapter(deviceListAdapter);
	}
	
	
	public void error(String s){
		// Prefixes the message with the error1 string before showing it as a short toast.
		s = this.getResources().getString(R.string.error1) + s;
		displayToast(s);
	}
	
	
	private void displayToast(String s){
		Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.show(); 
	}
	
	
}

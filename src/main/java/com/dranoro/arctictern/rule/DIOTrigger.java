/*
 * Lets the user pick a switch or digital-input device and an edge (off-to-on or on-to-off), then
 * stores the resulting trigger in the shared MainThread. onCreate binds the views and registers
 * this activity with MainThread. onResume reads the rule type, server and port from the intent
 * extras and requests the device list for this client's UUID. update keeps the received JSON and
 * fills the list through getData, and the list click handler indexes that stored JSON, so it must
 * be set first. On save, a "rule_general" rule replaces its trigger array with this one trigger,
 * while a "rule_nuantong" rule appends to it.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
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

public class DIOTrigger extends Activity {

	/**
	 * Shared singleton obtained in onCreate; it serves the device-list request and stores the
	 * saved trigger.
	 */
	private MainThread mainThread=null;
	private String clientID=null;
	/**
	 * Device-list response from update; null until then, and list clicks index its "device" array
	 * by position.
	 */
	private JSONObject jsonObj=null;
	
	private ListView listView;	
	private TextView deviceLabel;
	private RadioButton off2onRadio;
	private RadioButton on2offRadio;
	private Button saveButton;
	
	/**
	 * Selection from the list; the three fields are set together for gsmswitch or gsmdi and
	 * cleared together for any other flag.
	 */
	private String selectedDeviceID=null;
	private String selectedDeviceName=null;
	private String selectedDeviceType=null;
	
	/**
	 * Read from the intent extras in onResume; type also decides how the trigger is saved.
	 */
	private String name=null;
	private String type=null;
	private String server=null;
	private int port=0;
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			try {
				// Rows were built by getData in "device" array order, so the clicked position
				// reads back the matching entry.
				String type=((JSONObject)jsonObj.getJSONArray("device").
										get(position)).getString("flag");
				String deviceID=((JSONObject)jsonObj.getJSONArray("device").
										get(position)).getString("id");
				String deviceName=((JSONObject)jsonObj.getJSONArray("device").
										get(position)).getString("name");
				// Any flag other than switch or digital input shows a prompt and clears the
				// selection, which keeps save from producing a trigger.
				if (type.equalsIgnoreCase("gsmswitch") ||
					type.equalsIgnoreCase("gsmdi")) {
						deviceLabel.setText(deviceName.toCharArray(), 0, deviceName.length());
						
						selectedDeviceID=deviceID;
						selectedDeviceName=deviceName;
						selectedDeviceType=type;
				}
				else {
						String message=getResources().getString(com.dranoro.arctictern.R.string.item_trigger_condition_device_type);
						deviceLabel.setText(message.toCharArray(), 0, message.length());
						
						selectedDeviceID=null;
						selectedDeviceName=null;
						selectedDeviceType=null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}
	
	class ItemClickEvent implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Stays -1 if no radio is checked, failing the check below; off-to-on maps to 1 and
			// on-to-off to 0.
			int selctedCondition=-1;
			
			if(off2onRadio.isChecked())
				selctedCondition=1;
			else if(on2offRadio.isChecked())
				selctedCondition=0;
			
			// The ID null check runs first, so selectedDeviceType is never dereferenced while
			// nothing is selected. If any check fails, the click does nothing and shows no
			// message.
			if((selctedCondition==1||selctedCondition==0)&&
			   (selectedDeviceID!=null&&selectedDeviceID.length()>0)&&
			   (selectedDeviceType.equalsIgnoreCase("gsmdi")||
			     selectedDeviceType.equalsIgnoreCase("gsmswitch"))&&
			   (selectedDeviceName!=null&&selectedDeviceName.length()>0)){
				try {
					JSONObject condition1=new JSONObject();
					condition1.put("operation", "==");
					condition1.put("compareValue", selctedCondition);
					
					JSONArray jsonArray4=new JSONArray();
					jsonArray4.put(0, condition1);
					
					// For on-to-off this builds {"type":..., "event":"value", "id":...,
					// "name":..., "condition":[{"operation":"==","compareValue":0}]}; no delay key
					// is written here.
					JSONObject single=new JSONObject();
					single.put("type", selectedDeviceType);

					single.put("event", "value");
					single.put("id", selectedDeviceID);
					single.put("name", selectedDeviceName);
					single.put("condition",jsonArray4);

					// Key such as "rule_general|s|9000", built from the extras read in onResume.
					String triggerIndex=type+"|"+server+"|"+port;
					// rule_general keeps a single trigger, so a fresh one-element array replaces
					// whatever was stored under this key; rule_nuantong appends so earlier
					// triggers survive. Any other type saves nothing.
					if(DIOTrigger.this.type.equalsIgnoreCase("rule_general")){
						JSONArray triggerArray=new JSONArray();
						triggerArray.put(0, single);
						
						mainThread.setTriggerArray(triggerIndex,triggerArray);
					}				
					else if(DIOTrigger.this.type.equalsIgnoreCase("rule_nuantong")){
						mainThread.pushTrigger(triggerIndex,single);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers this instance with the shared MainThread before onResume requests any device
		// list.
		mainThread=MainThread.getMainThread();
		mainThread.setAct_dio_trigger(this);
		  
		UUIDManager idManager=UUIDManager.getDeviceIDManager();
		clientID=idManager.getUUID(this);
		
		setTitle(com.dranoro.arctictern.R.string.item_trigger_device_input);
		setContentView(com.dranoro.arctictern.R.layout.diotrigger);

		listView=(ListView)findViewById(com.dranoro.arctictern.R.id.deviceitem);
		listView.setOnItemClickListener(new ItemListClickEvent());
		
		deviceLabel=(TextView)findViewById(com.dranoro.arctictern.R.id.selectedDevice);
		off2onRadio=(RadioButton)findViewById(com.dranoro.arctictern.R.id.radio1);
		on2offRadio=(RadioButton)findViewById(com.dranoro.arctictern.R.id.radio2);
		
		saveButton=(Button)findViewById(com.dranoro.arctictern.R.id.save);
		saveButton.setOnClickListener(new ItemClickEvent());		
	}	 
	   
	public void displayToast(String toast){
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the error1 string resource followed by the given text as a short toast.
	 */
	public void error(String errorStr){
		String headerError=getResources().getString(com.dranoro.arctictern.R.string.error1);
		String toast=headerError+errorStr;
		displayToast(toast);
	}  
	
	@Override
	public void onResume() {
		super.onResume();

		// Re-read on every resume, after which the device list is requested again; a missing port
		// extra reads as 0.
		Bundle bundle=getIntent().getExtras();
		name=bundle.getString("name");
		type=bundle.getString("type");
		server=bundle.getString("server");
		port=bundle.getInt("port");

		mainThread.listDevice(clientID);
	}
	   
	/**
	 * Stores the response before setting the adapter so later clicks index the same data the rows
	 * came from.
	 */
	public void update(JSONObject jObj){
		jsonObj=jObj;
		ArrayList<HashMap<String, Object>> list=getData(jObj);

		DeviceListAdapter adapter=new DeviceListAdapter(this,list);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Maps each "device" entry to a row whose "image" comes from its flag and whose "title" is its
	 * name, with the smart-plug icon for unrecognised flags. A null input yields an empty list; a
	 * JSONException ends the loop early and the partial list is returned.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject jObj){
	    ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();

	    try {
			if(jObj!=null){
				JSONArray deviceArray=jObj.getJSONArray("device");
				if(deviceArray!=null){
					for(int i=0;i<deviceArray.length();i++){
						JSONObject tempJSON=(JSONObject)deviceArray.get(i);

						if(tempJSON!=null){
							String deviceName=tempJSON.getString("name");
							String type=tempJSON.getString("flag");
							
							if(deviceName!=null&&type!=null){								
								if(type.equalsIgnoreCase("gsmswitch")){
									HashMap<String, Object> map=new HashMap<String, Object>();
									map.put("image", R.drawable.relay_32);
									map.put("title", deviceName);
									list.add(map);
								}
								else if (type.equalsIgnoreCase("gsmdi")) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("image", R.drawable.multiple_inputs_32);
									map.put("title", deviceName);
									list.add(map);	
								}
								else if (type.equalsIgnoreCase("gsmevent")) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("image", R.drawable.button_32);
									map.put("title", deviceName);//button
									list.add(map);	
								}
								else if (type.equalsIgnoreCase("gsmai-4ma-20ma-12bit")||
								         type.equalsIgnoreCase("gsmai-0ma-20ma-12bit")||
								         type.equalsIgnoreCase("gsmai-0v-5v-12bit")||
								         type.equalsIgnoreCase("gsmai-0v-10v-12bit")||
								         type.equalsIgnoreCase("gsm-v-ai_integral")||
								         type.equalsIgnoreCase("gsm-v-ai")) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("image", R.drawable.infrared_beam_sensor_32);
									map.put("title", deviceName);
									list.add(map);	
								}
								else if (type.equalsIgnoreCase("gsmdi-monitor")) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("image", R.drawable.video_camera_50);
									map.put("title", deviceName);
									list.add(map);	
								}
								else if(type.equalsIgnoreCase("group")){
									HashMap<String, Object> map=new HashMap<String, Object>();
									map.put("image", R.drawable.opened_folder_32);
									map.put("title", deviceName);//opened_folder_32
									list.add(map);
								}
								else{
									HashMap<String, Object> map=new HashMap<String, Object>();
									map.put("image", R.drawable.tabbar_smartplug_sel);
									map.put("title", deviceName);//tabbar_smartplug_sel
									list.add(map);
								}
							}
						}
					}
				}
			}
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }	
	    return list;
	}
}

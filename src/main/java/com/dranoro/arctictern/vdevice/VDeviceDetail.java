/*
 * Shows the details of one virtual device instance as an icon-and-text list. onResume reads the
 * server, port, instance id and name from the starting intent. It then registers the activity with
 * the shared MainThread and asks it for that instance's detail, using the client UUID obtained in
 * onCreate. update turns a detail JSON object into rows through getData and installs a new
 * DeviceListAdapter, while error shows a short toast. Registration is cleared in onPause and
 * restored in onResume.
 */
package com.dranoro.arctictern.vdevice;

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

public class VDeviceDetail extends Activity{
	private ListView listView;
	private MainThread mainThread = null;
	private String server = null;
	private int port = 0;
	private String instanceID = null;
	private String instanceName = null;
	/**
	 * Client UUID from UUIDManager, sent with the detail request.
	 */
	String clientID = null;

	private JSONObject jsonObj = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		mainThread = MainThread.getMainThread();
		mainThread.setAct_vdevice_instance_detail(this);
		
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		//获取上一个activit传递过来的参数
		Bundle bundle=getIntent().getExtras();
		// These extras are expected to be present; VDeviceList puts server, port, id and name into
		// the intent when it opens this screen.
		server = bundle.getString("server");
		port = bundle.getInt("port");
        instanceID = bundle.getString("id");
        instanceName = bundle.getString("name");

		this.setTitle(instanceName);

		// Re-registers after onPause cleared it, and comes before the request below so the
		// activity is already set when the detail is asked for.
		mainThread.setAct_vdevice_instance_detail(this);
		mainThread.getVDeviceInstanceDetail(clientID, instanceID, server, port);
	}

	@Override
	public void onPause(){
		// Clears the registration so MainThread no longer holds this activity while it is paused.
		mainThread.setAct_vdevice_instance_detail(null);
		super.onPause();
	}

	/**
	 * Builds rows in a fixed order: id, name, password, type, state, value, optional min and max,
	 * formula, then one row per accepted input device, each a map of an "image" drawable id and a
	 * "title" string. Keys are read with throwing getters, so a missing key or resource ends the
	 * try block and only the rows added before it are returned.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject jsonObj) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		try {
			String type = jsonObj.getString("type");
			
			HashMap<String, Object> Item1 = new HashMap<String, Object>();
			String deviceID = getResources().getString(R.string.item_deviceid) + jsonObj.getString("id");
			Item1.put("image", R.drawable.info_50);
			Item1.put("title", deviceID);
			listItem.add(Item1);
			
			HashMap<String, Object> Item2 = new HashMap<String, Object>();
			String name = getResources().getString(R.string.item_name) + jsonObj.getString("name");
			Item2.put("image", R.drawable.info_50);
			Item2.put("title", name);
			listItem.add(Item2);

			HashMap<String, Object> Item3 = new HashMap<String, Object>();
			String password = getResources().getString(R.string.item_password) + jsonObj.getString("password");
			Item3.put("image", R.drawable.shield_50);
			Item3.put("title", password);
			listItem.add(Item3);

			// An unrecognised type leaves this empty, so the row shows only the type label.
			String deviceType = "";
			if(type.equalsIgnoreCase("gsm-v-ai_integral")){
				deviceType = getResources().getString(R.string.item_type_vintegral);
			}else if(type.equalsIgnoreCase("gsm-v-ai")){
				deviceType =getResources().getString(R.string.item_type_vai);
			}else if(type.equalsIgnoreCase("gsmdi")){
				deviceType =getResources().getString(R.string.item_type_vdi);
			}else if(type.equalsIgnoreCase(("gsm-v-int"))){
				deviceType =getResources().getString(R.string.item_type_vint);
			}
			HashMap<String, Object> Item4 = new HashMap<String, Object>();
			String devicetype = getResources().getString(R.string.item_type) + deviceType;
			Item4.put("image", R.drawable.info_50);
			Item4.put("title", devicetype);
			listItem.add(Item4);

			HashMap<String, Object> Item5 = new HashMap<String, Object>();
			String state = getResources().getString(R.string.rule_detail_state) + jsonObj.getString("state");
			Item5.put("image", R.drawable.finish_flag_50);
			Item5.put("title", state);
			listItem.add(Item5);

			//value
			String currentValue = "";
			// Analog types print value as a double and gsm-v-int as an int, each followed by a
			// space and the s4 string; e.g. value 3.5 with s4 "V" gives "3.5 V". Any other type
			// leaves the value blank.
			if(type.equalsIgnoreCase("gsm-v-ai_integral") || type.equalsIgnoreCase("gsm-v-ai")){
				currentValue =  jsonObj.getDouble("value") + " " + jsonObj.getString("s4");
			}else if(type.equalsIgnoreCase("gsm-v-int")){
				currentValue =  jsonObj.getInt("value") + " " + jsonObj.getString("s4");
			}else if(type.equalsIgnoreCase("gsmdi")){
				int di_value = jsonObj.getInt("value");

				// Only 1, 0 and -2 have text; any other digital value leaves the row with just its
				// label.
				if(1 == di_value){
					currentValue = getResources().getString(R.string.item_value_1);
				}else if(0 == di_value){
					currentValue = getResources().getString(R.string.item_value_0);
				}else if(-2 == di_value){
					currentValue = getResources().getString(R.string.item_value__2);
				}
			}
			HashMap<String, Object> Item6 = new HashMap<String, Object>();
			String value = getResources().getString(R.string.item_value) + currentValue;
			Item6.put("image", R.drawable.info_50);
			Item6.put("title", value);
			listItem.add(Item6);

			// n4 and n5 act as switches: only the value 1 adds the n2 minimum or n3 maximum row,
			// and only for the two gsm-v-ai types. All four keys are read whatever the type, so a
			// reply lacking them stops the list here.
			int s4_min_support = jsonObj.getInt("n4");
			double s4_min = jsonObj.getDouble("n2");
			if(1 == s4_min_support){
				if(type.equalsIgnoreCase("gsm-v-ai") || type.equalsIgnoreCase("gsm-v-ai_integral")){
					HashMap<String, Object> Item7 = new HashMap<String, Object>();
					String min_value = getResources().getString(R.string.item_min_value) + s4_min;
					Item7.put("image", R.drawable.down4_50);
					Item7.put("title", min_value);
					listItem.add(Item7);
				}
			}

			int s4_max_support = jsonObj.getInt("n5");
			double s4_max = jsonObj.getDouble("n3");
			if(1 == s4_max_support){
				if(type.equalsIgnoreCase("gsm-v-ai") || type.equalsIgnoreCase("gsm-v-ai_integral")){
					HashMap<String, Object> Item8 = new HashMap<String, Object>();
					String max_value = getResources().getString(R.string.item_max_value) + s4_max;
					Item8.put("image", R.drawable.up4_50);
					Item8.put("title", max_value);
					listItem.add(Item8);
				}
			}

			//formula
			HashMap<String, Object> formula= new HashMap<String, Object>();
			String _formula = getResources().getString(R.string.item_formula) + jsonObj.getString("formula");
			formula.put("image", R.drawable.math_50);
			formula.put("title", _formula);
			listItem.add(formula);

			//json array of inputDevice
			JSONArray jsonArray = jsonObj.getJSONArray("inputDevice");
			if(null != jsonArray && jsonArray.length()>0){
				for (int i=0; i<jsonArray.length(); i++){
					JSONObject _jsonObj= jsonArray.getJSONObject(i);
					
					String _type = _jsonObj.getString("type");
					// Input types are compared case-sensitively, unlike the instance type above.
					// The label keeps the array index, so skipped entries leave gaps: entries
					// gsmdi "a", an unlisted type "b", gsm-v-int "c" yield "d0:a" and "d2:c".
					if(		_type.equals("gsmswitch") || 
							_type.equals("gsmdi") ||
							_type.equals("modbus_rtu_io") ||
							_type.equals("gsm-v-int") ||
							_type.equals("gsm-v-ai") ||
							_type.equals("gsm-v-ai_integral") ||
							_type.equals("gsmai-4ma-20ma-12bit") ||
							_type.equals("gsmai-0ma-20ma-12bit") ||
							_type.equals("gsmai-0v-5v-12bit") ||
							_type.equals("gsmai-0v-10v-12bit") )
					{
						//d0:uuid
						String di=  "d" + i + ":" + _jsonObj.getString("id");
						HashMap<String, Object> Item = new HashMap<String, Object>();
						Item.put("image", R.drawable.filter_50);
						Item.put("title", di);
						listItem.add(Item);
					}
				}
			}

		} catch (Resources.NotFoundException e) {
			// Either failure is only logged; the partial list is still returned and shown.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItem;
	}

	public void update(JSONObject jsonObj){
		this.jsonObj = jsonObj;
		
		// Each update replaces the adapter instead of changing the existing one.
		ArrayList<HashMap<String, Object>> listItem = getData(this.jsonObj);
		DeviceListAdapter listItemAdapter = new DeviceListAdapter(this,listItem);
		listView.setAdapter(listItemAdapter);
	}
	
	public void error(String info){
		String _error = getResources().getString(R.string.error1) + info;
		displayToast(_error);
	}
	
	private void displayToast(String str){
		Toast.makeText(VDeviceDetail.this, str, 
				Toast.LENGTH_SHORT).show();
	}
}

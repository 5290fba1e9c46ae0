/*
 * Lets the user pick an analog-input device as the trigger of a rule and attach value conditions
 * to it. onResume reads the rule's name, type, server and port from the intent extras, shows how
 * many conditions MainThread holds, and asks MainThread for the device list. update fills the list
 * from a device JSON. Tapping one of four 12-bit analog flags stores that device and requests its
 * detail, from which updateDeviceDetail reads minValue, maxValue and unit. The condition image
 * opens AIConditionList with these values. Save builds a trigger from MainThread's condition array
 * and stores it under the key type|server|port.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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

public class AITrigger extends Activity {

	/**
	 * Shared singleton. onCreate registers this activity on it and onDestroy removes it, so it
	 * holds the activity only while it exists.
	 */
	private MainThread mainThread = null;
	
	private TextView deviceLabel;
	private TextView conditionText;
	private Button saveButton;
	private ImageView conditionImage;
	private ListView listView;
	
	private String clientID = null;
	
	/**
	 * Last JSON passed to update. ItemListClickEvent reads its "device" array by list position, so
	 * row n must show device n; getData adds one row per device, in order.
	 */
	private JSONObject jsonObj = null;
	
	/**
	 * Selected analog device. ItemListClickEvent sets all but minValue, maxValue and unit, which
	 * updateDeviceDetail fills. Both the condition image and Save refuse to act while these are
	 * unset.
	 */
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String ai_type = null;
	private float minValue = 0;
	private float maxValue = 0;
	private String unit = null;
	
	/**
	 * Identity of the rule being edited, reread from the extras on every onResume. Save joins
	 * type, rserver and rport into the MainThread key, for example "rule_general|host|5000".
	 */
	private String name = null;
	private String type = null;
	private String rserver = null;
	private int rport = 0;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainThread = MainThread.getMainThread();
        mainThread.setAct_ai_trigger(this);
                
        // The client ID goes with every listDevice and deviceDetail request this screen makes.
        UUIDManager deviceIDManager=UUIDManager.getDeviceIDManager();
        clientID = deviceIDManager.getUUID(AITrigger.this);
                
        setTitle(R.string.item_trigger_device_input_analog);
        setContentView(R.layout.aitrigger);
        listView = (ListView)findViewById(R.id.deviceitem);
        listView.setOnItemClickListener(new ItemListClickEvent());
        deviceLabel = (TextView) findViewById(R.id.selectedDevice);
        conditionText = (TextView) findViewById(R.id.ruleConditionLabel);
        conditionImage = (ImageView) findViewById(R.id.conditionImageView);
        conditionImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// unit is non-null only after updateDeviceDetail has read the selected device's
				// settings. This check therefore also keeps AIConditionList from opening with the
				// 0/0 range set at selection.
				if(deviceID != null && deviceName != null && server != null && port != 0 && ai_type != null &&
						deviceID.length()>0 && deviceName.length()>0 && server.length()>0 && ai_type.length()>0 && unit != null) {
					Bundle bundle =new Bundle();
					bundle.putString("id", deviceID);
					bundle.putString("name", deviceName);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					bundle.putString("type", ai_type);
					bundle.putFloat("minValue", minValue);
					bundle.putFloat("maxValue", maxValue);
					bundle.putString("unitDevice", unit);			
					Intent intent=new Intent();
					intent.setClass(AITrigger.this, AIConditionList.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// error puts the R.string.error1 prefix in front of this message and shows it
					// as a short toast.
					AITrigger.this.error(getResources().getString(R.string.item_trigger_no_device_selected));
				}
			}
		});
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new ItemClickEvent());
    }
    
    public void displayToast(final String s) {
    	Toast.makeText(AITrigger.this, s, Toast.LENGTH_SHORT).show();
    }
    
    public void error(final String error) {
    	String head = getResources().getString(R.string.error1);
    	String fullError = head+error;
    	this.displayToast(fullError);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainThread.setAct_ai_trigger(null);
    }
    
    public void onResume() {
    	super.onResume();
    	
    	// Extras are read without a null check, so the starting intent must carry them. They are
    	// reread on each resume.
    	Bundle bundle = getIntent().getExtras();
    	name = bundle.getString("name");
        type = bundle.getString("type");
        rserver = bundle.getString("server");
        rport = bundle.getInt("port");
        
    	// Shows the count of conditions built so far; a null array shows 0. For example, three
    	// conditions give "<label>: 3".
    	JSONArray ruleConditionArray = mainThread.getAiConditionArray();
    	String ruleConditionLabel;
		if(ruleConditionArray != null) {
			ruleConditionLabel = getResources().getString(R.string.item_trigger_condition) + ": " + ruleConditionArray.length();
			conditionText.setText(ruleConditionLabel.toCharArray(), 0, ruleConditionLabel.length());
		} else {			
			ruleConditionLabel = getResources().getString(R.string.item_trigger_condition) + ": " + 0;
			conditionText.setText(ruleConditionLabel.toCharArray(), 0, ruleConditionLabel.length());
		}
		// Refreshes the device list on every resume, not only on the first start.
		mainThread.listDevice(clientID);
    }
  
    /**
     * Keeps the JSON for ItemListClickEvent and replaces the adapter with one built from it.
     */
    public void update(JSONObject json) {
    	jsonObj = json;
    	
		ArrayList<HashMap<String, Object>> data = this.getData(json);		
    	DeviceListAdapter adapter = new DeviceListAdapter(this, data);
        listView.setAdapter(adapter);
    }
    
public void updateDeviceDetail(JSONObject jsonObj) {
    	
    	try {
    		// The settings index is the text after the last '.' in deviceID. For example, "gw.2"
    		// reads setting[2]. With no dot or a negative index nothing changes.
    		int pos = deviceID == null ? -1 : deviceID.lastIndexOf(".");
    		if(-1 != pos) {    			
    			String sIndex = deviceID.substring(pos+1);
    			int index = Integer.parseInt(sIndex);
    			if(index >= 0) {
	    			JSONArray aiSettingArray = jsonObj.getJSONArray("setting");
					JSONObject setting = aiSettingArray.getJSONObject(index);
					minValue = (float)setting.getDouble("minValue");
					maxValue = (float)setting.getDouble("maxValue");
					unit = setting.getString("unit"); 
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}    	
    } 
    
    /**
     * Turns each device into a row, choosing the icon by a case-insensitive match on "flag", with
     * "name" as the title. Unmatched flags get a default icon. A JSONException stops the loop and
     * returns the rows built so far.
     */
    private ArrayList<HashMap<String, Object>> getData(JSONObject json) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        try {
        	if(json != null) {
        		JSONArray array = json.getJSONArray("device");
        		if(array != null) {
        			for(int i=0;i<array.length();i++) {
        				JSONObject value = (JSONObject)array.get(i);
        				
        				if(value != null) {
        					String name = value.getString("name");
        					String type = value.getString("flag");
            				
        					if(name != null && type != null) {
        						if(type.equalsIgnoreCase("gsmswitch")) {
        							HashMap<String, Object> tempHashMap5 = new HashMap<String, Object>();
        							tempHashMap5.put("image", R.drawable.relay_32);
        							tempHashMap5.put("title", name);
        							listItem.add(tempHashMap5);
        						} else if(type.equalsIgnoreCase("gsmdi")) {
        							HashMap<String, Object> tempHashMap5 = new HashMap<String, Object>();
        							tempHashMap5.put("image", R.drawable.multiple_inputs_32);
        							tempHashMap5.put("title", name);
        							listItem.add(tempHashMap5);
        						} else if(type.equalsIgnoreCase("gsmevent")) {
        							HashMap<String, Object> tempHashMap5 = new HashMap<String, Object>();
									tempHashMap5.put("image", R.drawable.button_32);
									tempHashMap5.put("title", name);
									listItem.add(tempHashMap5);
								} else if(type.equalsIgnoreCase("gsmai-4ma-20ma-12bit") || type.equalsIgnoreCase("gsmai-0ma-20ma-12bit")
        								|| type.equalsIgnoreCase("gsmai-0v-5v-12bit") || type.equalsIgnoreCase("gsmai-0v-10v-12bit") 
        								|| type.equalsIgnoreCase("gsm-v-ai_integral") || type.equalsIgnoreCase("gsm-v-ai")) {
        							HashMap<String, Object> tempHashMap5 = new HashMap<String, Object>();
									tempHashMap5.put("image", R.drawable.infrared_beam_sensor_32);
									tempHashMap5.put("title", name);
									listItem.add(tempHashMap5);
        						} else if(type.equalsIgnoreCase("gsmdi-monitor")) {
        							HashMap<String, Object> tempHashMap5 = new HashMap<String, Object>();
        							tempHashMap5.put("image", R.drawable.video_camera_50);
        							tempHashMap5.put("title", name);
        							listItem.add(tempHashMap5);
        						} else if(type.equalsIgnoreCase("group")) {
        							HashMap<String, Object> tempHashMap5 = new HashMap<String, Object>();
									tempHashMap5.put("image", R.drawable.opened_folder_32);
									tempHashMap5.put("title", name);
									listItem.add(tempHashMap5);
								} else {
									HashMap<String, Object> tempHashMap5 = new HashMap<String, Object>();
									tempHashMap5.put("image", R.drawable.tabbar_smartplug_sel);
									tempHashMap5.put("title", name);
									listItem.add(tempHashMap5);	        							
        						}        						
        					}
        				}
        			}
        		}
        	}
        } catch (JSONException e) {
			e.printStackTrace();
		}    	
        return listItem;		
    }

	/**
	 * Save acts only if conditions exist and MainThread's ai_deviceID equals the selected
	 * deviceID, meaning the conditions were built for this device. Otherwise nothing happens and
	 * no message is shown.
	 */
	class ItemClickEvent implements View.OnClickListener {
		public void onClick(View v) {
			JSONArray array = mainThread.getAiConditionArray();
			String condition_deviceID = mainThread.getAi_deviceID();
			if(array != null && array.length()>0 && condition_deviceID != null
				&& deviceID != null && deviceID.length()>0 && condition_deviceID.equals(deviceID) && ai_type != null 
				&& ai_type.length() > 0 && deviceName != null && deviceName.length() > 0) {	
				try {	
					JSONObject trigger = new JSONObject();
					trigger.put("type", ai_type);
					trigger.put("event", "value");
					trigger.put("id", deviceID);
					trigger.put("name", deviceName);
					trigger.put("condition", array);
					
	      			// For rule_general, a one-element array replaces all triggers under the key.
	      			// For rule_nuantong, the trigger is pushed onto the existing ones. Any other
	      			// type stores nothing.
	      			String key = type+"|"+rserver+"|"+rport;
	      			if(type.equalsIgnoreCase("rule_general")) {
	      				JSONArray triggerArray = new JSONArray();
	      				triggerArray.put(0, trigger);
	      				mainThread.setTriggerArray(key, triggerArray);		
	      			} else if(type.equalsIgnoreCase("rule_nuantong")) {
	      				mainThread.pushTrigger(key, trigger);
	      			}    			
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }         
      }
    }
	
	/**
	 * Reads the flag, id and name of the tapped device from jsonObj at the row's position.
	 */
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			try {
				String type = ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("flag");
				String _deviceID = ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("id");
				String _deviceName = ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("name");
    		
				if(type.equalsIgnoreCase("gsmai-4ma-20ma-12bit") || type.equalsIgnoreCase("gsmai-0ma-20ma-12bit")
						|| type.equalsIgnoreCase("gsmai-0v-5v-12bit") || type.equalsIgnoreCase("gsmai-0v-10v-12bit")) {
					// update condition label
					deviceLabel.setText(_deviceName.toCharArray(), 0, _deviceName.length());	
					
					deviceID = _deviceID;
					deviceName = _deviceName;
					server = ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("server");
					port = ((JSONObject)jsonObj.getJSONArray("device").get(position)).getInt("port");
					ai_type = type;
					// Clears the previous device's range and unit, so the condition image stays
					// blocked until the new detail has been read.
					minValue = 0;
					maxValue = 0;
					unit = null;
					
					// call detail api to get min value and max value
					mainThread.setAi_deviceID(deviceID);
					mainThread.setAiConditionArray(null);
					mainThread.deviceDetail(clientID, deviceID, server, port);
	    		} else {
	    			// A non-analog device shows a hint in the label and clears the selection.
	    			// Because deviceID becomes null, both the condition image and Save refuse.
	    			String toast = getResources().getString(R.string.item_trigger_condition_device_type_ai);
	    			deviceLabel.setText(toast.toCharArray(), 0, toast.length());
	    			deviceID = null;
	    			deviceName = null;
	    			server = null;
	    			port = 0;
	    			ai_type = null;
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}  		
		}
    }
}

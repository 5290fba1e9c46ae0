/*
 * Lets the user pick an input device from the device list and send it, with a min and max range,
 * through the shared MainThread. onCreate registers the activity with MainThread and wires the
 * list and save handlers. onResume reads name, type, server and port from the launching intent and
 * requests the device list for this client, and update stores the reply and fills the list. A row
 * tap stores the selection in the selected* fields and the save handler reads them, so save does
 * nothing until an input-type row has been tapped.
 */
package com.dranoro.arctictern.vscadamonitor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.InputDevice;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateInputDevice extends Activity implements InputDevice {

	private MainThread mainThread = null;
	private String clientID = null;
	private ListView listView;
	private TextView deviceLabel;
	private EditText deviceMinInput;
	private EditText deviceMaxInput;
	private Button saveButton;
	/**
	 * Last object passed to update; the row click handler reads its device array again, so rows
	 * must stay in the same order as that array.
	 */
	private JSONObject jsonObj = null;
	private String selectedDeviceID = null;
	private String selectedDeviceName = null;
	private String selectedDeviceType = null;
	/**
	 * name, type, server and port come from the intent extras in onResume; type, server and port
	 * form the header sent with each saved device.
	 */
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init MainThread
		mainThread = MainThread.getMainThread();
		// Registration with the shared MainThread comes before the listDevice request made in
		// onResume.
		mainThread.setAct_add_input_device(this);

		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		setTitle(R.string.item_vscada_input_device_create);
		setContentView(R.layout.addinputdevice_scada);
		listView = (ListView) findViewById(R.id.deviceitem);

		// Event triggered when device item is
		// selected
		listView.setOnItemClickListener(new ItemListClickEvent());
		
		deviceLabel = (TextView) findViewById(R.id.selectedDevice);
		deviceMinInput = (EditText) findViewById(R.id.deviceMim);
		deviceMaxInput = (EditText) findViewById(R.id.deviceMax);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(new ItemClickEvent());
	}

	/**
	 * Display toast message
	 * 
	 * @param message
	 */
	public void displayToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Appends the message after the error1 resource text.
	 */
	public void error(String message) {
	    
		String str = getResources().getString(R.string.error1);
		displayToast(str + message);
	}

	public void onResume() {
	    
		super.onResume();
		// Expects the launching intent to carry extras with these keys; getInt returns 0 when port
		// is absent.
		Bundle extras = getIntent().getExtras();

		name = extras.getString("name");
		type = extras.getString("type");
		server = extras.getString("server");
        port = extras.getInt("port");

		// Requested on every resume, so the device list is refreshed each time the screen comes
		// back.
		mainThread.listDevice(clientID);
	}

	public void update(JSONObject jsonObj) {
	    
		// Stored before the rows are built so that taps on the new rows read from the same object.
		this.jsonObj = jsonObj;
		ArrayList<HashMap<String, Object>> myArrList = getData(jsonObj);
		DeviceListAdapter listItemAdapter = new DeviceListAdapter(this, myArrList);

		// Assign adapter to the list
		listView.setAdapter(listItemAdapter);
	}

	private ArrayList<HashMap<String, Object>> getData(JSONObject jsonObj) {
	    
		ArrayList<HashMap<String, Object>> myArrList = new ArrayList<HashMap<String, Object>>();
		try {
			if (jsonObj != null) {
			    
				// getJSONArray throws if the key is missing, which lands in the catch and returns
				// an empty list.
				JSONArray jsonArray = jsonObj.getJSONArray("device");
				if (jsonArray != null) {
				    
					// The try is outside the loop, so one entry without a name or flag stops the
					// loop; rows already added stay, in array order.
					for (int i = 0; i < jsonArray.length(); i++) {
					    
						JSONObject jObject = (JSONObject) jsonArray.get(i);
						if (jObject != null) {
						    
							// Declare and init the variables
							String deviceName = jObject.getString("name");
							String flag = jObject.getString("flag");
							if (deviceName != null && flag != null) {
							    
								// Each flag is matched without regard to case and only picks the
								// icon; every entry that gets this far adds exactly one row titled
								// with its name, and an unknown flag gets the default icon. For
								// example, flag "GSMSWITCH" gets the relay icon.
								if (flag.equalsIgnoreCase("gsmswitch")) {
								    
									HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
									tempHashMap.put("image", R.drawable.relay_32);
									tempHashMap.put("title", deviceName);
									myArrList.add(tempHashMap);
								}
								else if (flag.equalsIgnoreCase("gsmdi")) {
								    
									HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
									tempHashMap.put("image", R.drawable.multiple_inputs_32);
									tempHashMap.put("title", deviceName);
									myArrList.add(tempHashMap);
								}
								else if (flag.equalsIgnoreCase("gsmevent")) {
								    
									HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
									tempHashMap.put("image", R.drawable.button_32);
									tempHashMap.put("title", deviceName);
									myArrList.add(tempHashMap);
								}
								else if (flag.equalsIgnoreCase("gsmai-4ma-20ma-12bit") || flag.equalsIgnoreCase("gsmai-0ma-20ma-12bit") || flag.equalsIgnoreCase("gsmai-0v-5v-12bit") || 
										flag.equalsIgnoreCase("gsmai-0v-10v-12bit") || flag.equalsIgnoreCase("gsm-v-ai_integral") || flag.equalsIgnoreCase("gsm-v-ai")) {
								    
									HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
									tempHashMap.put("image", R.drawable.infrared_beam_sensor_32);
									tempHashMap.put("title", deviceName);
									myArrList.add(tempHashMap);
								}
								else if (flag.equalsIgnoreCase("gsmdi-monitor")) {
								    
									HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
									tempHashMap.put("image", R.drawable.video_camera_50);
									tempHashMap.put("title", deviceName);
									myArrList.add(tempHashMap);
								}
								else if (flag.equalsIgnoreCase("group")) {
								    
									HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
									tempHashMap.put("image", R.drawable.opened_folder_32);
									tempHashMap.put("title", deviceName);
									myArrList.add(tempHashMap);
								}
								else if (flag.equalsIgnoreCase("weburl")) {
								    
									HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
									tempHashMap.put("image", R.drawable.document_32);
									tempHashMap.put("title", deviceName);
									myArrList.add(tempHashMap);
								}
								else if (flag.equalsIgnoreCase("modbus_rtu")) {
								    
									HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
									tempHashMap.put("image", R.drawable.server_32);
									tempHashMap.put("title", deviceName);
									myArrList.add(tempHashMap);
								}
								else if (flag.equalsIgnoreCase("gsm-v-int")) {
								    
									HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
									tempHashMap.put("image", R.drawable.multiple_inputs_32);
									tempHashMap.put("title", deviceName);
									myArrList.add(tempHashMap);
								}
								else { // default
								    
									HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
									tempHashMap.put("image", R.drawable.tabbar_smartplug_sel);
									tempHashMap.put("title", deviceName);
									myArrList.add(tempHashMap);
								}
							}
						}
					}
				}
			}
		}
		catch (JSONException e) {
		    
			e.printStackTrace();
		}
		return myArrList;
	}

	/**
	 * Save handler: builds a JSON object with id, name, type, min and max and pushes it with the
	 * header built from the extras.
	 */
	class ItemClickEvent implements View.OnClickListener {
	    
		@Override
		public void onClick(View v) {
		    
			try {
                // Both fields are trimmed, so " 4 " parses as 4 and an all-space field counts as
                // empty.
                String minValueStr = deviceMinInput.getText().toString().trim();
                String maxValueStr = deviceMaxInput.getText().toString().trim();
                // Save goes ahead only with a stored id, name and type from the nine selectable
                // input types and both fields non-empty; otherwise the tap does nothing. The type
                // list matches the one in the row click handler.
                if (selectedDeviceID != null && selectedDeviceID.length() > 0 && 
                        	selectedDeviceType != null && selectedDeviceType.length() > 0 && 
                        		((	selectedDeviceType.equalsIgnoreCase("gsmdi") || 
                        				selectedDeviceType.equalsIgnoreCase("gsmai-4ma-20ma-12bit") || 
                        				selectedDeviceType.equalsIgnoreCase("gsmai-0ma-20ma-12bit") || 
                        				selectedDeviceType.equalsIgnoreCase("gsmai-0v-5v-12bit") || 
                        				selectedDeviceType.equalsIgnoreCase("gsmai-0v-10v-12bit") || 
                        				selectedDeviceType.equalsIgnoreCase("gsm-v-ai_integral") || 
                        				selectedDeviceType.equalsIgnoreCase("gsm-v-ai") || 
                        				selectedDeviceType.equalsIgnoreCase("gsm-v-int") || 
                        				selectedDeviceType.equalsIgnoreCase("gsmswitch")) && 
                        					selectedDeviceName != null && selectedDeviceName.length() > 0 && 
                        						minValueStr != null && minValueStr.length() > 0 && 
                        							maxValueStr != null && maxValueStr.length() > 0)) {
                    
                    // Create json to save input device
                	JSONObject inputDev = new JSONObject();
                    inputDev.put("id", selectedDeviceID);
                    inputDev.put("name", selectedDeviceName);
                    inputDev.put("type", selectedDeviceType);
                    // Analog types take the typed values as doubles, so fields "4" and "20" send
                    // min 4.0 and max 20.0; a non-number throws NumberFormatException, which is
                    // caught, and nothing is sent.
                    if (selectedDeviceType.equalsIgnoreCase("gsmai-4ma-20ma-12bit") || 
                    		selectedDeviceType.equalsIgnoreCase("gsmai-0ma-20ma-12bit") || 
                    			selectedDeviceType.equalsIgnoreCase("gsmai-0v-5v-12bit") || 
                    				selectedDeviceType.equalsIgnoreCase("gsmai-0v-10v-12bit") || 
                    					selectedDeviceType.equalsIgnoreCase("gsm-v-ai_integral") || 
                    						selectedDeviceType.equalsIgnoreCase("gsm-v-ai")) {
                        
                        double min = Double.parseDouble(minValueStr);
                        double max = Double.parseDouble(maxValueStr);
                        
                        inputDev.put("min", min);
                        inputDev.put("max", max);
                    }
                    else if (selectedDeviceType.equalsIgnoreCase("gsmdi") || selectedDeviceType.equalsIgnoreCase("gsmswitch")) {
                        // Digital types always send 0 and 1, whatever the fields hold.
                        inputDev.put("min", 0);
                        inputDev.put("max", 1);
                    }
                    else if (selectedDeviceType.equalsIgnoreCase("gsm-v-int")) {
                        
                        // Integer types reject decimals: "2.5" throws NumberFormatException and
                        // nothing is sent.
                        int min = Integer.parseInt(minValueStr);
                        int max = Integer.parseInt(maxValueStr);
                        
                        inputDev.put("min", min);
                        inputDev.put("max", max);
                    }
                    else {
                        return;
                    }
                    // The header joins the extras with pipes; type "x", server "host" and port 80
                    // give "x|host|80".
                    String headList = type + "|" + server + "|" + port;
                    mainThread.pushInputDevice(headList, inputDev);
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Row tap handler that decides whether the tapped device can be an input and stores it as the
	 * selection.
	 */
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
	    
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		    
			try {
			
				// The row position indexes straight into the stored device array, which relies on
				// getData having built rows in array order. Each lookup throws if its key is
				// missing, which leaves the previous selection in place.
				String deviceType = (String) ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("flag");
				String deviceID = (String) ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("id");
				String deviceName = (String) ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("name");
				
				
				if (deviceType.equalsIgnoreCase("gsmdi") 					|| 
						deviceType.equalsIgnoreCase("gsmswitch") 			|| 
							deviceType.equalsIgnoreCase("gsmai-4ma-20ma-12bit") || 
								deviceType.equalsIgnoreCase("gsmai-0ma-20ma-12bit") || 
									deviceType.equalsIgnoreCase("gsmai-0v-5v-12bit") 	|| 
										deviceType.equalsIgnoreCase("gsmai-0v-10v-12bit") 	|| 
											deviceType.equalsIgnoreCase("gsm-v-ai_integral") 	|| 
												deviceType.equalsIgnoreCase("gsm-v-ai") 			|| 
													deviceType.equalsIgnoreCase("gsm-v-int")) {
				    
					// Only these nine types are selectable, the same set the save handler accepts.
					deviceLabel.setText(deviceName.toCharArray(), 0, deviceName.length());
					selectedDeviceID = deviceID;
					selectedDeviceName = deviceName;
					selectedDeviceType = deviceType;
					
					// Digital types prefill the fixed 0 and 1 range that save sends anyway.
					if (selectedDeviceType.equalsIgnoreCase("gsmdi") || selectedDeviceType.equalsIgnoreCase("gsmswitch")) {
						deviceMinInput.setText("0");
						deviceMaxInput.setText("1");
					}
				}
				else {
				    
                    // Any other row clears the selection and both fields and puts the resource
                    // prompt in the label, so a later save does nothing.
                    String str = getResources().getString(R.string.item_vdevice_input_device_type);
                    deviceLabel.setText(str.toCharArray(), 0, str.length());
                    selectedDeviceID = null;
                    selectedDeviceName = null;
                    selectedDeviceType = null;
					deviceMinInput.setText("");
					deviceMaxInput.setText("");
				}
			}
			catch (JSONException e) {
			    
				e.printStackTrace();
			}
		}
	}
}

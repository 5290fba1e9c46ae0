/*
 * Shows one monitor from a device's configuration as a read-only list. onResume reads the device
 * connection details and the monitor's position from the intent, registers with MainThread and
 * requests the device detail. update then picks monitor[index], looks up its current value in
 * "monitor_value" by the monitor's id, and hands both to getData. getData turns the monitor's
 * fields, enabled timers, formula, input devices and actions into list rows. The list has no click
 * handlers.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceDetail;
import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the device detail from MainThread through update; error shows the message as a toast.
 */
public class ModbusMonitorDetail extends Activity implements DeviceDetail {
	
	private ListView listView;
	private MainThread mainThread = null;
	private JSONObject jsonObj = null;
	
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	/**
	 * Position of the monitor in the "monitor" array; update does nothing when it is negative or
	 * past the end.
	 */
	private int index = -1;
	private int state = -2;
	String clientID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		mainThread = MainThread.getMainThread();
		setContentView(R.layout.activity_main);
		listView = (ListView)findViewById(R.id.head);
	}
	
	public void reload(){
		mainThread.deviceDetail(clientID, deviceID, server, port);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Only the device-detail receiver is registered here.
		mainThread.setAct_device_detail(this);
		final Bundle bundle = this.getIntent().getExtras();
    	deviceID = bundle.getString("id");
    	deviceName = bundle.getString("name");
    	server = bundle.getString("server");
    	port = bundle.getInt("port");
    	type = bundle.getString("type");
    	index = bundle.getInt("index");
		reload();
	}
	
	private void displayToast(String s){
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this, s, duration);
		toast.show();
	}
	
	/**
	 * Rows come in this order: id, name, state, value, enabled timers, formula, modbus_rtu_io
	 * inputs, io/delay actions. A missing key or resource stops the build at that point, and the
	 * rows built so far are returned.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject jsonObj, int value){
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String,Object>>();
		
		try{
			HashMap<String, Object> tempHashMap1 = new HashMap<String, Object>();
			String title1 = this.getResources().getString(R.string.item_id) + jsonObj.getInt("id");
			tempHashMap1.put("image", R.drawable.info_50);
			tempHashMap1.put("title", title1);
			arrayList.add(tempHashMap1);
			
			HashMap<String, Object> tempHashMap11 = new HashMap<String, Object>();
			title1 = this.getResources().getString(R.string.item_name) + jsonObj.getString("name");
			tempHashMap11.put("image", R.drawable.info_50);
			tempHashMap11.put("title", title1);
			arrayList.add(tempHashMap11);
			
			HashMap<String, Object> tempHashMap12 = new HashMap<String, Object>();
			title1 = this.getResources().getString(R.string.rule_detail_state) + jsonObj.getString("state");
			tempHashMap12.put("image", R.drawable.finish_flag_50);
			tempHashMap12.put("title", title1);
			arrayList.add(tempHashMap12);
			
			String deviceDesc = "";
			// Maps 1, 0 and -2 to their own strings; -2 is what update passes when no value is
			// found, and any other value leaves the description empty.
			if(1 == value){
				deviceDesc = this.getResources().getString(R.string.item_value_1_rtu_monitor);
			}else if(0 == value){
				deviceDesc = this.getResources().getString(R.string.item_value_0_rtu_monitor);
			}else if(-2 == value){
				deviceDesc = this.getResources().getString(R.string.item_value__2_rtu_monitor);
			}
			HashMap<String, Object> tempHashMap13 = new HashMap<String, Object>();
			title1 = this.getResources().getString(R.string.item_value) + deviceDesc;
			tempHashMap13.put("image", R.drawable.info_50);
			tempHashMap13.put("title", title1);
			arrayList.add(tempHashMap13);
			
			JSONArray timerArray = jsonObj.getJSONArray("timer");
			if(timerArray != null && timerArray.length() > 0){
				for(int i=0;i<timerArray.length();i++){
					JSONObject inputDevice = timerArray.getJSONObject(i);
					// The weekday array is read as seven 0/1 flags, positions 0 to 6 giving
					// weekday_1 to weekday_7. E.g. [1,0,1,0,0,0,0] gives weekday_1, then
					// weekday_3, then the start and stop times. A shorter array throws and ends
					// the build.
					JSONArray weekday = inputDevice.getJSONArray("weekday");
					String time1 = inputDevice.getString("time1");
					String time2 = inputDevice.getString("time2");
					int enable = inputDevice.getInt("enable");
					// Disabled timers produce no row.
					if(1 == enable){
						String title = "";
						
						if(1 == weekday.getInt(0)){
							title += this.getResources().getString(R.string.weekday_1) + " ";
						}
						if(1 == weekday.getInt(1)){
							title += this.getResources().getString(R.string.weekday_2) + " ";
						}
						if(1 == weekday.getInt(2)){
							title += this.getResources().getString(R.string.weekday_3) + " ";
						}
						if(1 == weekday.getInt(3)){
							title += this.getResources().getString(R.string.weekday_4) + " ";
						}
						if(1 == weekday.getInt(4)){
							title += this.getResources().getString(R.string.weekday_5) + " ";
						}
						if(1 == weekday.getInt(5)){
							title += this.getResources().getString(R.string.weekday_6) + " ";
						}
						if(1 == weekday.getInt(6)){
							title += this.getResources().getString(R.string.weekday_7) + " ";
						}
						
						title += this.getResources().getString(R.string.message_service_start_time) + time1 + " ";
						title += this.getResources().getString(R.string.message_service_stop_time) + time2 + " ";
						
						HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
						tempHashMap4.put("image", R.drawable.timer_50);
						tempHashMap4.put("title", title);
						arrayList.add(tempHashMap4);
					}
				}
			}
			
			HashMap<String, Object> tempHashMap14 = new HashMap<String, Object>();
			title1 = this.getResources().getString(R.string.item_formula) + jsonObj.getString("formula");
			tempHashMap14.put("image", R.drawable.math_50);
			tempHashMap14.put("title", title1);
			arrayList.add(tempHashMap14);
			
			JSONArray inputDeviceArray = jsonObj.getJSONArray("inputDevice");
			if(inputDeviceArray != null && inputDeviceArray.length() > 0){
				for(int i=0;i<inputDeviceArray.length();i++){
					JSONObject inputDevice = inputDeviceArray.getJSONObject(i);
					String type = inputDevice.getString("type");
					// Only modbus_rtu_io inputs are listed, labelled by their position in the
					// whole array. E.g. the third entry gives "d2:<id>", so the numbers can have
					// gaps.
					if(type.equals("modbus_rtu_io")){
						String title = "d" + i + ":" + inputDevice.getString("id");
						HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
						tempHashMap4.put("image", R.drawable.filter_50);
						tempHashMap4.put("title", title);
						arrayList.add(tempHashMap4);
					}
				}
			}
			
			JSONArray actionArray = jsonObj.getJSONArray("action");
			if(actionArray != null && actionArray.length() > 0){
				for(int i=0;i<actionArray.length();i++){
					JSONObject action = actionArray.getJSONObject(i);
					String type = action.getString("type");
					if(type.equals("io")){
						// Actions are numbered from 1 by array position. E.g. an io action at
						// position 0 with id "1.2.5" and value 1 gives "1 <item_action_modbus>:
						// (1.2.5)=1". Other types are skipped but still use up a number.
						String title = (i+1) + " " + this.getResources().getString(R.string.item_action_modbus) 
								+ ": (" + action.getString("id") + ")="+ action.getInt("value");
						HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
						tempHashMap4.put("image", R.drawable.construction_worker_50);
						tempHashMap4.put("title", title);
						arrayList.add(tempHashMap4);
					}else if(type.equals("delay")){
						String title = (i+1) + " " + this.getResources().getString(R.string.item_delay_action) 
								+ ": " + action.getInt("second") + this.getResources().getString(R.string.item_delay_action_second);
						HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
						tempHashMap4.put("image", R.drawable.construction_worker_50);
						tempHashMap4.put("title", title);
						arrayList.add(tempHashMap4);
					}
				}
			}

		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}

		return arrayList;
	}

	@Override
	public void update(JSONObject json, int state) {
		this.jsonObj = json;
		this.state = state;
		
		try{
			if(this.jsonObj == null){
				return;
			}

			// A detail without a "monitor" array throws here and is only logged, so the screen
			// stays unchanged.
			JSONArray monitorArray = json.getJSONArray("monitor");
			if(index < 0 || index >= monitorArray.length()){
				return;
			}
			JSONObject monitor = monitorArray.getJSONObject(index);
			this.setTitle(monitor.getString("name"));
			int value = -2;
			// The value map is keyed by the monitor id as a string, e.g. id 4 looks up "4".
			if(jsonObj.has("monitor_value")){
				JSONObject monitor_value = jsonObj.getJSONObject("monitor_value");
				if(monitor_value.has("" + monitor.getInt("id"))){
					value = monitor_value.getInt("" + monitor.getInt("id"));
				}
			}
			ArrayList<HashMap<String, Object>> data = getData(monitor, value);
			DeviceListAdapter adapter = new DeviceListAdapter(this, data);
			this.listView.setAdapter(adapter);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	public void updateStatus(JSONObject json) {
		//do nothing
	}

	@Override
	public void error(String error) {
		// The server's message is appended to the error1 prefix.
		String toast = this.getResources().getString(R.string.error1);
		displayToast(toast + error);
	}
	
}

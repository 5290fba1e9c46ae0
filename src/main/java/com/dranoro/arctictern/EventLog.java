/*
 * Lists the event times recorded for one device. onCreate registers this activity with the shared
 * MainThread through setAct_event_log. Each onResume reads the device details from the extras and
 * sends an eventLog request with number 100. update keeps the JSON array it is given and redraws
 * the list with one row per record.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventLog extends Activity {
	
	private MainThread mainThread = null;
	
	private ListView listView;
	
	/**
	 * The last array passed to update.
	 */
	private JSONArray jsonArray = null;

	private String deviceID = null;
	
	private String deviceName = null;
	
	private String server = null;
	
	private int port = 0;
	
	private String type = null;
	
	String clientID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		String uuid = deviceIDManager.getUUID(this);
		clientID = uuid;
		setContentView(R.layout.activity_main);

		listView = (ListView) findViewById(R.id.head);
		mainThread = MainThread.getMainThread();
		mainThread.setAct_event_log(this);
	}
	
	public void displayToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
	
	public void onResume() {
		super.onResume();
		Bundle bundle = getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");
		
		this.setTitle(deviceName);
		
		// Sent on every resume, so returning to this screen requests again. No reply is handled in
		// this method.
		try {
			JSONObject json = new JSONObject();
			json.put("number", 100);
			mainThread.eventLog(clientID, deviceID, json.toString(), server, port);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void update(JSONArray json) {
		jsonArray = json;
		ArrayList<HashMap<String, Object>> data = getData(jsonArray);
		DeviceListAdapter adapter = new DeviceListAdapter(this, data);
		listView.setAdapter(adapter);
	}
	
	public void error(String error) {
		String toast = getResources().getString(R.string.error1);
		displayToast(toast + error);
	}
	
	/**
	 * Turns each record's time1 text into a row titled with the event-time label. A record without
	 * time1 is printed and skipped, so there can be fewer rows than records.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray jsonArray){
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> tempHashMap = null;
		
		// Null or empty input yields an empty list, which clears the view when set as the adapter.
		if (jsonArray == null || jsonArray.length() <= 0)return arrayList;
		
		for (int i = 0; i < jsonArray.length(); ++i) {
			String eventime;
			try {
				eventime = jsonArray.getJSONObject(i).getString("time1");
				String title = getResources().getString(R.string.itme_event_time) + " " + eventime;
				tempHashMap = new HashMap<String, Object>();
				tempHashMap.put("image", R.drawable.timer_50);
				tempHashMap.put("title", title);
				arrayList.add(tempHashMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		return arrayList;
	}
}

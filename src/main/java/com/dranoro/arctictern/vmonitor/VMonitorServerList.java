/*
 * Shows a list of monitor servers and opens VMonitorList for the one tapped. onCreate registers
 * the activity with the shared MainThread and wires the click handler. onResume sends a request
 * through MainThread each time the screen resumes. update turns a JSON object's vMonitorServerList
 * array into list rows. The array is kept in jsonArray so that a tap on row i reads array entry i.
 */
package com.dranoro.arctictern.vmonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class VMonitorServerList extends Activity {

	MainThread mainThread;
	private ListView listView;
	/**
	 * Null until update succeeds; the click handler ignores taps while it is null.
	 */
	private JSONArray jsonArray = null;
	String clientID = null;

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		setTitle(R.string.item_vmonitor);
		mainThread = MainThread.getMainThread();
		mainThread.setAct_vmonitor_list(this);

		this.setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);

		// Event triggered when device
		// item is selected
		listView.setOnItemClickListener(new ItemListClickEvent());
	}


	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			// Guards against taps before any data arrives or past the array end; with two servers,
			// position 2 fails the length check and nothing happens.
			if (position >= 0 && jsonArray != null && jsonArray.length() > position) {
				try {
					// Each of the four keys must exist with the right type, else getString or
					// getInt throws, the stack trace is printed and no screen opens.
					JSONObject jObject = jsonArray.getJSONObject(position);
					String name = jObject.getString("name");
					String type = jObject.getString("type");
					String server = jObject.getString("server");
					int port = jObject.getInt("port");
					
					Bundle bundle = new Bundle();
					bundle.putString("name", name);
					bundle.putString("type", type);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					Intent intent = new Intent();
					intent.setClass(VMonitorServerList.this, VMonitorList.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private ArrayList<HashMap<String, Object>> getData() {
		ArrayList<HashMap<String, Object>> myArrList = new ArrayList<HashMap<String, Object>>();
		if (jsonArray != null && jsonArray.length() > 0) {
			try {
				// The try wraps the whole loop, so an entry without a name stops it; entries
				// before it keep their rows, still at the same index as in jsonArray.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					String name = jObject.getString("name");
					HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
					tempHashMap.put("image", R.drawable.video_camera_50);
					tempHashMap.put("title", name);
					myArrList.add(tempHashMap);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return myArrList;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is requested again with these fixed arguments each
		// time the screen comes back to the front.
		mainThread.getUserAdvancedData(clientID, "reg1.example", 5000);
	}

	public void update(JSONObject jsonObj) {
		
		try {
			// If the key is missing this throws before the assignment, so jsonArray and the
			// current adapter keep their previous contents.
			jsonArray = jsonObj.getJSONArray("vMonitorServerList");
			ArrayList<HashMap<String, Object>> myArrList = getData();
			DeviceListAdapter listItemAdapter = new DeviceListAdapter(this, myArrList);

			// Assign adapter to the list
			listView.setAdapter(listItemAdapter);
		}
		catch (JSONException e) {
		    
			e.printStackTrace();
		}
	}

	private void displayToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void error(String message) {
		String str = getResources().getString(R.string.error1);
		// The message is appended straight after the error1 resource text.
		displayToast(str + message);
	}
}

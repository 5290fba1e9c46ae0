/*
 * Shows the virtual-device servers available to the user and opens VDeviceList for the chosen one.
 * onResume asks the shared MainThread for the user's advanced data from registry.example on port
 * 5000, using the client UUID from onCreate. update pulls the vDeviceServerList array from that
 * reply, stores it and rebuilds the list. Rows match array indexes one to one, so a tap forwards
 * that entry's name, type, server and port.
 */
package com.dranoro.arctictern.vdevice;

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

public class VDeviceServerList extends Activity {
	private ListView listView;
	MainThread mainThread = null;
	String clientID = null;
	
	/**
	 * Array from the latest update; getData and the click handler both read it, keeping rows and
	 * taps aligned.
	 */
	private JSONArray jsonArray = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		this.setTitle(R.string.itme_vdevice);
		mainThread = MainThread.getMainThread();
		mainThread.setAct_vdevice_list(this);
		
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());
	}

	/**
	 * Each entry needs a "name"; a JSONException stops the loop, so only the rows before the bad
	 * entry are shown. A null or empty array gives an empty list.
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		if( jsonArray != null && jsonArray.length() > 0){
			try{
				for(int i=0; i<jsonArray.length(); i++){
					String name = jsonArray.getJSONObject(i).getString("name");
					
					HashMap<String, Object> Item = new HashMap<String, Object>();
					Item.put("image", R.drawable.virtual_mashine_50);
					Item.put("title", name);
					listItem.add(Item);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return listItem;
	}
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			
			// There is no create row here, so the position is the array index directly. An entry
			// missing type, server or port is logged and not opened.
			if(arg2 >= 0 && jsonArray != null && jsonArray.length() > arg2){
				try {
					JSONObject jsonObj = jsonArray.getJSONObject(arg2);
					String name = jsonObj.getString("name");
					String type = jsonObj.getString("type");
					String server = jsonObj.getString("server");
					int port = jsonObj.getInt("port");

					Bundle bundle = new Bundle();
					bundle.putString("name", name);
					bundle.putString("type", type);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					Intent intent = new Intent();
					intent.setClass(VDeviceServerList.this, VDeviceList.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		//获取vdevicelist的服务器列表
		mainThread.getUserAdvancedData(clientID, "registry.example", 5000);
	}
	
	public void update(JSONObject jsonObj){
		try {
			// If the key is missing, the exception is logged and the previous array and adapter
			// stay in place.
			jsonArray = jsonObj.getJSONArray("vDeviceServerList");
			ArrayList<HashMap<String, Object>> listItem = getData();
			DeviceListAdapter listItemAdapter = new DeviceListAdapter(this,listItem);
			listView.setAdapter(listItemAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void displayToast(String str){
		Toast.makeText(VDeviceServerList.this, str, 
				Toast.LENGTH_SHORT).show();
	}
	
	public void error(String info){
		String _error = getResources().getString(R.string.error1) + info;
		displayToast(_error);
	}
}

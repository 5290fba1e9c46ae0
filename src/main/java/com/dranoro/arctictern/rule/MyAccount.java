/*
 * Shows a read-only summary of the account: the client identifier, plus expiry dates, concurrency
 * limits and a message limit. onCreate gets the identifier from UUIDManager, and onResume reads
 * the other five values from the intent extras. onResume then rebuilds the six rows with
 * DeviceListAdapter. Each row is a localized prefix followed by its value.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAccount extends Activity {
	private ListView listView;
	String clientID = null;
		
	private int ruleConcurrent = 0;
	private String ruleExpired = null;
	private int vDeviceConcurrent = 0;
	private String vDeviceExpired = null;
	private int messageLimit = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		String uuid = deviceIDManager.getUUID(this);
		clientID = uuid;
		
		setContentView(R.layout.activity_main);
		listView = (ListView)findViewById(R.id.head);
		
		setTitle(R.string.item_my_accoount);
	}
		
	@Override
	public void onResume() {
		super.onResume();
	
		Bundle bundle = getIntent().getExtras();
		// Missing int extras read as 0; missing string extras stay null and appear as the text
		// "null" once they are joined to the label.
		ruleConcurrent = bundle.getInt("ruleConcurrent");
		ruleExpired = bundle.getString("ruleExpired");
		vDeviceConcurrent = bundle.getInt("vDeviceConcurrent");
		vDeviceExpired = bundle.getString("vDeviceExpired");
		messageLimit = bundle.getInt("messageLimit");
		
		// A new adapter is built on every resume, so the rows always match the current extras.
		ArrayList<HashMap<String, Object>> data = getData();
		DeviceListAdapter adapter = new DeviceListAdapter(MyAccount.this, data);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Rows always come in this order: account id, rule expiry, rule concurrency, virtual device
	 * expiry, virtual device concurrency, message limit. For example, a messageLimit of 50 is
	 * shown as the sms-limit prefix followed by "50".
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		try {
			String name = getResources().getString(R.string.item_account_id) + clientID;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", R.drawable.info_50);
			map.put("title", name);
			data.add(map);

			name = getResources().getString(R.string.item_rule_engine_expired) + ruleExpired;
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.timer_50);
			map.put("title", name);
			data.add(map);
			
			name = getResources().getString(R.string.item_rule_concurent) + ruleConcurrent;
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.engineering_50);
			map.put("title", name);
			data.add(map);
			
			name = getResources().getString(R.string.item_vdevice_expired) + vDeviceExpired;
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.timer_50);
			map.put("title", name);
			data.add(map);
			
			name = getResources().getString(R.string.item_vdevice_concurent) + vDeviceConcurrent;
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.engineering_50);
			map.put("title", name);
			data.add(map);
			
			name = getResources().getString(R.string.item_rule_sms_limit) + messageLimit;
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.message_50);
			map.put("title", name);
			data.add(map);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
		return data;
	}
}

/*
 * Shows one metering device's latest electrical readings as a six-row list. Tapping the energy row
 * opens the energy history screen. onResume copies the device identity, the connection details and
 * the raw integer readings from the launching intent's extras into fields. update then builds rows
 * from those fields through getData and installs a fresh DeviceListAdapter. The click listener's
 * positions refer to the row order built in getData, so the two must change together.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class EnergyDetail extends Activity {
	
	String clientID = null;
	
	private ListView listView;

	private String deviceID = null;
	
	private String deviceName = null;
	
	private String server = null;
	
	private int port = 0;
	
	/**
	 * Raw readings as they arrive in the extras. getData scales each one for display, and a
	 * missing extra leaves 0.
	 */
	private int voltage = 0;
	private int current = 0;
	private int active_power = 0;
	private int active_energy = 0;
	private int power_factor = 0;
	private int frequency = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		String uuid = deviceIDManager.getUUID(this);
		clientID = uuid;
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());
	}
	
	/**
	 * Builds rows in a fixed order: voltage, current, frequency, power factor, active power,
	 * active energy. Each row maps "image" to a drawable id and "title" to label, scaled value and
	 * unit.
	 */
	private ArrayList<HashMap<String, Object>> getData(){
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> tempHashMap = null;
		
		// Voltage arrives in hundredths, e.g. 22050 becomes 220.5.
		double d = (double)voltage / 100.0f;
		String title = getResources().getString(R.string.item_voltage) + ": " + Double.toString(d) + getResources().getString(R.string.item_voltage_unit);
		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("image", R.drawable.info_50);
		tempHashMap.put("title", title);
		arrayList.add(tempHashMap);
		
		// Current arrives in thousandths, e.g. 1500 becomes 1.5.
		d = (double)current / 1000.0f;
		title = getResources().getString(R.string.item_current) + ": " + Double.toString(d) + getResources().getString(R.string.item_current_unit);
		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("image", R.drawable.info_50);
		tempHashMap.put("title", title);
		arrayList.add(tempHashMap);
		
		d = (double)frequency / 100.0f;
		title = getResources().getString(R.string.item_frequency) + ": " + Double.toString(d) + getResources().getString(R.string.item_frequency_unit);
		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("image", R.drawable.info_50);
		tempHashMap.put("title", title);
		arrayList.add(tempHashMap);
		
		d = (double)power_factor / 1000.0f;
		title = getResources().getString(R.string.item_power_factor) + ": " + Double.toString(d) + getResources().getString(R.string.item_power_factor_unit);
		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("image", R.drawable.info_50);
		tempHashMap.put("title", title);
		arrayList.add(tempHashMap);
		
		// Active power is shown unscaled.
		title = getResources().getString(R.string.item_active_power) + ": " + Integer.toString(active_power) + getResources().getString(R.string.item_active_power_unit);
		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("image", R.drawable.info_50);
		tempHashMap.put("title", title);
		arrayList.add(tempHashMap);
		
		// Active energy arrives in hundredths, the same scale EnergyHistoryData uses for its
		// chart.
		d = (double)active_energy / 100.0f;
		title = getResources().getString(R.string.item_active_energy) + ": " + Double.toString(d) + getResources().getString(R.string.item_active_energy_unit);
		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("image", R.drawable.info_50);
		tempHashMap.put("title", title);
		arrayList.add(tempHashMap);

		return arrayList;
	}
	
	/**
	 * Reads the extras on every resume, so the launching intent must carry a Bundle. Absent int
	 * keys read as 0 and absent strings as null.
	 */
	public void onResume() {
		super.onResume();
		Bundle bundle = getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		
		voltage = bundle.getInt("voltage");
		current = bundle.getInt("current");
		active_power = bundle.getInt("active_power");
		active_energy = bundle.getInt("active_energy");
		power_factor = bundle.getInt("power_factor");
		frequency = bundle.getInt("frequency");
		
		this.setTitle(deviceName);
		update();
	}
	
	//列表响应事件
	class ItemListClickEvent implements AdapterView.OnItemClickListener
	{
		/**
		 * Positions follow getData's row order, and only position 5, the active energy row,
		 * reacts.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
		{
			if (position == 0) {
			} else if (position == 1) {
			} else if (position == 2) {
			} else if (position == 3) {
			} else if (position == 4) {
			} else if (position == 5) {
				// Forwards only the identity and connection details, under the four keys
				// EnergyHistoryData reads in its onResume.
				Bundle bundle = new Bundle();
				bundle.putString("id", deviceID);
				bundle.putString("name", deviceName);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				
				Intent intent = new Intent();
				intent.setClass(EnergyDetail.this, EnergyHistoryData.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		}
	}
	
	/**
	 * Swaps in a new adapter rather than editing rows, so the list always matches the current
	 * fields.
	 */
	public void update() {
		ArrayList<HashMap<String, Object>> data = getData();
		DeviceListAdapter adapter = new DeviceListAdapter(this, data);
		listView.setAdapter(adapter);
	}
	
	private void displayToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Toasts the error1 string followed by the given message.
	 */
	public void error(String error) {
		String toast = getResources().getString(R.string.error1);
		displayToast(toast + error);
	}
}

/*
 * Shows the settings of one bus on one network of a remote device as a read-only list. onResume
 * reads the device address and two positions from the launching intent: the network index and the
 * bus index. It then registers the activity with the shared MainThread and asks it for the device
 * detail. update receives the device JSON, picks network[index].bus[index2], sets the window title
 * and fills the list through getData. The network's flag, stored by update, decides which
 * transport rows getData adds, so getData depends on update having set it first.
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

public class ModbusBusDetail extends Activity implements DeviceDetail {
	private MainThread mainThread = null;
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	/**
	 * Position of the network in the reply's network array; it is -1 only until onResume runs,
	 * because Bundle.getInt yields 0 for a missing key.
	 */
	private int index = -1;
	/**
	 * Position of the bus inside that network's bus array, read the same way as index.
	 */
	private int index2 = -1;
	/**
	 * Transport kind copied from the selected network by update and read by getData; it is
	 * compared case-insensitively against serial, ethernet and wifi.
	 */
	private String networkFlag = null;
	private int state = -2;
	
	String clientID = null;
	
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
			
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		
		mainThread = MainThread.getMainThread();
		
		this.setContentView(R.layout.activity_main);
		
		listView = (ListView) findViewById(R.id.head);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registration happens before the request on the next lines is issued.
		mainThread.setAct_device_detail(this);
		
		Bundle bundle = this.getIntent().getExtras();
		
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");
		index = bundle.getInt("index");
		index2 = bundle.getInt("index2");
		
		// The request is issued on every resume rather than once in onCreate, so each return to
		// this screen asks for current data.
		mainThread.deviceDetail(clientID, deviceID, server, port);
	}
	
	private void displayToast(String m) {
		Toast.makeText(this, m, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each row has the same info icon and a title made of a localized label followed by the JSON
	 * value. Six common rows come first, then six serial rows or two TCP rows chosen by
	 * networkFlag, then the io count. A serial bus yields 13 rows, an ethernet or wifi bus 9, and
	 * any other flag 7. A missing key or wrong type leaves the try early, and the rows built so
	 * far are returned.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject bus) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		try {
			Resources rsrc = getResources();
			String title = "";
			
			title = rsrc.getString(R.string.item_id) + bus.getInt("id");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			title = rsrc.getString(R.string.item_name) + bus.getString("name");
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			title = rsrc.getString(R.string.item_state) + bus.getString("state");
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			title = rsrc.getString(R.string.item_timeout) + bus.getInt("timeout");
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			title = rsrc.getString(R.string.item_retry) + bus.getInt("retry");
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			title = rsrc.getString(R.string.item_scan) + bus.getInt("scan");
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			// networkFlag is non-null here only because update sets it just before calling this
			// method.
			if(networkFlag.equalsIgnoreCase("serial")) {
				
				
				title = rsrc.getString(R.string.item_dev) + bus.getString("dev");
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
				
				title = rsrc.getString(R.string.item_baudrate) + bus.getInt("baudrate");
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
				
				title = rsrc.getString(R.string.item_parity) + bus.getString("parity");
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
				
				title = rsrc.getString(R.string.item_databits) + bus.getInt("databits");
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
				
				title = rsrc.getString(R.string.item_stopbits) + bus.getInt("stopbits");
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
				
				title = rsrc.getString(R.string.item_buffer_size) + bus.getInt("buffersize");
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
			}
			else if(networkFlag.equalsIgnoreCase("ethernet") || 
					networkFlag.equalsIgnoreCase("wifi")) {
				
				title = rsrc.getString(R.string.item_server) + bus.getString("server");
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
				
				title = rsrc.getString(R.string.item_port) + bus.getInt("port");
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
			}
			
			// Only the length of the io array is shown; for example, three entries give the io
			// label followed by 3.
			JSONArray deviceType = bus.getJSONArray("io");
			
			title = rsrc.getString(R.string.item_io) + deviceType.length();
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return data;
	}

	@Override
	public void update(JSONObject obj, int state) {
		jsonObj = obj;
		this.state = state;
		
		try {
			// The rebuild is skipped when no object arrived or a position is negative. An
			// out-of-range position still throws a JSONException, which is only printed.
			if(jsonObj != null && index >= 0 && index2 >= 0) {
				JSONArray networkArray = obj.getJSONArray("network");
				JSONObject network = networkArray.getJSONObject(index);
				
				networkFlag = network.getString("flag");
				
				JSONArray devs = network.getJSONArray("bus");
				JSONObject bus = devs.getJSONObject(index2);
				
				String title = "";
				
				if(networkFlag.equalsIgnoreCase("serial")) {
					title = getResources().getString(R.string.item_serial) + network.getInt("id");
				}
				else if(networkFlag.equalsIgnoreCase("ethernet") || 
						networkFlag.equalsIgnoreCase("wifi")) {
					title =  getResources().getString(R.string.item_tcp) + network.getInt("id");
				}
				
				// For example, a serial network with id 2 holding bus id 5 gives the serial label
				// plus 2, a space, then the bus label plus 5. For any other flag the network part
				// stays empty.
				title += (" " + getResources().getString(R.string.item_bus) + bus.getInt("id"));
				
				setTitle(title);
				
				ArrayList<HashMap<String, Object>> data = getData(bus);
				// A fresh adapter on each update replaces the previous list contents.
				DeviceListAdapter adapter = new DeviceListAdapter(this, data);
				listView.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateStatus(JSONObject obj) {
	}

	@Override
	public void error(String err) {
		// The error text is appended directly after the localized prefix, with no separator.
		String str = getResources().getString(R.string.error1);
		
		displayToast(str + err);
	}
}

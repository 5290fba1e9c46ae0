/*
 * Shows one Modbus IO point of a device and lets the user write a new value to it. onResume reads
 * the device and its network, bus and io positions from the launching intent. It then hands this
 * activity to the shared MainThread and requests the device detail. update receives the device
 * JSON, keeps it, and fills the title, the current value and the info list. updateStatus and
 * updateResponse refresh the shown value only when their message matches this IO's dotted id. The
 * save button sends the typed number as a two-byte write through MainThread.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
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

public class ModbusIO05_06Detail extends Activity implements DeviceDetail, ModBusIOCmd {
	private TextView valueView = null;
	private Button saveButton = null;
	private EditText valueEdit = null;
	private ListView listView = null;
	
	private MainThread mainThread = null;
	/**
	 * Last device JSON passed to update. getFullIOID reads it, so every id lookup yields null
	 * until update has run once.
	 */
	private JSONObject jsonObj = null;
	private String deviceID = null, deviceName = null,
			server = null, type = null, networkFlag = null;
	/**
	 * index, index2 and index3 are positions in the network, bus and io arrays. They are -1 until
	 * onResume reads them, and each user of them checks that all three are non-negative.
	 */
	private int port = 0, index = -1, index2 = -1, index3 = -1;
	private int state = -2;
	
	String clientID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		// clientID is sent with every MainThread request made here.
		clientID = deviceIDManager.getUUID(this);
		mainThread = MainThread.getMainThread();
		
		setContentView(R.layout.modbus_io_05_06);
		
		valueView = (TextView)findViewById(R.id.textValue);
		valueEdit = (EditText)findViewById(R.id.ioValue);
		saveButton = (Button)findViewById(R.id.saveButton);
		
		listView = (ListView)findViewById(R.id.head);
		
		saveButton.setOnClickListener(new ItemClickEvent());
	}
	
	/**
	 * Walks network[index].bus[index2].io[index3] in the stored JSON and joins the three "id"
	 * fields with dots; ids 1, 2 and 5 give "1.2.5". Returns null before update has stored JSON,
	 * when any index is negative, or when a lookup throws, such as for an index past the end of
	 * its array.
	 */
	public String getFullIOID(int index, int index2, int index3) {
		String ret = null;
		if (jsonObj != null && index >= 0 && index2 >= 0 && index3 >= 0) {
			try {
				JSONArray networkArray = jsonObj.getJSONArray("network");
				JSONObject network = networkArray.getJSONObject(index);
				JSONArray busArray = network.getJSONArray("bus");
				JSONObject bus = busArray.getJSONObject(index2);
				JSONArray ioArray = bus.getJSONArray("io");
				JSONObject io = ioArray.getJSONObject(index3);

				ret = new StringBuilder(String.valueOf(network.getInt("id")))
						.append(".").append(bus.getInt("id")).append(".")
						.append(io.getInt("id")).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The activity is registered under both interfaces it implements before the detail request
		// below is sent.
		mainThread.setAct_device_detail(this);
		mainThread.setAct_modbus_io_cmd(this);
		
		// The intent must carry extras, since getExtras returns null when it has none.
		// Bundle.getInt returns 0 for a missing key, so absent positions select the first entry
		// rather than staying at -1.
		Bundle bundle = this.getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");
		index = bundle.getInt("index");
		index2 = bundle.getInt("index2");
		index3 = bundle.getInt("index3");
		
		mainThread.deviceDetail(clientID, deviceID, server, port);
	}
	
	private void displayToast(String str) {
        Toast.makeText(this,str,Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * Builds the rows for DeviceListAdapter, each a map with an "image" drawable id and a "title"
	 * string. Four rows are common to all IOs; serial, ethernet and wifi networks add slave id,
	 * function and address rows. Any other flag adds none. On a JSON or resource error the rows
	 * built so far are returned.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject io) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		try {
			String title = "";
			
			title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_id))).append(io.getInt("id")).toString();
			HashMap<String, Object> map = new HashMap<String, Object>();   
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_name))).append(io.getString("name")).toString();
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_password))).append(io.getString("password")).toString();
			map = new HashMap<String, Object>();   
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_threshold2))).append(io.getInt("threshold")).toString();
			map = new HashMap<String, Object>();
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			// networkFlag must already be set by update before this runs; otherwise this line
			// throws a NullPointerException.
			if (networkFlag.equalsIgnoreCase("serial")) {
				// Hex formatting has no padding or fixed width, so dev_addr [17] shows "0x11" and
				// [5] shows "0x5". The address row joins the first two data_addr entries, for
				// example "0x0 0x10".
				String slave_id = "0x" + Integer.toHexString(io.getJSONObject("data").getJSONArray("dev_addr").getInt(0));
				String func = "0x" + Integer.toHexString(io.getJSONObject("data").getJSONArray("dev_func").getInt(0));
				String addr = "0x" + Integer.toHexString(io.getJSONObject("data").getJSONArray("data_addr").getInt(0)) + 
					" 0x" + Integer.toHexString(io.getJSONObject("data").getJSONArray("data_addr").getInt(1));
				String size = " 0x" + Integer.toHexString(io.getJSONObject("data").getJSONArray("data_size").getInt(0)) + 
					" 0x" + Integer.toHexString(io.getJSONObject("data").getJSONArray("data_size").getInt(1));
				
				title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_slave_id))).append(slave_id).toString();
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
				
				title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_function))).append(func).toString();
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
				
				title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_addr))).append(addr).toString();
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
			}
			else if (networkFlag.equalsIgnoreCase("ethernet") || networkFlag.equalsIgnoreCase("wifi")) {
				// dev_mbap needs at least seven entries. Entries 0 to 6 are joined in hex with
				// single spaces, and a shorter array throws, which ends the list after the four
				// common rows.
				JSONArray mbap = io.getJSONObject("data").getJSONArray("dev_mbap");
				String slave_id = "0x" + Integer.toHexString(mbap.getInt(0)) + 
					" 0x" + Integer.toHexString(mbap.getInt(1)) + 
					" 0x" + Integer.toHexString(mbap.getInt(2));
				slave_id = new StringBuilder(String.valueOf(
					slave_id)).append(" 0x" + Integer.toHexString(mbap.getInt(3))).toString();
				slave_id = new StringBuilder(String.valueOf(
					slave_id)).append(" 0x" + Integer.toHexString(mbap.getInt(4))).toString();
				slave_id = new StringBuilder(String.valueOf(
					slave_id)).append(" 0x" + Integer.toHexString(mbap.getInt(5))).toString();
				slave_id = new StringBuilder(String.valueOf(
					slave_id)).append(" 0x" + Integer.toHexString(mbap.getInt(6))).toString();
				
				String func = "0x" + Integer.toHexString(io.getJSONObject("data").getJSONArray("dev_func").getInt(0));
				String addr = "0x" + Integer.toHexString(io.getJSONObject("data").getJSONArray("data_addr").getInt(0)) + 
					" 0x" + Integer.toHexString(io.getJSONObject("data").getJSONArray("data_addr").getInt(1));
				String size = " 0x" + Integer.toHexString(io.getJSONObject("data").getJSONArray("data_size").getInt(0)) + 
					" 0x" + Integer.toHexString(io.getJSONObject("data").getJSONArray("data_size").getInt(1));
				
				title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_slave_id))).append(slave_id).toString();
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
				
				title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_function))).append(func).toString();
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
				
				title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_addr))).append(addr).toString();
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	@Override
	public void update(JSONObject json, int state) {
		jsonObj = json;
		this.state = state;
		
		try {
			if (jsonObj != null && index >= 0 && index2 >= 0 && index3 >= 0) {
				JSONArray networkArray = json.getJSONArray("network");
				JSONObject network = networkArray.getJSONObject(index);
				networkFlag = network.getString("flag");
				JSONArray busArray = network.getJSONArray("bus");
				JSONObject bus = busArray.getJSONObject(index2);
				JSONArray ioArray = bus.getJSONArray("io");
				JSONObject ioObj = ioArray.getJSONObject(index3);
				
				// A message without a "value" object throws here, so the title and list are not
				// updated either.
				JSONObject deviceValue = jsonObj.getJSONObject("value");
				String fullIOID = getFullIOID(index, index2, index3);
				if (fullIOID != null && fullIOID.length() > 0) {
					// get value
					if (deviceValue.has(fullIOID)) {
						JSONArray valueArray = deviceValue.getJSONArray(fullIOID);
						if (valueArray.length() > 0) {
							// Values are keyed by the dotted IO id. Only the first element of the
							// array is displayed.
							int value = valueArray.getInt(0);
							valueView.setText(new StringBuilder(String.valueOf(value)).toString());
						}
					}
				}
				
				// set title
				String title = "";
				// The title is built as prefix plus network id, then bus id, then io id, each with
				// its label. For a flag that is neither serial nor ethernet/wifi, the prefix stays
				// empty and the title starts with a space.
				if (networkFlag.equalsIgnoreCase("serial")) {
					title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_serial))).append(network.getInt("id")).toString();
				}
				else if (networkFlag.equalsIgnoreCase("ethernet") || networkFlag.equalsIgnoreCase("wifi")) {
					title = new StringBuilder(String.valueOf(getResources().getString(R.string.item_tcp))).append(network.getInt("id")).toString();
				}
				title = new StringBuilder(String.valueOf(title)).append(" ").append(getResources().getString(R.string.item_bus)).append(bus.getInt("id")).toString();
				title = new StringBuilder(String.valueOf(title)).append(" ").append(getResources().getString(R.string.item_io)).append(ioObj.getInt("id")).toString();
				setTitle(title);
				
				// set io info
				ArrayList<HashMap<String, Object>> data = getData(ioObj);
				// A new adapter is built from fresh rows on each update, replacing the previous
				// list contents.
				DeviceListAdapter adapter = new DeviceListAdapter(ModbusIO05_06Detail.this, data);
				listView.setAdapter(adapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void updateStatus(JSONObject json) {
		try {
			JSONObject dataObj = json.getJSONObject("data");
			String _type = dataObj.getString("type");
			String _deviceID = dataObj.getString("deviceID");
			String _ioid = dataObj.getString("ioid");
			JSONArray valueArray = dataObj.optJSONArray("value");
			
			String fullIOID = getFullIOID(index, index2, index3);
			if (fullIOID != null && fullIOID.length() > 0) {
				if (_type.equalsIgnoreCase(type) && _deviceID.equalsIgnoreCase(deviceID)
						&& _ioid.equalsIgnoreCase(fullIOID) && valueArray != null && valueArray.length() >= 1) {
					int value = valueArray.getInt(0);
					valueView.setText(new StringBuilder(String.valueOf(value)).toString());
				}
			}
			
			// Any non-empty "err" array is reported even when the status belongs to a different
			// device or IO.
			if (dataObj.has("err")) {
				JSONArray errArray = dataObj.getJSONArray("err");
				if (errArray.length() > 0) {
					String errStr = errArray.getString(0);
					error(errStr);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void error(String error) {
		// The localized error1 prefix is joined directly to the error text, with no separator
		// added.
		String toast = getResources().getString(R.string.error1);
		displayToast(new StringBuilder(String.valueOf(toast)).append(error).toString());
	}
	
	@Override
	public void updateResponse(JSONObject json) {
		try {
			String flag = json.getString("flag");
			String flag2 = json.getString("flag2");
			JSONObject dataObj = json.getJSONObject("data");
			String id = dataObj.getString("id");
			String fullIOID = getFullIOID(index, index2,
					index3);
			if (fullIOID != null && fullIOID.length() > 0) {
				if (flag.equalsIgnoreCase("io")
						&& flag2.equalsIgnoreCase("write")
						&& id.equalsIgnoreCase(fullIOID)) {
					JSONArray resultObj = dataObj.getJSONArray("result");
					if (resultObj.length() >= 2) {
						JSONArray valueArray = resultObj.getJSONArray(1);
						if (valueArray.length() >= 1) {
							int value = valueArray.getInt(0);
							valueView.setText(new StringBuilder(String
									.valueOf(value)).toString());
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Click handler for the save button. It turns the edit text into a write command.
	 */
	class ItemClickEvent implements View.OnClickListener {
		private void writeValue() {
			String valueStr = valueEdit.getText().toString().trim();
			int value;
			try {
				value = Integer.parseInt(valueStr);
			} catch (NumberFormatException e) {
				// empty or non-numeric input: nothing to write
				return;
			}
			// Negative numbers are dropped here, and nothing is sent until update has stored JSON,
			// because getFullIOID returns null before then.
			if (index >= 0 && index2 >= 0 && index3 >= 0 && value >= 0) {
				try {
					String fullIOID = getFullIOID(index, index2, index3);
					if (fullIOID != null && fullIOID.length() > 0) {
						JSONArray valueArray = new JSONArray();
						// The value is split into a high byte and a low byte; 300 becomes [1, 44].
						// Bits above 16 are lost, so 70000 is sent as [17, 112], which means 4464.
						valueArray.put((value >> 8) & 0xff);
						valueArray.put(value & 0xff);
						JSONObject data = new JSONObject();
						data.put("id", fullIOID);
						data.put("value", valueArray);
						JSONObject json = new JSONObject();
						json.put("flag", "io");
						json.put("flag2", "write");
						json.put("data", data);
						
						// The command goes out as a JSON string of flag "io", flag2 "write" and
						// data {id, value}. It uses the server and port read in onResume.
						mainThread.executeRTUCmd(clientID,deviceID, json.toString(), server, port);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onClick(View v) {
			writeValue();
		}
	}
}

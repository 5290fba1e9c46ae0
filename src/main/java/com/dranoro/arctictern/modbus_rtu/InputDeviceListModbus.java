/*
 * Shows the stored input entries for one device, as a fixed "create" row followed by one row per
 * "modbus_rtu_io" entry from the JSON array that MainThread holds under a key built from the
 * device id, type, server and port. onResume reads these four values from the launching intent,
 * rebuilds the rows with getData and installs a new adapter. Tapping row 0 opens SelectModbusIO
 * with the same values. A long press records the row, and the context menu's delete maps that row
 * through rowIndexes back to an array index, stores the shortened array and refreshes by calling
 * onResume again.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.socket.MainThread;
import com.dranoro.arctictern.vdevice.SelectModbusIO;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputDeviceListModbus extends Activity {
	private static final int CONTEXT_MENU_DELETE = 0;
	private static final int CONTEXT_MENU_CANCEL = 1;

	private MainThread mainThread = null;

	private ListView listView;
	/**
	 * Adapter position of the last long-pressed row, read by onContextItemSelected; position 0 is
	 * the create row.
	 */
	private int itemLongClickSelected = 0;

	/**
	 * Number of fixed rows ahead of the device rows, which list the readable "modbus_rtu_io"
	 * entries in array order.
	 */
	int dummyItemNumber = 1;
	/**
	 * Stored array index of each device row, in row order, as getData last built them.
	 */
	private ArrayList<Integer> rowIndexes = new ArrayList<Integer>();

	private String deviceID = null;
	private String name = null;

	private String type = null;
	private String server = null;
	private int port = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainThread = MainThread.getMainThread();

		setTitle(R.string.item_vdevice_input_device);

		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View view,
					int position, long id) {
				itemLongClickSelected = position;
				// Returning false leaves the long press unconsumed, so the context menu registered
				// below still opens.
				return false;
			}
		});

		// itemLongClick context menu
		View.OnCreateContextMenuListener createMenu = new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.item_vdevice_input_device_context_menu_name);
				menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
			}
		};

		listView.setOnCreateContextMenuListener(createMenu);
	}

	private ArrayList<HashMap<String, Object>> getData() {
		ArrayList<HashMap<String, Object>> retArray = new ArrayList<HashMap<String, Object>>();

		String newIcon = getResources().getString(
				R.string.item_rtu_monitor_input_device_create);
		HashMap<String, Object> map0 = new HashMap<String, Object>();
		map0.put("image", R.drawable.plus_50);
		map0.put("title", newIcon);
		retArray.add(map0);

		// The key must be built the same way as in onContextItemSelected, or delete would edit a
		// different array; for example "dev1|modbus_rtu|host|502".
		String deviceArrayKey = deviceID + "|" + type + "|" + server + "|"
				+ port;
		JSONArray jsonArray = mainThread.getInputDeviceArray(deviceArrayKey);
		// Cleared before each rebuild so that entry k of rowIndexes always matches device row k of
		// the list now shown.
		rowIndexes.clear();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject obj = jsonArray.getJSONObject(i);
					String devType = obj.getString("type");
					// Entries of other types get no row, so row numbers and array indices can
					// differ: the array [io, other, io] gives rows 1 and 2 and rowIndexes [0, 2].
					if (devType.equals("modbus_rtu_io")) {
						// The "d" prefix carries the array index i, not the row number.
						String deviceName = "d" + i + ":"
								+ obj.getString("name") + " "
								+ obj.getString("id");
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("image", R.drawable.filter_50);
						map.put("title", deviceName);
						retArray.add(map);
						rowIndexes.add(i);
					}
				} catch (JSONException e) {
					// A malformed entry is skipped, with no row and no rowIndexes entry, so the
					// mapping stays aligned.
					e.printStackTrace();
				}
			}
		}

		return retArray;
	}

	@Override
	public void onResume() {
		super.onResume();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Re-read on every resume, including the direct onResume call after a delete.
		deviceID = bundle.getString("id");
		name = bundle.getString("name");

		type = bundle.getString("type");
		server = bundle.getString("server");
		port = bundle.getInt("port");

		ArrayList<HashMap<String, Object>> retArray = getData();
		DeviceListAdapter adapter = new DeviceListAdapter(this, retArray);
		listView.setAdapter(adapter);
	}

	private void displayToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// context menu
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemSelected = item.getItemId();

		String deviceArrayKey = deviceID + "|" + type + "|" + server + "|"
				+ port;

		if (itemSelected == CONTEXT_MENU_DELETE) {
			// Position 0 is the create row and can never be deleted.
			if (itemLongClickSelected >= dummyItemNumber) {
				JSONArray jsonArray = mainThread
						.getInputDeviceArray(deviceArrayKey);
				if (jsonArray != null && jsonArray.length() > 0
						&& (itemLongClickSelected - dummyItemNumber) < jsonArray
								.length()) {
					try {
						// Copies every entry except the removed index. For example, with 4 entries
						// and index 1 removed, indices 2 and 3 move down to 1
						// and 2.
						int row = itemLongClickSelected - dummyItemNumber;
						// Converts the list row to the stored array index. With rows [create, d0,
						// d2], a long press on position 2 gives row 1 and removeIndex 2. A row
						// beyond rowIndexes gives -1, and nothing is deleted.
						int removeIndex = row < rowIndexes.size() ? rowIndexes.get(row) : -1;
						if (removeIndex >= 0 && removeIndex < jsonArray.length()) {
						JSONArray newarr = new JSONArray();
						for (int p = 0; p < removeIndex; p++) {
							newarr.put(p, jsonArray.getJSONObject(p));
						}
						for (int q = removeIndex
								+ 1; q < jsonArray.length(); q++) {
							newarr.put(q - 1, jsonArray.getJSONObject(q));
						}
						// The rebuilt array replaces the stored one under the same key.
						mainThread.setInputDeviceArray(deviceArrayKey, newarr);
						// Called directly to rebuild the rows and rowIndexes from the shortened
						// array.
						onResume();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		return super.onContextItemSelected(item);
	}

	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	class ItemListClickEvent implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			Bundle bundle = new Bundle();
			bundle.putString("id", deviceID);
			bundle.putString("name", name);

			// Unlike the other extras, "type" is sent as deviceID|type.
			bundle.putString("type", deviceID + "|" + type);
			bundle.putString("server", server);
			bundle.putInt("port", port);

			// Only the create row reacts; taps on device rows do nothing.
			if (position == 0) {
				// add
				bundle.putString("selectedDeviceID", InputDeviceListModbus.this.deviceID);
				bundle.putString("selectedDeviceName", InputDeviceListModbus.this.name);
				bundle.putString("selectedDeviceType", InputDeviceListModbus.this.type);
				bundle.putString("selectedDeviceServer", InputDeviceListModbus.this.server);
				bundle.putInt("selectedDevicePort", InputDeviceListModbus.this.port);

				Intent intent = new Intent(InputDeviceListModbus.this,
						SelectModbusIO.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
}

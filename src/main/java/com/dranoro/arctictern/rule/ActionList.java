/*
 * Shows a rule's actions: four fixed rows that open editors for output, SMS, delay and Modbus
 * output actions, then one row per stored action. onResume reads the rule's type, server and port
 * from the intent extras. Joined as type|server|port, they form the key under which MainThread
 * holds the action array. getData rebuilds the list from that array on every resume. A long press
 * records the row; Delete in the context menu writes back the array without that action and reruns
 * onResume to redraw.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.socket.MainThread;
import com.dranoro.arctictern.vmonitor.CreateModbusOutputDevice;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionList extends Activity {

	/**
	 * Holds the action arrays. This screen reads them through getActionArray and replaces them
	 * through setActionArray.
	 */
	private MainThread mainThread = null;
	private ListView listView;
	/**
	 * Menu item IDs. onContextItemSelected acts only on CONTEXT_MENU_DELETE.
	 */
	private final static int CONTEXT_MENU_DELETE = 0;
	private final static int CONTEXT_MENU_CANCEL = 1;

	/**
	 * List position of the last long-pressed row, read by Delete. It stays 0, a fixed row, until
	 * the first long press.
	 */
	private int itemLongClickSelected = 0;
	/**
	 * Array index of each action row in order, rebuilt by getData. For example, with [gsmswitch,
	 * unknown type, sms] it becomes [0, 2], so row 5 maps to index 2.
	 */
	private final ArrayList<Integer> actionIndexes = new ArrayList<Integer>();

	/**
	 * Number of fixed rows that getData adds ahead of the actions. A row at position n >= 4 shows
	 * the action that actionIndexes holds at n - 4, so this must match getData and
	 * ItemListClickEvent.
	 */
	final int dummyItemNumber = 4;

	/**
	 * Rule identity, reread on every onResume and passed unchanged to each editor.
	 */
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainThread = MainThread.getMainThread();
		setTitle(R.string.item_rule_action);
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Returning false leaves the press unconsumed, so the context menu opens after the
				// position is recorded.
				itemLongClickSelected = position;
				return false;
			}
		});
		// Every row gets the same two items, fixed rows included. Delete ignores those rows.
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(final ContextMenu menu, final View v,
					final ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.item_action_context_menu_name);
				menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
			}
		});
	}

	/**
	 * The fixed rows' order must match positions 0 to 3 in ItemListClickEvent.
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

		String predefinedOutputDevice = getResources().getString(R.string.item_action_device_output);
		HashMap<String, Object> tempHashMap1 = new HashMap<String, Object>();
		tempHashMap1.put("image", R.drawable.plus_50);
		tempHashMap1.put("title", predefinedOutputDevice);
		listItem.add(tempHashMap1);

		String smsAction = getResources().getString(R.string.item_action_sms);
		HashMap<String, Object> tempHashMap2 = new HashMap<String, Object>();
		tempHashMap2.put("image", R.drawable.plus_50);
		tempHashMap2.put("title", smsAction);
		listItem.add(tempHashMap2);

		String delayAction = getResources().getString(R.string.item_action_delay);
		HashMap<String, Object> tempHashMap3 = new HashMap<String, Object>();
		tempHashMap3.put("image", R.drawable.plus_50);
		tempHashMap3.put("title", delayAction);
		listItem.add(tempHashMap3);

		String modbusOutputDevice = getResources().getString(R.string.item_vdevice_modbus_output_device_create);
		HashMap<String, Object> tempHashMap5 = new HashMap<String, Object>();
		tempHashMap5.put("image", R.drawable.plus_50);
		tempHashMap5.put("title", modbusOutputDevice);
		listItem.add(tempHashMap5);

		// Must be built the same way as in onContextItemSelected and the editors, or a different
		// array is read.
		String key = type + "|" + server + "|" + port;
		JSONArray actionArray = mainThread.getActionArray(key);
		// Cleared before refilling, so the indexes always match the rows built on this pass.
		actionIndexes.clear();
		if (actionArray != null && actionArray.length() > 0) {
			// Actions are numbered from 1 in their titles. Only these four types produce a row,
			// and actionIndexes keeps the action of each row for deletion. A JSONException skips
			// only that action.
			for (int i = 0; i < actionArray.length(); i++) {
				try {
					JSONObject obj = actionArray.getJSONObject(i);
					String t = obj.getString("type");
					if (t.equals("gsmswitch")) {
						String prefix = getResources().getString(R.string.item_device_action) + ": ";
						// For example, action 0 of type gsmswitch named "Pump" with operation "on"
						// reads "1 <prefix>: Pump <option1>". Any other operation gets option2.
						String desc = (i + 1) + " " + prefix + obj.getString("name");
						if (obj.getString("operation").equals("on")) {
							desc += " " + getResources().getString(R.string.item_action_do_option1);
						} else {
							desc += " " + getResources().getString(R.string.item_action_do_option2);
						}
						HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
						tempHashMap4.put("image",
								R.drawable.construction_worker_50);
						tempHashMap4.put("title", desc);
						listItem.add(tempHashMap4);
						actionIndexes.add(i);
					} else if (t.equals("sms")) {
						String prefix = getResources().getString(R.string.item_sms_action) + ": ";
						String desc = (i + 1) + " " + prefix +  obj.getString("number") + " " + obj.getString("text");
						HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
						tempHashMap4.put("image",
								R.drawable.construction_worker_50);
						tempHashMap4.put("title", desc);
						listItem.add(tempHashMap4);
						actionIndexes.add(i);
					} else if (t.equals("delay")) {
						String prefix = getResources().getString(R.string.item_delay_action) + ": ";
						// The seconds value and the unit string are joined with no space between
						// them.
						String desc = (i + 1) + " " + prefix +  obj.getInt("second") + getResources().getString(R.string.item_delay_action_second);
						HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
						tempHashMap4.put("image",
								R.drawable.construction_worker_50);
						tempHashMap4.put("title", desc);
						listItem.add(tempHashMap4);
						actionIndexes.add(i);
					} else if (t.equals("io")) {
						String prefix = getResources().getString(R.string.item_action_modbus) + ": ";
						// The title shows the action's id in parentheses, followed by "=" and its
						// integer value.
						String desc = (i + 1) + " " + prefix + "(" + obj.getString("id") + ")" + "=" + obj.getInt("value");
						HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
						tempHashMap4.put("image",
								R.drawable.construction_worker_50);
						tempHashMap4.put("title", desc);
						listItem.add(tempHashMap4);
						actionIndexes.add(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return listItem;
	}

	/**
	 * Running on every resume rereads the array, so actions added in an editor appear on return.
	 * Extras are read without a null check.
	 */
	public void onResume() {
		super.onResume();

		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		type = bundle.getString("type");
		server = bundle.getString("server");
		port = bundle.getInt("port");

		ArrayList<HashMap<String, Object>> data = this.getData();
		DeviceListAdapter adapter = new DeviceListAdapter(this, data);
		// A new adapter is made each time rather than refreshing the old one.
		listView.setAdapter(adapter);
	}

	/**
	 * Delete removes the action under the long-pressed row by copying the rest into a new array.
	 * For example, when row 6 shows action 2, actions 0 and 1 are kept and those from 3 onward
	 * move down one place. Fixed rows and Cancel change nothing.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		String key = type + "|" + server + "|" + port;
		if (id == CONTEXT_MENU_DELETE) {
			// Rows below the fixed four that have a matching action index pass; fixed rows do
			// nothing.
			if (itemLongClickSelected >= dummyItemNumber && itemLongClickSelected - dummyItemNumber < actionIndexes.size()) {
				JSONArray array = mainThread.getActionArray(key);
				if (array != null && array.length() > 0) {
					int position = actionIndexes.get(itemLongClickSelected - dummyItemNumber);
					// Checked again because the array is fetched anew and may have shrunk since
					// getData ran.
					if (position < array.length()) {
						try {
							JSONArray newArray = new JSONArray();
							// Copies the actions before the deleted one to the same indexes.
							for (int i = 0; i < position; i++) {
								JSONObject value = (JSONObject) array
										.getJSONObject(i);
								newArray.put(i, value);
							}

							for (int i = (position + 1); i < array.length(); i++) {
								JSONObject value = (JSONObject) array
										.getJSONObject(i);
								newArray.put(i - 1, value);
							}
							mainThread.setActionArray(key, newArray);
							// Rebuilds the rows and actionIndexes, because the positions after the
							// deleted action have shifted.
							this.onResume();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// The superclass is called for every item, Cancel included.
		return super.onContextItemSelected(item);
	}

	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	/**
	 * Positions 0 to 3 open the matching editor with the rule identity. Tapping an action row does
	 * nothing.
	 */
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			Bundle bundle = new Bundle();
			bundle.putString("name", name);
			bundle.putString("type", type);
			bundle.putString("server", server);
			bundle.putInt("port", port);
			if (position == 0) {
				Intent intent = new Intent();
				intent.setClass(ActionList.this, DOAction.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (position == 1) {
				Intent intent = new Intent();
				intent.setClass(ActionList.this, SMSMessageAction.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (position == 2) {
				Intent intent = new Intent();
				intent.setClass(ActionList.this, DelayAction.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (position == 3) {
				Intent intent = new Intent();
				intent.setClass(ActionList.this, CreateModbusOutputDevice.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}
}

/*
 * Shows the devices that belong to one group and lets the user open a device's detail screen with
 * a tap, or rename, delete, retune connection settings or change the password of a device through
 * a long-press context menu. onResume reads the group id from the launching intent and asks the
 * shared MainThread for the device list. update then filters that reply to the group and fills the
 * ListView. jsonObj holds the filtered list, indexed by list position plus dummyItemNumber.
 * itemLongClickSelected carries the pressed row from the long-click listener to the menu handler
 * and then to each dialog's save button. Editing connection settings takes two steps: the menu
 * requests device details, and updateDeviceDetail fills and shows the dialog.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GroupDetail extends Activity {
	/**
	 * Menu item ids, offset from Menu.NONE; onContextItemSelected tells the chosen action apart
	 * only by comparing against these values.
	 */
	private static final int CONTEXT_MENU_RENAME = Menu.NONE;
	private static final int CONTEXT_MENU_DELETE = Menu.NONE + 1;
	private static final int CONTEXT_MENU_OPERATION_LOG = Menu.NONE + 2;
	private static final int CONTEXT_MENU_CANCEL = Menu.NONE + 3;
	private static final int CONTEXT_MENU_RENAME_GLOBAL = Menu.NONE + 4;
	private static final int  CONTEXT_MENU_UPDATE_CONNECTION_PARAM = Menu.NONE + 5;

	private static final int CONTEXT_MENU_UPDATE_PASSWORD = Menu.NONE + 6;

	private ListView listView;
	private JSONObject jsonObj = null;
	private MainThread mainThread = null;
	/**
	 * Row position of the last long-pressed item; the context menu handler and every dialog save
	 * button read it to find the device entry in jsonObj.
	 */
	private int itemLongClickSelected = 0;
	String clientID = null;

	Dialog renameDialog;
	View renameView;

	Dialog renameDialogGolbal;
	View renameViewGlobal;
	
	
	Dialog updateConnectionParamDialog;
	View updateConnectionParam;

	Dialog devicePasswordDialog;
	View devicePassword;
	
	
	/**
	 * Added to a list position to get the index in the "device" array; with 0, row 2 maps to
	 * device index 2.
	 */
	final int dummyItemNumber = 0;
	
	private String name = null;
	private String groupID = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The client id is fetched before the connectivity check, so it is set even when the
		// activity returns early below.
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		ConnectionManager connMan = new ConnectionManager();
		boolean online = connMan.isConnected(this);
		// When offline, onCreate returns before the layout, listeners and dialogs are set up and
		// mainThread stays null; onResume checks for that null before requesting data.
		if (!online)
			return;
		mainThread = MainThread.getMainThread();
		// Registers this activity with the shared MainThread object so later requests and replies
		// concern this screen.
		mainThread.setAct_group_detail(this);
		setContentView(R.layout.activity_main);

		listView = (ListView) findViewById(R.id.head);
		listView.setOnItemClickListener(new ItemListClickEvent());

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Records the row only; returning false lets the long press go on to open the
				// context menu built below, whose handler reads this field.
				itemLongClickSelected = arg2;
				return false;
			}
		});

		// longClick guide

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

				menu.setHeaderTitle(R.string.device_menu_title);

				// Items are added in display order, so the order of these calls is the order the
				// user sees.
				menu.add(0, CONTEXT_MENU_RENAME, 0, R.string.menu_rename);

				menu.add(0, CONTEXT_MENU_RENAME_GLOBAL, 0, R.string.menu_rename_global);

				menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
				
				menu.add(0,CONTEXT_MENU_UPDATE_CONNECTION_PARAM,0,R.string.menu_update_connection_param);

				menu.add(0, CONTEXT_MENU_UPDATE_PASSWORD, 0, R.string.menu_update_device_password);

				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
			}
		});
	
		LayoutInflater  factory = LayoutInflater.from(this);

		
		// Each dialog is built once and reused; its inflated view is kept in a field so the save
		// handler and the code that prefills it reach the same EditText widgets.
		renameView = factory.inflate(R.layout.rename, null);
		renameDialog = new AlertDialog.Builder(this).setTitle(R.string.rename_dialog_title).setView(renameView).setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				try {

					// Finds the device from the long-pressed row at save time, not when the dialog
					// opened, so a list reload in between can shift which entry is used.
					String deviceID = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("id");

					EditText txt = (EditText) renameView.findViewById(R.id.deviceName);
					String deviceName = txt.getText().toString().trim();

					JSONObject jsonSetting = new JSONObject();
					jsonSetting.put("id", deviceID);
					jsonSetting.put("name", deviceName);

					// Sends only the id and the trimmed new name; a JSONException from a missing
					// "id" is printed and nothing is sent.
					mainThread.updateDeviceName(clientID, jsonSetting.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();

		renameViewGlobal = factory.inflate(R.layout.rename, null);
		renameDialogGolbal = new AlertDialog.Builder(this).setTitle(R.string.rename_dialog_global_title).setView(renameViewGlobal).setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				try {

					String deviceID = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("id");

					EditText txt = (EditText) renameViewGlobal.findViewById(R.id.deviceName);
					String deviceName = txt.getText().toString().trim();
					
					JSONObject jsonSetting = new JSONObject();
					jsonSetting.put("id", deviceID);
					jsonSetting.put("name", deviceName);
					// The extra "user":"all" field is the only thing that separates this request
					// from the plain rename.
					jsonSetting.put("user", "all");

					mainThread.updateDeviceName(clientID, jsonSetting.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();
		

		updateConnectionParam = factory.inflate(R.layout.updateconnectionparam, null);
		updateConnectionParamDialog = new AlertDialog.Builder(this).setTitle(R.string.menu_update_connection_param).setView(updateConnectionParam).setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				try {

					int clientAliveInterval;
					int clientAliveCountMax;
					int powerOnValue;
					int keepLastValue;
					
					EditText text0 = (EditText) updateConnectionParam.findViewById(R.id.aliveInterval);
					// Integer.parseInt throws NumberFormatException on an empty or non-numeric
					// field; the catch below then drops the whole save without a request.
					clientAliveInterval = Integer.parseInt(text0.getText().toString().trim());

					EditText text1 = (EditText) updateConnectionParam.findViewById(R.id.aliveCountMaxText);
					clientAliveCountMax = Integer.parseInt(text1.getText().toString().trim());
					
					// powerOnValue is always sent as 0, while keepLastValue maps the checkbox to 1
					// or 0.
					powerOnValue = 0;
					CheckBox cb = (CheckBox) updateConnectionParam.findViewById(R.id.keepLastValue);
					
					if (cb.isChecked()) {
						keepLastValue = 1;
					} else {
						keepLastValue = 0;
					}
					
					
					JSONObject jsonSetting = new JSONObject();
					jsonSetting.put("clientAliveInterval", clientAliveInterval);
					jsonSetting.put("clientAliveCountMax", clientAliveCountMax);
					jsonSetting.put("powerOnValue", powerOnValue);
					jsonSetting.put("keepLastValue", keepLastValue);
					
					
					
					// Server address and port come from the device entry itself, so the settings
					// go to the server that hosts that device.
					String deviceID = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("id");
					String ip = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("server");
					int port = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getInt("port");
					
					mainThread.updateDeviceSetting(clientID, deviceID, jsonSetting.toString(), ip, port);
					

//{ "clientAliveInterval":300, "clientAliveCountMax":5, "powerOnValue":0, "keepLastValue":0 }
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();
		

		
		devicePassword = factory.inflate(R.layout.renamedevicepassword, null);
		devicePasswordDialog = new AlertDialog.Builder(this).setTitle(R.string.update_password_title).setView(devicePassword).setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				try {

					EditText txt1 = (EditText) devicePassword.findViewById(R.id.oldpassword);
					String oldpassword = txt1.getText().toString().trim();
					EditText txt2 = (EditText) devicePassword.findViewById(R.id.password);
					String newpassword = txt2.getText().toString().trim();
					EditText txt3 = (EditText) devicePassword.findViewById(R.id.password2);
					String newpassword2 = txt3.getText().toString().trim();
					
					// Each check returns silently without a message, so an empty field or
					// mismatched new passwords close the dialog and send nothing; for example
					// "abc" and "abd" fail the equals test.
					if (oldpassword == null || oldpassword.length() < 1) {
						return;
					}
					
					if (newpassword == null || newpassword.length() < 1) {
						return;
					}
					
					if (newpassword2 == null || newpassword2.length() < 1) {
						return;
					}
					
					if (newpassword.equals(newpassword2)) {
					} else {
						return;
					}
					
					JSONObject jsonSetting = new JSONObject();
					jsonSetting.put("oldpassword", oldpassword);
					jsonSetting.put("newpassword", newpassword);
					
					String deviceID = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("id");
					
					// Unlike the other requests, the password change goes to a fixed host and port
					// rather than the device entry's "server" and "port".
					String ip = "reg1.devicehub.example";
					int port = 5000;
					
					mainThread.updateDevicePassword(clientID, deviceID, jsonSetting.toString(), ip, port);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();
		
		
	}


	public boolean onContextItemSelected(MenuItem item) {

		if (CONTEXT_MENU_RENAME == item.getItemId()) {

			// Every action below needs a list reply in jsonObj; before the first update arrives,
			// jsonObj is null and the menu choice does nothing.
			if (itemLongClickSelected >= 0 && this.jsonObj != null) {
				try {
					String deviceName = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("name");
					EditText txt = (EditText) renameView.findViewById(R.id.deviceName);
					txt.setText(deviceName.toCharArray(), 0, deviceName.length());
					renameDialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (CONTEXT_MENU_RENAME_GLOBAL == item.getItemId()) {
			if (itemLongClickSelected >= 0 && this.jsonObj != null) {
				try {
					// Entries flagged "group" (case-insensitive) are skipped, so group-wide
					// rename, connection settings and password change apply only to real devices.
					if(((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("flag").equalsIgnoreCase("group")) {
					} else {
						String deviceName = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("name");
						EditText txt = (EditText) renameViewGlobal.findViewById(R.id.deviceName);
						txt.setText(deviceName.toCharArray(), 0, deviceName.length());
						renameDialogGolbal.show();
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (CONTEXT_MENU_DELETE == item.getItemId()) {

			if (itemLongClickSelected >= 0 && this.jsonObj != null) {
				try {
					// Delete sends the request at once, with no confirmation dialog; the list on
					// screen changes only when a new reply reaches update.
					String deviceID = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("id");
					removeItem(deviceID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (CONTEXT_MENU_OPERATION_LOG == item.getItemId()) {

			if (itemLongClickSelected >= 0 && this.jsonObj != null) {
				// The detail screen gets the same keys a tap sends (id, name, server, port), minus
				// "type".
				Bundle bundle = new Bundle();
				try {
					bundle.putString("id", ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("id"));
					bundle.putString("name", ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("name"));
					bundle.putString("server", ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("server"));
					bundle.putInt("port", ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getInt("port"));

					Intent intent = new Intent(this, OperationLog.class);
					intent.putExtras(bundle);
					this.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (CONTEXT_MENU_CANCEL == item.getItemId()) {

		}else if (CONTEXT_MENU_UPDATE_CONNECTION_PARAM == item.getItemId()) {
			if (itemLongClickSelected >= 0 && this.jsonObj != null) {
				try {
					
					if(((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("flag").equalsIgnoreCase("group")) {
					} else {

						String deviceID = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("id");
						String ip = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("server");
						int port = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getInt("port");
						
						// The popup flag must be set before the detail request; updateDeviceDetail
						// ignores any reply while the flag is false.
						mainThread.setGpopup(true);
						mainThread.deviceDetail(clientID, deviceID, ip, port);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (CONTEXT_MENU_UPDATE_PASSWORD == item.getItemId()) {
			
			if (itemLongClickSelected >= 0 && this.jsonObj != null) {
				try {
					
					if(((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("flag").equalsIgnoreCase("group")) {
					} else {

						{
							
							// The three password fields are cleared each time, so text typed
							// earlier does not carry over into a new change.
							EditText txt1 = (EditText) devicePassword.findViewById(R.id.oldpassword);
							String s1 = "";
							txt1.setText(s1.toCharArray(), 0, s1.length());

							EditText txt2 = (EditText) devicePassword.findViewById(R.id.password);
							String s2 = "";
							txt2.setText(s2.toCharArray(), 0, s2.length());

							EditText txt3 = (EditText) devicePassword.findViewById(R.id.password2);
							String s3 = "";
							txt3.setText(s3.toCharArray(), 0, s3.length());
	
							devicePasswordDialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		// The superclass result is returned for every item, including those handled above.
		return super.onContextItemSelected(item);
	}

	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		final Bundle bundle = this.getIntent().getExtras();
		// The launching intent must carry "name" and "id"; groupID is the key that getGroupItem
		// filters by on each list reply.
		name = bundle.getString("name");
		groupID = bundle.getString("id");
		this.setTitle(name);
		// The list is requested on every resume, so returning from a detail screen reloads it.
		if (mainThread != null)
			mainThread.listDevice(clientID);
	}

	public void reload() {
		mainThread.listDevice(clientID);
	}
	
	public void removeItem(String deviceID) {
		// Only sends the request; the row stays until a fresh list arrives through update.
		mainThread.deleteDevice(clientID,  deviceID);
	}
	
    public  JSONObject getGroupItem(JSONObject dep, String groupID) {
    	// Reparsing dep's text gives a separate object tree, so replacing its "device" array below
    	// leaves the caller's dep unchanged.
    	JSONTokener jsonParser = new JSONTokener(dep.toString());
    	try {
    		JSONObject dev = (JSONObject) jsonParser.nextValue();
    		if(dev==null)
    			return null;
    		JSONArray newDeviceArray = new JSONArray();
    		JSONArray deviceArray = dev.getJSONArray("device");
			for (int i = 0; i < deviceArray.length(); i++) {
    			// Group match is case-insensitive: with groupID "b" and entries whose groups are
    			// "A", "b" and "B", the last two are kept, in their original order.
    			if(groupID.equalsIgnoreCase(deviceArray.getJSONObject(i).getString("group"))) {
    				newDeviceArray.put(newDeviceArray.length(), deviceArray.getJSONObject(i));
    			}
    		}
    		
    		// The copy keeps every other top-level field of the reply and swaps only the device
    		// array.
    		dev.put("device", newDeviceArray);
    		return dev;
    	} catch (JSONException e) {
    		// An entry without a "group" string, or a reply without "device", ends here and the
    		// method returns null.
    		e.printStackTrace();
    	}
        return null;
    }	

	public void update(JSONObject dep) {
		// On a null result the old adapter stays on screen, but jsonObj is null, so menu actions
		// and taps do nothing until the next reply.
		this.jsonObj = getGroupItem(dep, this.groupID);
		if(this.jsonObj != null) {
			// A new adapter is built on each reply, so the list always reflects the latest
			// filtered array.
			ArrayList<HashMap<String, Object>> listItem2 = getData(this.jsonObj);
			DeviceListAdapter listItemAdapter = new DeviceListAdapter(this, listItem2);
			this.listView.setAdapter(listItemAdapter);
		}
		
	}
	
	public void updateDeviceDetail(JSONObject json) {
		//control popup is selected
		if(mainThread.getGpopup() == false) 
			return;
		
		// itemLongClickSelected is never negative in the shown code, so this guard and the ones in
		// the menu handler only stop a negative index.
		if(itemLongClickSelected < 0) {
			return;
		}
		
		try {
			int clientAliveInterval = json.getInt("clientAliveInterval");
			int clientAliveCountMax = json.getInt("clientAliveCountMax");
			
			// keepLastValue arrives under the key "n4" but is sent back under "keepLastValue" by
			// the save button; only the value 1 checks the box.
			int keepLastValue = json.getInt("n4");
			
			
			EditText text0 = (EditText) updateConnectionParam.findViewById(R.id.aliveInterval);
			String s0 = String.valueOf(clientAliveInterval);
			text0.setText(s0.toCharArray(), 0, s0.length());

			EditText text1 = (EditText) updateConnectionParam.findViewById(R.id.aliveCountMaxText);
			s0 = String.valueOf(clientAliveCountMax);
			text1.setText(s0.toCharArray(), 0, s0.length());
			
			
			
			CheckBox cb = (CheckBox) updateConnectionParam.findViewById(R.id.keepLastValue);
			if (1 == keepLastValue) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			
			// Uses the row saved by the long press to put the device name on a second title line,
			// for example the resource title, a line break, then the name.
			String deviceName = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("name");

			String title = this.getResources().getString(R.string.menu_update_connection_param) + "\n" + deviceName;
			
			
			updateConnectionParamDialog.setTitle(title);
			updateConnectionParamDialog.show();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	public void error(String s) {
		String s0 = this.getResources().getString(R.string.error1);
		// The resource text is put in front of the message from the caller, and the result is
		// shown briefly as a toast.
		s = s0 + s;
		this.displayToast(s);
	}
	
    private ArrayList<HashMap<String, Object>> getData(JSONObject dep) {
    	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

    	try {

    		// Null and missing-array cases return an empty list, which leaves the ListView empty.
    		if(dep==null)
    			return listItem;
    		JSONArray deviceArray = dep.getJSONArray("device");
    		if(deviceArray==null)
    			return listItem;


    		for (int i = 0; i < deviceArray.length(); i++) {
    			JSONObject item = (JSONObject) deviceArray.get(i);
    			if(item==null)
    				continue;
    			
    			String name = item.getString("name");
    			if(name==null)
    				continue;
    			HashMap<String, Object> tempHashMap5 = new HashMap<String, Object>();
    			
    			String type = item.getString("flag");
    			// Flags are compared case-insensitively; the four analog input variants share one
    			// icon, and any unknown flag gets the fallback icon.
    			if (type.equalsIgnoreCase("gsmswitch")) {
    				tempHashMap5.put("image", R.drawable.relay_32);
    			}  else if (type.equalsIgnoreCase("gsmdi")) {
    				tempHashMap5.put("image", R.drawable.multiple_inputs_32);
    			}  else if (type.equalsIgnoreCase("gsmevent")) {
    				tempHashMap5.put("image", R.drawable.button_32);
    			} else if (type.equalsIgnoreCase("gsmai-4ma-20ma-12bit")) {
    				tempHashMap5.put("image", R.drawable.infrared_beam_sensor_32);
    			} else if (type.equalsIgnoreCase("gsmai-0ma-20ma-12bit")) {
    				tempHashMap5.put("image", R.drawable.infrared_beam_sensor_32);
    			} else if (type.equalsIgnoreCase("gsmai-0v-5v-12bit")) {
    				tempHashMap5.put("image", R.drawable.infrared_beam_sensor_32);
    			} else if (type.equalsIgnoreCase("gsmai-0v-10v-12bit")) {
    				tempHashMap5.put("image", R.drawable.infrared_beam_sensor_32);
    			} else if (type.equalsIgnoreCase("group")) {
    				tempHashMap5.put("image", R.drawable.opened_folder_32);
    			} else {
    				tempHashMap5.put("image", R.drawable.tabbar_smartplug_sel);
    			}
    			
    			// Each row map holds "image" and "title", which DeviceListAdapter receives as its
    			// row data.
    			tempHashMap5.put("title", name);
    			listItem.add(tempHashMap5);
    		}
    		return listItem;

    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return listItem;
    }
	
	private void displayToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// A plain tap resets the long-press row to 0 and clears the popup flag, so a
			// device-detail reply arriving later does not open the settings dialog.
			itemLongClickSelected = 0;
			mainThread.setGpopup(false);
			if (jsonObj == null)
				return;
			Bundle bundle = new Bundle();
			try {
				// Here the tapped position arg2 is used directly, not itemLongClickSelected.
				String type = ((JSONObject) jsonObj.getJSONArray("device").get(arg2 + dummyItemNumber)).getString("flag");
				bundle.putString("id", ((JSONObject) jsonObj.getJSONArray("device").get(arg2 + dummyItemNumber)).getString("id"));
				bundle.putString("name", ((JSONObject) jsonObj.getJSONArray("device").get(arg2 + dummyItemNumber)).getString("name"));
				bundle.putString("server", ((JSONObject) jsonObj.getJSONArray("device").get(arg2 + dummyItemNumber)).getString("server"));
				bundle.putInt("port", ((JSONObject) jsonObj.getJSONArray("device").get(arg2 + dummyItemNumber)).getInt("port"));
				bundle.putString("type", type);
				// Routing depends only on "flag": the switch, input and event types each open
				// their own screen, all four analog variants open AIDeviceDetail, and "group" or
				// any other flag opens Unsupported.
				if (type.equalsIgnoreCase("gsmswitch")) { // DO device
					Intent intent = new Intent(GroupDetail.this, DODeviceDetail.class);
					intent.putExtras(bundle);
					GroupDetail.this.startActivity(intent);
				} else if (type.equalsIgnoreCase("gsmdi")) { // DI device
					Intent intent = new Intent(GroupDetail.this, DIDeviceDetail.class);
					intent.putExtras(bundle);
					GroupDetail.this.startActivity(intent);
				}  else if (type.equalsIgnoreCase("gsmevent")) {
					Intent intent = new Intent(GroupDetail.this, EventDeviceDetail.class);
					intent.putExtras(bundle);
					GroupDetail.this.startActivity(intent);
				} else if (type.equalsIgnoreCase("gsmai-4ma-20ma-12bit")) {
					Intent intent = new Intent(GroupDetail.this, AIDeviceDetail.class);
					intent.putExtras(bundle);
					GroupDetail.this.startActivity(intent);
				} else if (type.equalsIgnoreCase("gsmai-0ma-20ma-12bit")) {
					Intent intent = new Intent(GroupDetail.this, AIDeviceDetail.class);
					intent.putExtras(bundle);
					GroupDetail.this.startActivity(intent);
					
				} else if (type.equalsIgnoreCase("gsmai-0v-5v-12bit")) {
					Intent intent = new Intent(GroupDetail.this, AIDeviceDetail.class);
					intent.putExtras(bundle);
					GroupDetail.this.startActivity(intent);
				} else if (type.equalsIgnoreCase("gsmai-0v-10v-12bit")) {
					Intent intent = new Intent(GroupDetail.this, AIDeviceDetail.class);
					intent.putExtras(bundle);
					GroupDetail.this.startActivity(intent);
				} else if (type.equalsIgnoreCase("group")) {
					{
						Intent intent = new Intent(GroupDetail.this, Unsupported.class);
						intent.putExtras(bundle);
						GroupDetail.this.startActivity(intent);
					}
				} else {
					{
						Intent intent = new Intent(GroupDetail.this, Unsupported.class);
						intent.putExtras(bundle);
						GroupDetail.this.startActivity(intent);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Shows the signed-in client's devices as a list, opens a detail screen for the tapped device, and
 * offers rename, delete, connection-setting and password actions through a long-press context
 * menu. onCreate and onResume request the device list from the shared MainThread, and update turns
 * a reply into list rows after dropping devices that belong to a group. List positions map to the
 * cached device array with an offset of two, because two fixed rows come first. Four dialogs are
 * built once in onCreate and reused; the menu handlers fill them from the cached entry before
 * showing them. The long-press position stays in a field so that dialog buttons and later replies
 * know which device they concern.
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
import com.dranoro.arctictern.vmonitor.VAIDIMonitorDetail;
import com.dranoro.arctictern.vscadamonitor.VSMonitorDetail;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Rows follow the filtered device array in order, after the two fixed rows, so row p is device p -
 * dummyItemNumber. For example, row 3 is device 1.
 */
public class DeviceList extends Activity {
	// the first list rows are "add device" and "about", device rows follow
	final int dummyItemNumber = 2;
	
	/**
	 * Item ids for the context menu; onContextItemSelected switches on these values.
	 */
	private static final int CONTEXT_MENU_RENAME = 0;
	private static final int CONTEXT_MENU_DELETE = 1;
	private static final int CONTEXT_MENU_OPERATION_LOG = 2;
    private static final int CONTEXT_MENU_CANCEL = 3;
    private static final int CONTEXT_MENU_RENAME_GLOBAL = 4;
    private static final int CONTEXT_MENU_UPDATE_CONNECTION_PARAM = 5;
    private static final int CONTEXT_MENU_UPDATE_PASSWORD = 6;
    
	/**
	 * Stays null when onCreate finds no connection, because no layout is set then.
	 */
	private ListView listView;

	/**
	 * The last device reply after group filtering by getGroupItem. It holds a "device" array whose
	 * entries carry id, name, flag, server and port. It is null until the first successful update,
	 * and again after a failed one.
	 */
	private JSONObject jsonObj = null;
	
	/**
	 * The shared socket worker that every request goes through. Assigned only when onCreate finds
	 * a connection.
	 */
	private MainThread mainThread = null;
	
	/**
	 * List position of the last long-pressed row. The context menu and the dialog buttons read it
	 * later to find their device, and a normal tap resets it to 0 so that updateDeviceDetail
	 * ignores late replies.
	 */
	private int itemLongClickSelected = 0;
	
	/**
	 * Each rename view is inflated once and reused, so the EditText holds the name that the menu
	 * handler wrote before showing the dialog.
	 */
	View renameView, renameViewGlobal;
	
	Dialog renameDialog, renameDialogGolbal;
	
	/**
	 * Identifier of this installation, sent as the first argument of every MainThread request.
	 */
	String clientID = null;
	
	/**
	 * Builds the list, the menus and all four dialogs only when a connection exists. Otherwise the
	 * activity stays without content, and onResume shows the no-connection dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// UUIDManager supplies the client id before any request is made.
		final UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        clientID = deviceIDManager.getUUID(this);

		setTitle(R.string.title_device_list);

		final ConnectionManager conMngr = new ConnectionManager();
		boolean isConnected = conMngr.isConnected(this);
		if (isConnected) {
			// Registers this activity with the shared MainThread, which makes this instance the
			// current device-list screen there.
			mainThread = MainThread.getMainThread();
			mainThread.setAct_device_list(DeviceList.this);
			
			setContentView(R.layout.activity_main);
			
			listView = (ListView)findViewById(R.id.head);
			listView.setOnItemClickListener(new ItemListClickEvent());
			
			// Records the pressed position before the context menu appears. Returning false leaves
			// the long click unconsumed, so the ListView goes on to open the context menu built
			// below.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
					itemLongClickSelected = position;
					return false;
				}
			});
			
			// Builds the menu for every long press, including the two fixed rows; the handlers
			// ignore positions below dummyItemNumber. Operation log is not among the added items.
			listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View view,
						ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle(R.string.device_menu_title);
					menu.add(0, CONTEXT_MENU_RENAME, 0, R.string.menu_rename);
					menu.add(0, CONTEXT_MENU_RENAME_GLOBAL, 0, R.string.menu_rename_global);
					menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
					menu.add(0, CONTEXT_MENU_UPDATE_CONNECTION_PARAM, 0, R.string.menu_update_connection_param);
					menu.add(0, CONTEXT_MENU_UPDATE_PASSWORD, 0, R.string.menu_update_device_password);
					menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
				}
			});

			// Dialogs are created with the list. Their views are inflated without a parent because
			// AlertDialog attaches them.
			LayoutInflater factory = LayoutInflater.from(DeviceList.this);
			renameView = factory.inflate(R.layout.rename, null);
			renameDialog = new AlertDialog.Builder(DeviceList.this).setTitle(R.string.rename_dialog_title).setView(renameView)
				.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// Maps the long-pressed row back to its device entry; row 2 is device
							// 0. A JSONException here, or in the puts, is only printed and nothing
							// is sent.
							String deviceID = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("id");
							EditText deviceName = (EditText)renameView.findViewById(R.id.deviceName);
							
							// The name is trimmed and may be empty; it is sent without a length
							// check.
							String name = deviceName.getText().toString().trim();
							
							JSONObject json = new JSONObject();
							json.put("id", deviceID);
							json.put("name", name);
							
							// Request body: {"id": deviceID, "name": name}.
							mainThread.updateDeviceName(clientID, json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			    })
			    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
			    })
			    .create();
			
			renameViewGlobal = factory.inflate(R.layout.rename, null);
			// Same layout and flow as the rename dialog. Its body adds "user":"all", which the
			// menu offers as a separate global rename.
			renameDialogGolbal = new AlertDialog.Builder(DeviceList.this).setTitle(R.string.rename_dialog_global_title).setView(renameViewGlobal)
				.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							String deviceID = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("id");
							
							EditText deviceName = (EditText)renameViewGlobal.findViewById(R.id.deviceName);
							
							String name = deviceName.getText().toString().trim();
							
							JSONObject json = new JSONObject();
							json.put("id", deviceID);
							json.put("name", name);
							// This key is what separates the request from a plain rename; both go
							// through updateDeviceName.
							json.put("user", "all");
							
							mainThread.updateDeviceName(clientID, json.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			    })
			    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
			    })
			    .create();
			
			
			// Filled and shown by updateDeviceDetail once the device settings arrive, not straight
			// from the menu.
			updateConnectionParam = factory.inflate(R.layout.updateconnectionparam, null);
			updateConnectionParamDialog = new AlertDialog.Builder(DeviceList.this).setTitle(R.string.menu_update_connection_param).setView(updateConnectionParam)
				.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							EditText aliveInterval = (EditText)updateConnectionParam.findViewById(R.id.aliveInterval);
							// Integer.parseInt throws on empty or non-numeric text. The catch
							// below then drops the save, and nothing is sent.
							final int aliveInterval_int = Integer.parseInt(aliveInterval.getText().toString().trim());
							
							EditText aliveCountMaxText = (EditText)updateConnectionParam.findViewById(R.id.aliveCountMaxText);
							final int aliveCountMaxText_int = Integer.parseInt(aliveCountMaxText.getText().toString().trim());
							
							CheckBox keepLastValue = (CheckBox)updateConnectionParam.findViewById(R.id.keepLastValue);
							// The checkbox becomes 1 or 0, matching the 1 that updateDeviceDetail
							// treats as checked.
							final int keepLastValue_int = keepLastValue.isChecked() ? 1 : 0;
							
							EditText diDelayText = (EditText)updateConnectionParam.findViewById(R.id.diDelayText);
							final int diDelayText_int = Integer.parseInt(diDelayText.getText().toString().trim());
							
							JSONObject josn = new JSONObject();
							josn.put("clientAliveInterval", aliveInterval_int);
							josn.put("clientAliveCountMax", aliveCountMaxText_int);
							// Always 0; the dialog has no field for it.
							josn.put("powerOnValue", 0);
							josn.put("keepLastValue", keepLastValue_int);
							josn.put("diDelay", diDelayText_int);
							
							// Server and port come from the same device entry, so the update goes
							// to where that device is listed.
							String deviceID = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("id");
							String server = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("server");
							int port = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getInt("port");
							
							mainThread.updateDeviceSetting(clientID, deviceID, josn.toString(), server, port);
							
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
			    })
			    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
			    })
			    .create();

			
			// Password change dialog. The menu handler clears its three fields each time before
			// showing it.
			devicePassword = factory.inflate(R.layout.renamedevicepassword, null);
			devicePasswordDialog = new AlertDialog.Builder(DeviceList.this).setTitle(R.string.update_password_title).setView(devicePassword)
				.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							EditText oldpassword = (EditText)devicePassword.findViewById(R.id.oldpassword);
							String oldpassword_str = oldpassword.getText().toString().trim();
							
							EditText password = (EditText)devicePassword.findViewById(R.id.password);
							String password_str = password.getText().toString().trim();
							
							EditText password2 = (EditText)devicePassword.findViewById(R.id.password2);
							String password2_str = password2.getText().toString().trim();
							
							// All three fields must be non-empty after trimming, and the new
							// password must equal the confirmation. Otherwise the click returns
							// and the dialog closes with nothing sent and no message.
							if ((oldpassword_str == null) || (oldpassword_str.length() <= 0) ||
								(password_str == null) || (password_str.length() <= 0) ||
								(password2_str == null) || (password2_str.length() <= 0) ||
								(!password_str.equals(password2_str))) {
								return;
							}

							JSONObject josn = new JSONObject();
							josn.put("oldpassword", oldpassword_str);
							josn.put("newpassword", password_str);

							String deviceID = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("id");
							// Unlike the connection settings, the server and port here are fixed
							// values and are not taken from the device entry.
							String server = "reg1.vendor.example";
							int port = 5000;
							
							mainThread.updateDevicePassword(clientID, deviceID, josn.toString(), server, port);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			    })
			    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
			    })
			    .create();
		}
	}
	
	/**
	 * Assigned in onCreate along with the other dialogs. Declared here and read by
	 * updateDeviceDetail and the dialog's save handler.
	 */
	View updateConnectionParam;
	
	Dialog updateConnectionParamDialog;

	View devicePassword;
	
	Dialog devicePasswordDialog;
	
	/**
	 * Every branch checks itemLongClickSelected >= dummyItemNumber and a non-null jsonObj, so long
	 * presses on the fixed rows, or before the first list arrives, do nothing. A JSONException is
	 * printed and the action is skipped.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		 switch(item.getItemId()) {
			 case CONTEXT_MENU_RENAME: {
				 if (itemLongClickSelected >= dummyItemNumber && jsonObj != null) {
					 try {
						 String deviceName = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("name");
						 
						 EditText deviceName_edit = (EditText)renameView.findViewById(R.id.deviceName);
						 // Prefills the shared EditText with the current name, because the view is
						 // reused between opens.
						 deviceName_edit.setText(deviceName.toCharArray(), 0, deviceName.length());
						 renameDialog.show();
					 } catch (JSONException e) {
							e.printStackTrace();
					 }
				 }
	        } break;
	        case CONTEXT_MENU_RENAME_GLOBAL: {
	        	if (itemLongClickSelected >= dummyItemNumber && jsonObj != null) {
					try {
						String flag = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("flag");
						
						// Global rename, connection settings and password change all skip entries
						// whose flag is "group", compared case-insensitively. This break leaves
						// the switch. Plain rename and delete still work on groups.
						if (flag.equalsIgnoreCase("group")) {
							break;
						} else {
							String deviceName = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("name");
							 
							EditText deviceName_edit = (EditText)renameViewGlobal.findViewById(R.id.deviceName);
							deviceName_edit.setText(deviceName.toCharArray(), 0, deviceName.length());
							renameDialogGolbal.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	        } break;
	        case CONTEXT_MENU_DELETE: {
	        	if (itemLongClickSelected >= dummyItemNumber && jsonObj != null) {
	        		try {
						String deviceID = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("id");
						// Sends the delete request only. The list stays unchanged until a new
						// reply reaches update.
						removeItem(deviceID);
	        		} catch (JSONException e) {
						e.printStackTrace();
					}
	        	}
	        } break;
	        // Opens OperationLog with the same four extras that a device detail screen gets.
	        case CONTEXT_MENU_OPERATION_LOG: {
	        	if (itemLongClickSelected >= dummyItemNumber && jsonObj != null) {
	        		Bundle bundle = new Bundle();
			    	try {
						bundle.putString("id", ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("id"));
						bundle.putString("name", ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("name"));
			    		bundle.putString("server", ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("server"));
			    		bundle.putInt("port", ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getInt("port"));
			    		
			    		Intent intent = new Intent(DeviceList.this, OperationLog.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
		    	}
	        } break;
	        case CONTEXT_MENU_CANCEL: {
	        } break;
	        case CONTEXT_MENU_UPDATE_CONNECTION_PARAM: {
	        	if (itemLongClickSelected >= dummyItemNumber && jsonObj != null) {
	        		try {
	        			String flag = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("flag");
						
						if (flag.equalsIgnoreCase("group")) {
							break;
						} else {
							final String deviceID = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("id");
							final String server = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("server");
							final int port = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getInt("port");
							
							// Sets the popup flag before asking for the device settings.
							// updateDeviceDetail opens the dialog only while this flag is true,
							// and a normal tap clears it.
							mainThread.setPopup(true);
							
							mainThread.deviceDetail(clientID, deviceID, server, port);
						}
	        		} catch (JSONException e) {
						e.printStackTrace();
					}
		    	}
	        } break;
	        case CONTEXT_MENU_UPDATE_PASSWORD: {
	        	if (itemLongClickSelected >= dummyItemNumber && jsonObj != null) {
					try {
						String flag = ((JSONObject)jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("flag");
						
						if (flag.equalsIgnoreCase("group")) {
							break;
						} else {
							// Clears the old entries so that earlier input never shows up in the
							// next password change.
							EditText oldpassword = (EditText)devicePassword.findViewById(R.id.oldpassword);
							oldpassword.setText("".toCharArray(), 0, "".length());
							
							EditText password = (EditText)devicePassword.findViewById(R.id.password);
							password.setText("".toCharArray(), 0, "".length());
							
							EditText password2 = (EditText)devicePassword.findViewById(R.id.password2);
							password2.setText("".toCharArray(), 0, "".length());

							devicePasswordDialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
	        	}
	        } break;
		 }
		 // The base result is returned even for handled items.
		 return super.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Checks the connection again on every resume. Without one, a blocking dialog finishes the
	 * activity. With one, the list is requested again, so changes made in other screens show after
	 * returning.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		ConnectionManager conMngr = new ConnectionManager();
		boolean isConnected = conMngr.isConnected(this);
		
		if (!isConnected) { // network connection problem
			new AlertDialog.Builder(this).setTitle(R.string.title_no_connection).setMessage(R.string.desc_no_connection)
				.setPositiveButton(R.string.action_no_connection, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}

				}).show();
		} else if (mainThread != null) {
			mainThread.listDevice(clientID);
		}
	}
	
	/**
	 * Requests a new list; unlike onResume it assumes mainThread is set.
	 */
	public void reload() {
		mainThread.listDevice(clientID);
	}
	
	/**
	 * Asks the server to delete the device by id.
	 */
	public void removeItem(String id) {
		mainThread.deleteDevice(clientID, id);
	}
	
	/**
	 * Returns a copy of the reply whose "device" array holds only entries with an empty "group"
	 * string. For example, devices A(group "") and B(group "g1") leave only A. The second
	 * parameter is not read. Returns null when parsing fails or an entry has no "group" key.
	 */
	public JSONObject getGroupItem(JSONObject jsonObj, String group) {
		// Serializing and parsing again gives an independent copy, so the caller's object keeps
		// all of its devices.
		JSONTokener jsonParser = new JSONTokener(jsonObj.toString());
		JSONObject obj;
		try {
			obj = (JSONObject)jsonParser.nextValue();
			if (obj != null) {
				// keep only devices that are not inside a group
				JSONArray newDeviceArray = new JSONArray();
				JSONArray deviceArray = obj.getJSONArray("device");
				for (int i = 0; i < deviceArray.length(); i++) {
					if (deviceArray.getJSONObject(i).getString("group").length() == 0) {
							// Appends at the current length, which keeps the original order of the
							// kept entries.
							newDeviceArray.put(newDeviceArray.length(), deviceArray.getJSONObject(i));
					}
				}
				obj.put("device", newDeviceArray);
				return obj;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Replaces the cached list and rebuilds the adapter from it, so row positions and jsonObj
	 * indexes always describe the same data.
	 */
	public void update(JSONObject jsonObj) {
		this.jsonObj = getGroupItem(jsonObj, "");
		// On a null result the old adapter stays on screen while jsonObj is null. Context-menu
		// actions and device taps then do nothing until the next successful update.
		if (this.jsonObj != null) {
			ArrayList<HashMap<String, Object>> data = getData(this.jsonObj);
			DeviceListAdapter adapter = new DeviceListAdapter(DeviceList.this, data);
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Fills the connection-settings dialog from a settings reply and shows it. This happens only
	 * when the popup flag is set and the last long press was on a device row. A missing key aborts
	 * the whole step with only a printed trace.
	 */
	public void updateDeviceDetail(JSONObject jsonObj) {
		if (mainThread.getPopup()) {
			if (itemLongClickSelected >= dummyItemNumber) {
		        try {
		        	int aliveInterval = jsonObj.getInt("clientAliveInterval");
		        	int aliveCountMax = jsonObj.getInt("clientAliveCountMax");
		        	// Keys "n4" and "n9" feed the keep-last-value checkbox and the DI delay field.
		        	// The save handler sends them back as keepLastValue and diDelay.
		        	int keepLastVal = jsonObj.getInt("n4");
		        	int diDelay = jsonObj.getInt("n9");
		        	
					EditText aliveInterval_edit = (EditText)updateConnectionParam.findViewById(R.id.aliveInterval);
					aliveInterval_edit.setText(String.valueOf(aliveInterval).toCharArray(), 0, String.valueOf(aliveInterval).length());

					EditText aliveCountMaxText = (EditText)updateConnectionParam.findViewById(R.id.aliveCountMaxText);
					aliveCountMaxText.setText(String.valueOf(aliveCountMax).toCharArray(), 0, String.valueOf(aliveCountMax).length());
					
					CheckBox keepLastValue = (CheckBox)updateConnectionParam.findViewById(R.id.keepLastValue);
					// Only the value 1 checks the box; any other number unchecks it.
					if (1 == keepLastVal) {
						keepLastValue.setChecked(true);
					} else {
						keepLastValue.setChecked(false);
					}
					
					EditText diDelayText = (EditText)updateConnectionParam.findViewById(R.id.diDelayText);
					diDelayText.setText(String.valueOf(diDelay).toCharArray(), 0, String.valueOf(diDelay).length());
					
					// The title takes the name from the cached list at the long-press position,
					// not from the reply. It therefore assumes the list has not changed since the
					// menu was used.
					String deviceName = ((JSONObject)this.jsonObj.getJSONArray("device").get(itemLongClickSelected - dummyItemNumber)).getString("name");
					
			    	String title = getResources().getString(R.string.menu_update_connection_param);
					title += "\n";
					title += deviceName;
					updateConnectionParamDialog.setTitle(title);
					updateConnectionParamDialog.show();
					
		        } catch (JSONException e) {
		 			e.printStackTrace();
		        }
	        }
		}
	}
	
	/**
	 * Shows a toast with the localized error prefix followed by the given message.
	 */
	public void error(String msg) {
		String errMsg = getResources().getString(R.string.error1);
		displayToast(errMsg + msg);
	}
	
	/**
	 * Builds the adapter rows: the two fixed rows first, then one row per device with "image" and
	 * "title". A null object gives only the two fixed rows.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject jsonObj) {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> tempHashMap = null;
		String itemTxt = "";
		
		itemTxt = getResources().getString(R.string.item_discover_deivce);
		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("image", R.drawable.plus_50);
		tempHashMap.put("title", itemTxt);
		arrayList.add(tempHashMap);
		
		itemTxt = getResources().getString(R.string.item_about);
		tempHashMap = new HashMap<String, Object>();
		tempHashMap.put("image", R.drawable.home_50);
		tempHashMap.put("title", itemTxt);
		arrayList.add(tempHashMap);
		
        try {
        	if (jsonObj != null) {

				JSONArray deviceArray = jsonObj.getJSONArray("device");
				if (deviceArray != null) {
					for (int i = 0; i < deviceArray.length(); i++) {
						JSONObject device_obj = (JSONObject)deviceArray.get(i);
						if (device_obj != null) {
							String deviceName = "";
							// getString throws when "name" or "flag" is missing. The catch then
							// returns the rows built so far, so later devices are left out of the
							// list.
							deviceName = device_obj.getString("name");
							
							if (deviceName != null) {
								tempHashMap = new HashMap<String, Object>();
								
								String flag = device_obj.getString("flag");
								
								// Picks the icon by flag, ignoring case. Several flags share an
								// icon, and any unknown flag gets the last default icon.
								if (flag.equalsIgnoreCase("gsmswitch")) {
									tempHashMap.put("image", R.drawable.relay_32);
								} else if (flag.equalsIgnoreCase("gsmdi")) {
									tempHashMap.put("image", R.drawable.multiple_inputs_32);
								} else if (flag.equalsIgnoreCase("gsmevent")) {
									tempHashMap.put("image", R.drawable.button_32);
								} else if (flag.equalsIgnoreCase("gsmai-4ma-20ma-12bit") || flag.equalsIgnoreCase("gsmai-0ma-20ma-12bit") ||
										flag.equalsIgnoreCase("gsmai-0v-5v-12bit") || flag.equalsIgnoreCase("gsmai-0v-10v-12bit")||
										flag.equalsIgnoreCase("gsm-v-ai") || flag.equalsIgnoreCase("gsm-v-ai_integral")) {
									tempHashMap.put("image", R.drawable.infrared_beam_sensor_32);
								} else if (flag.equalsIgnoreCase("gsmdi-monitor")) {
									tempHashMap.put("image", R.drawable.video_camera_32);
								} else if (flag.equalsIgnoreCase("gsm-scada-monitor")) {
									tempHashMap.put("image", R.drawable.video_camera_32);
								} else if (flag.equalsIgnoreCase("group")) {
									tempHashMap.put("image", R.drawable.opened_folder_32);
								} else if (flag.equalsIgnoreCase("weburl")) {
									tempHashMap.put("image", R.drawable.document_32);
								} else if (flag.equalsIgnoreCase("modbus_rtu")) {
									tempHashMap.put("image", R.drawable.server_32);
								} else if (flag.equalsIgnoreCase("gsm-v-int")) {
									tempHashMap.put("image", R.drawable.multiple_inputs_32);
								} else {
									tempHashMap.put("image", R.drawable.tabbar_smartplug_sel);
								}
								
								itemTxt = deviceName;
								tempHashMap.put("title", itemTxt);
								
								arrayList.add(tempHashMap);
							}
						}
					}
				}
        	}
		} catch (JSONException e) {
 			e.printStackTrace();
		}
        return arrayList;
	}
	
	/**
	 * Short toast on this activity.
	 */
	private void displayToast(String msg) {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(DeviceList.this, msg, duration);
		toast.show();
	}
	
	/**
	 * Routes a tap: rows 0 and 1 open AddDevice and About, and any other row opens the detail
	 * screen that matches the device flag.
	 */
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clears the long-press state and the popup flag, so a settings reply that arrives
			// later does not open the connection dialog over the new screen.
			itemLongClickSelected = 0;
			mainThread.setPopup(false);
			
			if (position == 0) { // Add Device
				Intent intent = new Intent();
				intent.setClass(DeviceList.this, AddDevice.class);
				startActivity(intent);
			} else if (position == 1) { // About
				Intent intent = new Intent();
				intent.setClass(DeviceList.this, About.class);
				startActivity(intent);
			} else if (jsonObj != null) {
				Bundle bundle = new Bundle();
				try {
					// Row p reads device p - dummyItemNumber, the same mapping the context menu
					// uses.
					String deviceType = ((JSONObject)jsonObj.getJSONArray("device").get(position - dummyItemNumber)).getString("flag");
					
					
					bundle.putString("id", ((JSONObject)jsonObj.getJSONArray("device").get(position - dummyItemNumber)).getString("id"));
					bundle.putString("name", ((JSONObject)jsonObj.getJSONArray("device").get(position - dummyItemNumber)).getString("name"));
					bundle.putString("server", ((JSONObject)jsonObj.getJSONArray("device").get(position - dummyItemNumber)).getString("server"));
					bundle.putInt("port", ((JSONObject)jsonObj.getJSONArray("device").get(position - dummyItemNumber)).getInt("port"));
					
					// Each detail screen gets id, name, server, port and this flag as extras.
					bundle.putString("type", deviceType);
					
					if (deviceType.equalsIgnoreCase("gsmswitch")) {
						Intent intent = new Intent(DeviceList.this, DODeviceDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (deviceType.equalsIgnoreCase("gsmdi")) {
						Intent intent = new Intent(DeviceList.this, DIDeviceDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (deviceType.equalsIgnoreCase("gsmevent")) {
						Intent intent = new Intent(DeviceList.this, EventDeviceDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (deviceType.equalsIgnoreCase("gsmai-4ma-20ma-12bit") || deviceType.equalsIgnoreCase("gsmai-0ma-20ma-12bit") ||
							   deviceType.equalsIgnoreCase("gsmai-0v-5v-12bit") || deviceType.equalsIgnoreCase("gsmai-0v-10v-12bit")) {
						Intent intent = new Intent(DeviceList.this, AIDeviceDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (deviceType.equalsIgnoreCase("group")) {
						Intent intent = new Intent(DeviceList.this, GroupDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (deviceType.equalsIgnoreCase("gsm-v-ai")) {
						Intent intent = new Intent(DeviceList.this, VAIDeviceDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (deviceType.equalsIgnoreCase("gsm-v-ai_integral")) {
						Intent intent = new Intent(DeviceList.this, VIntegralDeviceDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (deviceType.equalsIgnoreCase("gsmdi-monitor")) {
						Intent intent = new Intent(DeviceList.this, VAIDIMonitorDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (deviceType.equalsIgnoreCase("gsm-scada-monitor")) {
						Intent intent = new Intent(DeviceList.this, VSMonitorDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (deviceType.equalsIgnoreCase("weburl")) {
						Intent intent = new Intent(DeviceList.this, URLDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (deviceType.equalsIgnoreCase("modbus_rtu")) {
						Intent intent = new Intent(DeviceList.this, ModbusRTUDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (deviceType.equalsIgnoreCase("gsm-v-int")) {
						Intent intent = new Intent(DeviceList.this, VIntDeviceDetail.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(DeviceList.this, Unsupported.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
	}
}

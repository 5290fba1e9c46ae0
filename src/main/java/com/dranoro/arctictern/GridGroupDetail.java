/*
 * Shows the devices that belong to one group as an icon grid, and lets the user open a device,
 * rename it, delete it, edit its connection parameters or change its password. onCreate checks
 * connectivity, gets the shared MainThread, hands it this activity and builds the grid and four
 * dialogs. onResume reads the group name and id from the intent extras and calls reload.
 * update(JSONObject) filters a full device list down to this group and rebuilds the grid from it.
 * The fields jsonObj and itemLongClickSelected are shared by the click, context-menu and dialog
 * handlers, which index jsonObj's "device" array by grid position. The gpopup flag on mainThread
 * decides whether updateDeviceDetail opens the connection dialog.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GridGroupDetail extends Activity {
	private GridView gridView;
	/**
	 * Holds the last list filtered by update, whose "device" array lines up with the grid. It
	 * stays null until the first successful update, which is why the menu handlers check it before
	 * reading.
	 */
	private JSONObject jsonObj = null;
	/**
	 * Set only when onCreate finds a connection; reload checks it for null before sending a
	 * request.
	 */
	private MainThread mainThread = null;
	/**
	 * Grid position of the last long-pressed item, read by every context-menu branch and dialog
	 * save button. It is reset to 0 on a normal tap.
	 */
	private int itemLongClickSelected = 0;
	String clientID = null;

	/**
	 * Offset added to every grid position before indexing the device array; at 0, a position and
	 * its array index are the same.
	 */
	final int dummyItemNumber = 0;

	/**
	 * Item ids given to menu.add and matched against getItemId in onContextItemSelected.
	 */
	private static final int CONTEXT_MENU_RENAME = 0;
	private static final int CONTEXT_MENU_DELETE = 1;
	private static final int CONTEXT_MENU_OPERATION_LOG = 2;
	private static final int CONTEXT_MENU_CANCEL = 3;
	private static final int CONTEXT_MENU_RENAME_GLOBAL = 4;
	private static final int CONTEXT_MENU_UPDATE_CONNECTION_PARAM = 5;
	private static final int CONTEXT_MENU_UPDATE_PASSWORD = 6;

	/**
	 * Each dialog is paired with the view inflated for it in onCreate. The views are kept so the
	 * menu handlers can prefill fields and the save buttons can read them.
	 */
	Dialog renameDialog;
	View renameView;

	Dialog renameDialogGolbal;
	View renameViewGlobal;

	Dialog updateConnectionParamDialog;
	View updateConnectionParam;
	
	Dialog devicePasswordDialog;
	View devicePassword;

	/**
	 * Both are set from the intent extras in onResume; groupID selects which devices update keeps.
	 */
	private String name = null;
	private String groupID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// for uuid
		UUIDManager uuidManager = UUIDManager.getDeviceIDManager();
		// The resulting id is kept as clientID and passed as the first argument to every
		// mainThread request.
		String openUDID = uuidManager.getUUID(this);

		clientID = openUDID;
		ConnectionManager connectionManager = new ConnectionManager();
		boolean isConnect = connectionManager.isConnected(this);
		// Without a connection, none of the grid, listeners or dialogs are built, and mainThread
		// stays null.
		if (true == isConnect) {
			mainThread = MainThread.getMainThread();
			// Gives the shared MainThread a reference to this activity.
			mainThread.setAct_grid_group_detail(this);

			setContentView(R.layout.groupgrid);

			gridView = (GridView) findViewById(R.id.gridview_main);
			gridView.setOnItemClickListener(new ItemListClickEvent());

			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Records which item the context menu acts on, before the menu is created.
					itemLongClickSelected = position;
					// Returning false leaves the long press unconsumed, so Android goes on to show
					// the context menu.
					return false;
				}
			});

			gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View arg1,
						ContextMenu.ContextMenuInfo arg2) {
					// All items use order 0, so they appear in the order added; the operation-log
					// id is matched below but is not added here.
					menu.setHeaderTitle(R.string.device_menu_title);
					menu.add(0, CONTEXT_MENU_RENAME, 0, R.string.menu_rename);
					menu.add(0, CONTEXT_MENU_RENAME_GLOBAL, 0, R.string.menu_rename_global);
					menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
					menu.add(0, CONTEXT_MENU_UPDATE_CONNECTION_PARAM, 0, R.string.menu_update_connection_param);
					menu.add(0, CONTEXT_MENU_UPDATE_PASSWORD, 0,
							R.string.menu_update_device_password);
					menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
				}
			});

			// The dialogs are built once and reused; the menu handlers refill their fields before
			// each show.
			LayoutInflater factory = LayoutInflater.from(this);
			renameView = factory.inflate(R.layout.rename, null);
			renameDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.rename_dialog_title)
					.setView(renameView)
					.setPositiveButton(R.string.dialog_save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										// The entry is looked up when Save is pressed, using the
										// current jsonObj and itemLongClickSelected, not when the
										// dialog was opened.
										JSONObject obj = (JSONObject) jsonObj
												.getJSONArray("device").get(
														itemLongClickSelected
																+ dummyItemNumber);
										String id = obj.getString("id");

										EditText nameText = (EditText) renameView
												.findViewById(R.id.deviceName);
										String name = nameText.getText()
												.toString().trim();

										JSONObject updateDeviceNameJSONObj = new JSONObject();
										updateDeviceNameJSONObj.put("id", id);
										updateDeviceNameJSONObj
												.put("name", name);

										// Sends the entry's id and the trimmed new name as a JSON
										// string, e.g. {"id":"7","name":"Pump"}.
										mainThread.updateDeviceName(clientID,
												updateDeviceNameJSONObj
														.toString());

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			LayoutInflater factory2 = LayoutInflater.from(this);
			renameViewGlobal = factory2.inflate(R.layout.rename, null);
			// Same as the rename dialog, but it has its own view and adds "user":"all" to the
			// request.
			renameDialogGolbal = new AlertDialog.Builder(this)
					.setTitle(R.string.rename_dialog_global_title)
					.setView(renameViewGlobal)
					.setPositiveButton(R.string.dialog_save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										JSONObject obj = (JSONObject) jsonObj
												.getJSONArray("device").get(
														itemLongClickSelected
																+ dummyItemNumber);
										String id = obj.getString("id");

										EditText nameText = (EditText) renameViewGlobal
												.findViewById(R.id.deviceName);
										String name = nameText.getText()
												.toString().trim();

										JSONObject updateDeviceNameJSONObj = new JSONObject();
										updateDeviceNameJSONObj.put("id", id);
										updateDeviceNameJSONObj
												.put("name", name);
										// This extra key is the only difference from the plain
										// rename request.
										updateDeviceNameJSONObj.put("user",
												"all");

										mainThread.updateDeviceName(clientID,
												updateDeviceNameJSONObj
														.toString());

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			LayoutInflater factory3 = LayoutInflater.from(this);
			updateConnectionParam = factory3.inflate(
					R.layout.updateconnectionparam, null);
			// Filled and shown by updateDeviceDetail; Save sends the edited values with the
			// selected entry's id, server and port.
			updateConnectionParamDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.menu_update_connection_param)
					.setView(updateConnectionParam)
					.setPositiveButton(R.string.dialog_save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										EditText aliveIntervalText = (EditText) updateConnectionParam
												.findViewById(R.id.aliveInterval);
										String aliveIntervalTextValue = aliveIntervalText
												.getText().toString().trim();
										// Empty or non-numeric text makes parseInt throw
										// NumberFormatException, which is caught below, so
										// nothing is sent.
										int aliveIntervalValue = Integer
												.parseInt(aliveIntervalTextValue);

										EditText aliveCountMaxText = (EditText) updateConnectionParam
												.findViewById(R.id.aliveCountMaxText);
										String aliveCountMaxTextValue = aliveCountMaxText
												.getText().toString().trim();
										int aliveCountMaxValue = Integer
												.parseInt(aliveCountMaxTextValue);

										CheckBox keepLastValueCheckBox = (CheckBox) updateConnectionParam
												.findViewById(R.id.keepLastValue);
										// The checkbox is sent as an int flag: 1 if checked, 0
										// otherwise.
										int keepLastValue = 0;
										if (keepLastValueCheckBox.isChecked()) {
											keepLastValue = 1;
										}

										// update
										JSONObject updateJSONObj = new JSONObject();
										updateJSONObj.put(
												"clientAliveInterval",
												aliveIntervalValue);
										updateJSONObj.put(
												"clientAliveCountMax",
												aliveCountMaxValue);
										// powerOnValue is not read from the dialog and is always
										// sent as 0.
										updateJSONObj.put("powerOnValue", 0);
										updateJSONObj.put("keepLastValue",
												keepLastValue);

										JSONObject obj = (JSONObject) jsonObj
												.getJSONArray("device").get(
														itemLongClickSelected
																+ dummyItemNumber);
										String id = obj.getString("id");

										// The request goes to the server and port stored on the
										// selected entry; a missing key throws JSONException and
										// nothing is sent.
										String server = ((JSONObject) jsonObj
												.getJSONArray("device").get(
														itemLongClickSelected
																+ dummyItemNumber))
												.getString("server");
										int port = ((JSONObject) jsonObj
												.getJSONArray("device").get(
														itemLongClickSelected
																+ dummyItemNumber))
												.getInt("port");

										mainThread.updateDeviceSetting(
												clientID, id,
												updateJSONObj.toString(),
												server, port);

									} catch (JSONException e) {
										e.printStackTrace();
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			// add devicePassword view
			LayoutInflater factory4 = LayoutInflater.from(this);
			devicePassword = factory4.inflate(R.layout.renamedevicepassword,
					null);
			devicePasswordDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.update_password_title)
					.setView(devicePassword)
					.setPositiveButton(R.string.dialog_save,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									try {
										EditText nameText1 = (EditText) devicePassword
												.findViewById(R.id.oldpassword);
										String oldPasswordValue = nameText1
												.getText().toString().trim();
										EditText nameText2 = (EditText) devicePassword
												.findViewById(R.id.password);
										String passwordValue = nameText2
												.getText().toString().trim();
										EditText nameText3 = (EditText) devicePassword
												.findViewById(R.id.password2);
										String password2Value = nameText3
												.getText().toString().trim();
										// The request is sent only if all three trimmed fields are
										// non-empty and the new password matches its confirmation.
										// Otherwise Save closes the dialog without sending or
										// telling the user. Fields with only spaces count as
										// empty.
										if (null != oldPasswordValue
												&& oldPasswordValue.length() > 0
												&& null != passwordValue
												&& passwordValue.length() > 0
												&& null != password2Value
												&& password2Value.length() > 0
												&& passwordValue
														.equals(password2Value)) {
											// update password
											JSONObject parameter = new JSONObject();
											parameter.put("oldpassword",
													oldPasswordValue);
											parameter.put("newpassword",
													passwordValue);

											JSONObject obj = (JSONObject) jsonObj
													.getJSONArray("device").get(
															itemLongClickSelected
																	+ dummyItemNumber);
											String id = obj.getString("id");

											// Unlike the other requests, this one uses a fixed
											// host string and port 5000 instead of the entry's
											// server and port.
											mainThread
													.updateDevicePassword(
															clientID,
															id,
															parameter
																	.toString(),
															"reg1.registry.example",
															5000);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();

		// Each branch reads the long-pressed entry from jsonObj and either opens a dialog or sends
		// a request. A JSONException from a missing key is printed, and nothing else happens.
		if (CONTEXT_MENU_RENAME == itemId) {
			// This guard and the null check on jsonObj stop the lookup before the first list has
			// arrived.
			if (itemLongClickSelected >= 0) {
				if (jsonObj != null) {
					try {
						JSONObject obj = (JSONObject) jsonObj.getJSONArray(
								"device").get(
								itemLongClickSelected + dummyItemNumber);
						String name = obj.getString("name");

						EditText nameText = (EditText) renameView
								.findViewById(R.id.deviceName);
						// Prefills the field with the current name so the user edits it rather
						// than retyping it.
						nameText.setText(name.toCharArray(), 0, name.length());

						renameDialog.show();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (CONTEXT_MENU_RENAME_GLOBAL == itemId) {
			if (itemLongClickSelected >= 0) {
				if (jsonObj != null) {
					try {

						JSONObject obj = (JSONObject) jsonObj.getJSONArray(
								"device").get(
								itemLongClickSelected + dummyItemNumber);
						// Entries flagged "group", compared case-insensitively, get no dialog, so
						// the global rename applies only to devices.
						String flag = obj.getString("flag");
						if (false == flag.equalsIgnoreCase("group")) {

							JSONObject obj2 = (JSONObject) jsonObj
									.getJSONArray("device").get(
											itemLongClickSelected
													+ dummyItemNumber);
							String name = obj2.getString("name");

							EditText nameText = (EditText) renameViewGlobal
									.findViewById(R.id.deviceName);
							nameText.setText(name.toCharArray(), 0,
									name.length());

							renameDialogGolbal.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (CONTEXT_MENU_DELETE == itemId) {
			if (itemLongClickSelected >= 0) {
				if (jsonObj != null) {
					try {
						JSONObject obj = (JSONObject) jsonObj.getJSONArray(
								"device").get(
								itemLongClickSelected + dummyItemNumber);
						String id = obj.getString("id");
						// Deletion is sent at once, with no confirmation dialog.
						removeItem(id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (CONTEXT_MENU_OPERATION_LOG == itemId) {
			if (itemLongClickSelected >= 0) {
				if (jsonObj != null) {
					// Starts OperationLog with the entry's id, name, server and port as extras.
					Bundle bundle = new Bundle();
					try {
						String id = ((JSONObject) jsonObj.getJSONArray(
								"device").get(itemLongClickSelected
								+ dummyItemNumber)).getString("id");
						String name = ((JSONObject) jsonObj.getJSONArray(
								"device").get(itemLongClickSelected
								+ dummyItemNumber)).getString("name");
						String server = ((JSONObject) jsonObj.getJSONArray(
								"device").get(itemLongClickSelected
								+ dummyItemNumber)).getString("server");
						int port = ((JSONObject) jsonObj.getJSONArray("device")
								.get(itemLongClickSelected + dummyItemNumber))
								.getInt("port");

						bundle.putString("id", id);
						bundle.putString("name", name);
						bundle.putString("server", server);
						bundle.putInt("port", port);

						Intent intent = new Intent();

						intent.setClass(GridGroupDetail.this,
								OperationLog.class);

						intent.putExtras(bundle);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (CONTEXT_MENU_UPDATE_CONNECTION_PARAM == itemId) {
			if (itemLongClickSelected >= 0) {
				if (jsonObj != null) {
					try {
						JSONObject obj2 = (JSONObject) jsonObj.getJSONArray(
								"device").get(
								itemLongClickSelected + dummyItemNumber);
						String flag = obj2.getString("flag");
						if (false == flag.equalsIgnoreCase("group")) {
							JSONObject obj = (JSONObject) jsonObj
									.getJSONArray("device").get(
											itemLongClickSelected
													+ dummyItemNumber);
							String id = obj.getString("id");
							String server = ((JSONObject) jsonObj
									.getJSONArray("device").get(
											itemLongClickSelected
													+ dummyItemNumber))
									.getString("server");
							int port = ((JSONObject) jsonObj
									.getJSONArray("device").get(
											itemLongClickSelected
													+ dummyItemNumber))
									.getInt("port");

							// Setting gpopup before the request lets updateDeviceDetail know the
							// reply should open the connection dialog.
							mainThread.setGpopup(true);
							mainThread.deviceDetail(clientID, id, server, port);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (CONTEXT_MENU_UPDATE_PASSWORD == itemId) {
			if (itemLongClickSelected >= 0) {
				if (jsonObj != null) {
					try {
						JSONObject obj2 = (JSONObject) jsonObj.getJSONArray(
								"device").get(
								itemLongClickSelected + dummyItemNumber);
						String flag = obj2.getString("flag");
						if (false == flag.equalsIgnoreCase("group")) {
							EditText nameText1 = (EditText) devicePassword
									.findViewById(R.id.oldpassword);
							// Clears all three password fields so text from an earlier attempt is
							// not shown again.
							nameText1.setText("".toCharArray(), 0, "".length());
							EditText nameText2 = (EditText) devicePassword
									.findViewById(R.id.password);
							nameText2.setText("".toCharArray(), 0, "".length());
							EditText nameText3 = (EditText) devicePassword
									.findViewById(R.id.password2);
							nameText3.setText("".toCharArray(), 0, "".length());

							devicePasswordDialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Every branch falls through to the superclass result, so this method never reports the
		// item as handled itself.
		return super.onContextItemSelected(menuItem);
	}

	@Override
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

		// The extras are read on every resume, and reload asks for the list again, so the grid is
		// refreshed after returning from a detail screen.
		Bundle bundle = this.getIntent().getExtras();

		name = bundle.getString("name");
		groupID = bundle.getString("id");

		setTitle(name);
		reload();

	}

	public void reload() {
		// Does nothing when onCreate found no connection, because mainThread is then null.
		if (null != mainThread) {
			mainThread.listDevice(clientID);
		}
	}

	/**
	 * Sends the device id as the key to mainThread.deleteDevice along with clientID.
	 */
	public void removeItem(String key) {
		mainThread.deleteDevice(clientID, key);
	}

	public JSONObject getGroupItem(JSONObject jsonObject, String groupID) {
		// Parsing the string form gives an independent copy, so replacing "device" below leaves
		// the caller's object unchanged.
		JSONTokener jsonParser = new JSONTokener(jsonObject.toString());
		JSONObject jsonObj;
		JSONArray deviceJSONArray = null;
		JSONArray gJSONArray = null;
		try {
			jsonObj = (JSONObject) jsonParser.nextValue();
			if (null != jsonObj) {
				gJSONArray = new JSONArray();
				deviceJSONArray = jsonObj.getJSONArray("device");
				for (int i = 0; i < deviceJSONArray.length(); i++) {
					JSONObject obj = deviceJSONArray.getJSONObject(i);

					// Keeps entries whose "group" equals groupID, ignoring case and keeping array
					// order. For example, groups "g1","g2","g1" with groupID "G1" keep the first
					// and third entries. An entry without "group" throws, and the method returns
					// null.
					if (true == groupID.equalsIgnoreCase(obj.getString("group"))) {
						gJSONArray.put(gJSONArray.length(), obj);
					}
				}
				// Replaces the full array with the filtered one; every other top-level key of the
				// copy is kept.
				jsonObj.put("device", gJSONArray);
			}

			return jsonObj;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after a JSONException; update then leaves the current list and grid as they
		// are.
		return null;
	}

	public void update(JSONObject jsonObject) {
		// The shared jsonObj is replaced only when filtering succeeds, so the handlers keep
		// indexing the old list after a failure.
		JSONObject filtered = getGroupItem(jsonObject, groupID);
		if (filtered != null) {
			jsonObj = filtered;
			// Create a new ListAdapter
			ArrayList<HashMap<String, Object>> data = getData(jsonObj);
			// The keys "image" and "title" in each map bind to the image view and text view of the
			// grid_item layout.
			SimpleAdapter adapter = new SimpleAdapter(this, data,
					R.layout.gridview_item, new String[] { "image", "title" },
					new int[] { R.id.gridview_imageview, R.id.gridview_textview });

			gridView.setAdapter(adapter);
		}
	}

	public void updateDeviceDetail(JSONObject jsonObject) {
		// Fills and shows the dialog only when the context menu requested it; after a grid tap
		// clears gpopup, the call does nothing.
		if (true == mainThread.getGpopup()) {
			try {
				int clientAliveInterval = jsonObject
						.getInt("clientAliveInterval");
				int clientAliveCountMax = jsonObject
						.getInt("clientAliveCountMax");
				// Key "n4" is read as the keep-last-value setting.
				int keepLastValue = jsonObject.getInt("n4");

				EditText aliveIntervalValueText = (EditText) updateConnectionParam
						.findViewById(R.id.aliveInterval);
				aliveIntervalValueText.setText(
						String.valueOf(clientAliveInterval).toCharArray(), 0,
						String.valueOf(clientAliveInterval).length());

				EditText aliveCountMaxText = (EditText) updateConnectionParam
						.findViewById(R.id.aliveCountMaxText);
				aliveCountMaxText.setText(
						String.valueOf(clientAliveCountMax).toCharArray(), 0,
						String.valueOf(clientAliveCountMax).length());

				CheckBox keepLastValueCheckBox = (CheckBox) updateConnectionParam
						.findViewById(R.id.keepLastValue);
				// Only the value 1 checks the box; any other value unchecks it.
				if (1 == keepLastValue) {
					keepLastValueCheckBox.setChecked(true);
				} else {
					keepLastValueCheckBox.setChecked(false);
				}

				// The dialog title names the entry at itemLongClickSelected in the current
				// jsonObj.
				JSONObject obj = (JSONObject) jsonObj.getJSONArray("device")
						.get(itemLongClickSelected + dummyItemNumber);
				String name = obj.getString("name");

				StringBuilder stringBuilder = new StringBuilder();

				Resources res = getResources();
				String title = res.getString(R.string.menu_update_connection_param);
				stringBuilder.append(title);
				stringBuilder.append("\n");
				stringBuilder.append(name);
				// The title is the menu string, a newline, then the device name.
				updateConnectionParamDialog.setTitle(stringBuilder.toString());
				updateConnectionParamDialog.show();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a short toast made of the error1 string resource followed by errorString.
	 */
	public void error(String errorString) {
		StringBuilder stringBuilder = new StringBuilder();
		Resources res = getResources();
		String error1 = res.getString(R.string.error1);
		stringBuilder.append(error1);
		stringBuilder.append(errorString);
		displayToast(stringBuilder.toString());
	}

	/**
	 * Builds one map per entry in array order, so a grid position equals the entry's index in the
	 * device array, which the click and menu handlers rely on.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject jsonObject) {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

		try {
			if (jsonObject != null) {
				JSONArray deviceJSONArray = jsonObject.getJSONArray("device");
				if (deviceJSONArray != null) {
					JSONObject jsonObj = null;
					String name = null;
					String flag = null;

					HashMap<String, Object> tempHashMap5 = null;

					for (int i = 0; i < deviceJSONArray.length(); i++) {
						jsonObj = (JSONObject) deviceJSONArray.get(i);
						if (jsonObj != null) {
							name = jsonObj.getString("name");
							if (null != name) {
								tempHashMap5 = new HashMap<String, Object>();

								flag = jsonObj.getString("flag");
								// Chooses the icon from the flag, ignoring case; any flag not
								// listed gets the smart-plug icon.
								if (true == flag.equalsIgnoreCase("gsmswitch")) {
									tempHashMap5.put("image", R.drawable.relay_32);
								} else if (true == flag.equalsIgnoreCase("gsmdi")) {
									tempHashMap5.put("image", R.drawable.multiple_inputs_32);
								} else if (true == flag.equalsIgnoreCase("gsmevent")) {
									tempHashMap5.put("image", R.drawable.button_32);
								} else if (true == flag.equalsIgnoreCase("gsmai-4ma-20ma-12bit")
										|| true == flag.equalsIgnoreCase("gsmai-0ma-20ma-12bit")
										|| true == flag.equalsIgnoreCase("gsmai-0v-5v-12bit")
										|| true == flag.equalsIgnoreCase("gsmai-0v-10v-12bit")) {
									tempHashMap5.put("image", R.drawable.infrared_beam_sensor_32);
								} else if (true == flag.equalsIgnoreCase("group")) {
									tempHashMap5.put("image", R.drawable.opened_folder_32);
								} else {
									tempHashMap5.put("image", R.drawable.tabbar_smartplug_sel);
								}

								tempHashMap5.put("title", name);

								items.add(tempHashMap5);
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			// A missing "name" or "flag" ends the loop here, and the entries built so far are
			// still returned. The grid then shows a prefix of the list, and positions still match
			// indices.
			e.printStackTrace();
		}

		return items;
	}

	private void displayToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens a detail activity for the tapped entry, passing its id, name, server, port and flag as
	 * extras.
	 */
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View rowview,
				int position, long rowId) {
			// A tap resets the long-press position to 0 and clears gpopup, so a later
			// updateDeviceDetail call does not open the connection dialog.
			itemLongClickSelected = 0;

			mainThread.setGpopup(false);

			Bundle bundle = new Bundle();
			try {
				String flag = ((JSONObject) jsonObj.getJSONArray("device").get(
						position + dummyItemNumber)).getString("flag");

				String id = ((JSONObject) jsonObj.getJSONArray("device").get(
						position + dummyItemNumber)).getString("id");
				String name = ((JSONObject) jsonObj.getJSONArray("device").get(
						position + dummyItemNumber)).getString("name");
				String server = ((JSONObject) jsonObj.getJSONArray("device").get(
						position + dummyItemNumber)).getString("server");
				int port = ((JSONObject) jsonObj.getJSONArray("device").get(
						position + dummyItemNumber)).getInt("port");

				bundle.putString("id", id);
				bundle.putString("name", name);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				bundle.putString("type", flag);

				// Routes on the flag, ignoring case: switch, digital-input, event and the four
				// analog-input flags each go to their own detail activity.
				if (true == flag.equalsIgnoreCase("gsmswitch")) {
					Intent intent = new Intent();
					intent.setClass(GridGroupDetail.this, DODeviceDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (true == flag.equalsIgnoreCase("gsmdi")) {
					Intent intent = new Intent();
					intent.setClass(GridGroupDetail.this, DIDeviceDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (true == flag.equalsIgnoreCase("gsmevent")) {
					Intent intent = new Intent();
					intent.setClass(GridGroupDetail.this, EventDeviceDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (true == flag.equalsIgnoreCase("gsmai-4ma-20ma-12bit")
						|| true == flag.equalsIgnoreCase("gsmai-0ma-20ma-12bit")
						|| true == flag.equalsIgnoreCase("gsmai-0v-5v-12bit")
						|| true == flag.equalsIgnoreCase("gsmai-0v-10v-12bit")) {
					Intent intent = new Intent();
					intent.setClass(GridGroupDetail.this, AIDeviceDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (true == flag.equalsIgnoreCase("group")) {
					Intent intent = new Intent();
					intent.setClass(GridGroupDetail.this, Unsupported.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(GridGroupDetail.this, Unsupported.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

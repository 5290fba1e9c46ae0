/*
 * Lists the user's devices in a grid and opens per-device screens or dialogs for them. onCreate
 * checks connectivity, sets up the grid, its context menu and four reusable dialogs, and registers
 * itself with the shared MainThread; onResume then asks MainThread for the device list. update
 * takes the reply, keeps only devices whose group is empty, stores that list as jsonObj and
 * rebuilds the adapter from it, so grid position N matches device entry N of jsonObj. A tap
 * dispatches on the entry's flag to a detail activity, while a long press records the position
 * that each context-menu branch and dialog save handler reads later. Change requests go out
 * through MainThread together with clientID.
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
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

public class DeviceGrid extends Activity {
	/**
	 * Item IDs handed to ContextMenu.add and compared in onContextItemSelected; the operation-log
	 * branch there compares against the literal 2, which equals CONTEXT_MENU_OPERATION_LOG.
	 */
	private static final int CONTEXT_MENU_RENAME 					= 0x00;
	private static final int CONTEXT_MENU_DELETE 					= 0x01;
	private static final int CONTEXT_MENU_OPERATION_LOG 			= 0x02;
	
	private static final int CONTEXT_MENU_CANCEL 					= 0x03;
	private static final int CONTEXT_MENU_RENAME_GLOBAL 			= 0x04;
	
	private static final int CONTEXT_MENU_UPDATE_CONNECTION_PARAM 	= 0x05;
	private static final int CONTEXT_MENU_UPDATE_PASSWORD 	= 0x06;
	
	/**
	 * Each dialog gets its own inflated view, built once in onCreate and kept here so the dialog's
	 * save handler can read back the same EditText and CheckBox widgets that onContextItemSelected
	 * or updateDeviceDetail filled in.
	 */
	View 	renameView;
	View 	renameViewGlobal;
	
	View 	updateConnectionParam;
	View	devicePassword;
	
	private GridView gridView;
	private TextView textViewHome;
	private TextView textViewDiscover;

	/**
	 * Last filtered device list from update; null until a reply arrives or after a reply that
	 * getGroupItem rejects. Handlers index its "device" array as grid position plus
	 * dummyItemNumber.
	 */
	private JSONObject jsonObj 			= null;
	private MainThread mainThread 		= null;
	
	/**
	 * Offset added to a grid position before indexing the device array; at 0, grid position 3
	 * reads device entry 3.
	 */
	final int dummyItemNumber = 0;
	int[] image = new int[]{
				R.drawable.relay_32, 
				R.drawable.multiple_inputs_32, 
				R.drawable.infrared_beam_sensor_32, 
				R.drawable.video_camera_50, 
				R.drawable.opened_folder_32, 
				R.drawable.tabbar_smartplug_sel};

	Dialog renameDialog;
	Dialog renameDialogGolbal;
	Dialog updateConnectionParamDialog;
	Dialog devicePasswordDialog;
	
	/**
	 * Grid position of the last long-pressed item, read by the context-menu branches and by each
	 * dialog's save handler at the moment the button is pressed, not when the dialog was opened; a
	 * plain tap resets it to 0.
	 */
	private int 	itemLongClickSelected 	= 0;
	/**
	 * Device UUID from UUIDManager, passed as the first argument to every MainThread request in
	 * this class.
	 */
	String clientID = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The local clientID shadows the field, so it is copied into this.clientID for the
		// listeners and later methods.
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		String clientID = deviceIDManager.getUUID(this);
		this.clientID = clientID;
		
        setTitle(R.string.title_device_list);
		
		ConnectionManager conn = new ConnectionManager();
		boolean b = conn.isConnected(this);
		
		// When offline, no layout is set and mainThread stays null; onResume then repeats the
		// check and shows the dialog that finishes the activity.
		if (b)
		{
			// Registers this activity with the shared MainThread instance before onResume sends
			// the first list request.
			mainThread = MainThread.getMainThread();
			mainThread.setAct_device_grid(this);
			
			setContentView(R.layout.devicegrid);
			
			gridView = (GridView)findViewById(R.id.gridview_main);
			gridView.setOnItemClickListener(new ItemListClickEvent());
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				// Returning false leaves the long press unconsumed, so the grid goes on to build
				// the context menu below; the position has to be stored here because
				// onContextItemSelected only receives the menu item.
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					itemLongClickSelected = arg2;
					return false;
				}
			});
			gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
					// The same six entries are built for every item, groups included; the group
					// check happens later in onContextItemSelected.
					contextmenu.setHeaderTitle(R.string.device_menu_title);
					
					contextmenu.add(0, CONTEXT_MENU_RENAME, 0, R.string.menu_rename);
					contextmenu.add(0, CONTEXT_MENU_RENAME_GLOBAL, 0, R.string.menu_rename_global);
					contextmenu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
					contextmenu.add(0, CONTEXT_MENU_UPDATE_CONNECTION_PARAM, 0, R.string.menu_update_connection_param);
					contextmenu.add(0, CONTEXT_MENU_UPDATE_PASSWORD, 0, R.string.menu_update_device_password);
					contextmenu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
				}
			 });
	        
	        LayoutInflater factory = LayoutInflater.from(this);
	     
	        // Created once and reshown; onContextItemSelected pre-fills its field with the current
	        // name before each show.
	        renameView = factory.inflate(R.layout.rename, null);
	        renameDialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.rename_dialog_title)
	                .setView(renameView)
	                .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialogInterface, int i) {
	                    	try {
	            	        	
	            				// The device is looked up again at save time from
	            				// itemLongClickSelected, so the request targets whichever item was
	            				// long-pressed last.
	            				JSONObject one = (JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber);
	            				String did = one.getString("id");
	            				
	            				EditText editText = (EditText)renameView.findViewById(R.id.deviceName);
	            				// The trimmed input is sent as is, so a blank entry goes out as an
	            				// empty name; for entry id "d1" and typed "  Pump  " the request
	            				// body is {"id":"d1","name":"Pump"}.
	            				String sDeviceName = editText.getText().toString().trim();
	            				
	            				JSONObject param = new JSONObject();
	            				param.put("id", did);
	            				param.put("name", sDeviceName);
	            				mainThread.updateDeviceName(clientID, param.toString());
	            			} catch (JSONException e) {
	            				e.printStackTrace();
	            			}
	                        
	                    }
	                })
	                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
	                    // Cancel only dismisses; the field keeps its text until the next rename
	                    // pre-fills it.
	                    public void onClick(DialogInterface dialogInterface, int i) {}
	                })
	                .create();
	        
	        // Same layout as the plain rename dialog but a separate inflated instance, so the two
	        // dialogs do not share field text.
	        renameViewGlobal = factory.inflate(R.layout.rename, null);
	        renameDialogGolbal = new AlertDialog.Builder(this)
	                .setTitle(R.string.rename_dialog_global_title)
	                .setView(renameViewGlobal)
	                .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialogInterface, int i) {
	                    	try {
	            	        	
	            				JSONObject one = (JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber);
	            				String did = one.getString("id");
	            				
	            				EditText editText = (EditText)renameViewGlobal.findViewById(R.id.deviceName);
	            				String sDeviceName = editText.getText().toString().trim();
	            				
	            				JSONObject param = new JSONObject();
	            				param.put("id", did);
	            				param.put("name", sDeviceName);
	            				// The only difference from the plain rename request is this extra
	            				// "user":"all" member.
	            				param.put("user", "all");
	            				
	            				mainThread.updateDeviceName(clientID, param.toString());
	            			} catch (JSONException e) {
	            				e.printStackTrace();
	            			}
	                        
	                    }
	                })
	                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialogInterface, int i) {}
	                })
	                .create();
	        
	        // Created with a fixed title; updateDeviceDetail later replaces it with one that adds
	        // the device name.
	        updateConnectionParam = factory.inflate(R.layout.updateconnectionparam, null);
	        updateConnectionParamDialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.menu_update_connection_param)
	                .setView(updateConnectionParam)
	                .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialogInterface, int i) {
	                    	try {
	            	        	
	                    		// All three numeric fields must parse as integers; a blank or
	                    		// non-numeric field throws NumberFormatException, which is caught
	                    		// below, so nothing is sent and the dialog still closes.
	                    		EditText aliveInterval = (EditText)updateConnectionParam.findViewById(R.id.aliveInterval);
	                    		int nAliveInterval = Integer.parseInt(aliveInterval.getText().toString().trim()); 
	                    		
	                    		EditText aliveCountMaxText = (EditText)updateConnectionParam.findViewById(R.id.aliveCountMaxText);
	                    		int nAliveCountMaxText = Integer.parseInt(aliveCountMaxText.getText().toString().trim());
	                    		
	                    		CheckBox keepLastValue = (CheckBox)updateConnectionParam.findViewById(R.id.keepLastValue);
	                    		// Sent as 1 when checked and 0 otherwise, the same encoding
	                    		// updateDeviceDetail reads from the reply's n4 value.
	                    		int nKeepLastValue = keepLastValue.isChecked() ? 1 : 0;
	                    		
	                    		EditText diDelayText = (EditText)updateConnectionParam.findViewById(R.id.diDelayText);
	                    		int nDiDelayText = Integer.parseInt(diDelayText.getText().toString().trim());
	                    		
	                    		JSONObject param = new JSONObject();
	            				param.put("clientAliveInterval", nAliveInterval);
	            				param.put("clientAliveCountMax", nAliveCountMaxText);
	            				// powerOnValue is always sent as 0; the dialog has no field for
	            				// it.
	            				param.put("powerOnValue", 0);
	            				param.put("keepLastValue", nKeepLastValue);
	            				param.put("diDelay", nDiDelayText);

	            				JSONObject one = (JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber);
	            				String did = one.getString("id");
	            				
	            				// Server and port come from the same device entry as the id and
	            				// are passed with it to updateDeviceSetting.
	            				String server = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("server");
	            				int port = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getInt("port");
	    						
	            				mainThread.updateDeviceSetting(clientID, did, param.toString(), server, port);
	            			} catch (JSONException e) {
	            				e.printStackTrace();
	            			} catch (NumberFormatException e) {
	            				e.printStackTrace();
	            			}
	                    }
	                })
	                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialogInterface, int i) {}
	                })
	                .create();
	        
	        // Holds the old password, new password and confirmation fields; onContextItemSelected
	        // empties them before each show.
	        devicePassword = factory.inflate(R.layout.renamedevicepassword, null);
	        devicePasswordDialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.update_password_title)
	                .setView(devicePassword)
	                .setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialogInterface, int i) {
	                    	try {
	            	        	
	            				EditText oldpassword = (EditText)devicePassword.findViewById(R.id.oldpassword);
	            				String soldpassword = oldpassword.getText().toString().trim();
	            				
	            				EditText password = (EditText)devicePassword.findViewById(R.id.password);
	            				String spassword = password.getText().toString().trim();
	            				
	            				EditText password2 = (EditText)devicePassword.findViewById(R.id.password2);
	            				String spassword2 = password2.getText().toString().trim();
	            				
	            				// The request is built only when all three fields are non-empty
	            				// and the new password equals its confirmation; otherwise the
	            				// dialog closes without sending anything or telling the user.
	            				if (null != soldpassword && soldpassword.length() > 0
	            						&& null != spassword && spassword.length() > 0
	            						&& null != spassword2 && spassword2.length() > 0
	            						&& spassword.equals(spassword2)) {
		            				JSONObject param = new JSONObject();
		            				param.put("oldpassword", soldpassword);
		            				param.put("newpassword", spassword);
		            				
		            				JSONObject one = (JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber);
		            				String did = one.getString("id");
		            				
		            				// Unlike the connection-parameter save, server and port here
		            				// are fixed values rather than read from the device entry.
		            				String server = "reg1.registry.example";
		            				int port = 5000;
		            				mainThread.updateDevicePassword(DeviceGrid.this.clientID, did, param.toString(), server, port);
	            				}
	            			} catch (JSONException e) {
	            				e.printStackTrace();
	            			}
	                        
	                    }
	                })
	                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialogInterface, int i) {}
	                })
	                .create();
			
			// Opens AddDevice; on return, onResume requests the device list again.
			textViewDiscover = (TextView) findViewById(R.id.addDeviceDes);
			textViewDiscover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent();  
					intent.setClass(DeviceGrid.this, AddDevice.class); 
					startActivity(intent);
				}
			});
			
			textViewHome = (TextView) findViewById(R.id.homeDes);
			textViewHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(DeviceGrid.this, About.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Dispatches on the ID of the chosen context-menu item; each branch first requires a stored
	 * position and a loaded jsonObj, and a device entry missing any key it reads throws
	 * JSONException, which is only logged, so no dialog or screen opens.
	 */
	public boolean onContextItemSelected(MenuItem menuitem)
    {
		int itemId = menuitem.getItemId();
        if(itemId == CONTEXT_MENU_RENAME) {
        	if (itemLongClickSelected >= 0 && null != jsonObj) {
        		try {
        			
        			// Copies the entry's current name into the shared rename field so the dialog
        			// opens showing it.
        			String sDeviceName = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("name");
        			char[] charArray = sDeviceName.toCharArray();
        			EditText editText = (EditText)renameView.findViewById(R.id.deviceName);
        			editText.setText(charArray, 0, charArray.length);
        			renameDialog.show();
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
        	}
        } else if(CONTEXT_MENU_RENAME_GLOBAL == itemId) {
        	if (itemLongClickSelected >= 0 && null != jsonObj) {
        		try {
        			
        			// Entries whose flag is "group" in any letter case are skipped, so global
        			// rename, connection parameters and password change do nothing for groups;
        			// plain rename and delete still act on them.
        			String sFlag = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("flag");
        			if (sFlag.equalsIgnoreCase("group")) {
        				
        			} else {
        				String sDeviceName = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("name");
            			char[] charArray = sDeviceName.toCharArray();
            			EditText editText = (EditText)renameViewGlobal.findViewById(R.id.deviceName);
            			editText.setText(charArray, 0, charArray.length);
            			renameDialogGolbal.show();
        			}
        			
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
        	}
        } else if(CONTEXT_MENU_DELETE == itemId) {
        	if (itemLongClickSelected >= 0 && null != jsonObj) {
	        	try {
	
					// Deletion is requested at once, with no confirmation dialog.
					JSONObject one = (JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber);
					String did = one.getString("id");
					removeItem(did);
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
        } else if(2 == itemId) {
        	if (itemLongClickSelected >= 0 && null != jsonObj) {
		        // Passes id, name, server and port to OperationLog, the same keys a plain tap puts
		        // in its bundle, but without type.
		        Bundle bundle = new Bundle();
		    	try {
		    		bundle.putString("id", ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("id"));
		        	bundle.putString("name", ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("name"));
		        	
		        	bundle.putString("server", ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("server"));
		        	bundle.putInt("port", ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getInt("port"));
		        	
			        Intent intent = new Intent(DeviceGrid.this, OperationLog.class);
			        intent.putExtras(bundle);
			        startActivity(intent);
		    	} catch (JSONException e1) {
		    		e1.printStackTrace();
		    	}
        	}
        } else if(CONTEXT_MENU_UPDATE_CONNECTION_PARAM == itemId) {
        	if (itemLongClickSelected >= 0 && null != jsonObj) {
        		try {
        			String sFlag = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("flag");
        			if (sFlag.equalsIgnoreCase("group")) {
        				
        			} else {
        				// The dialog is not shown here; updateDeviceDetail shows it when called
        				// while the popup flag set below is true.
        				String did = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("id");
        				String server = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("server");
        				int port = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getInt("port");
        				// Sets the flag before requesting details; updateDeviceDetail fills and
        				// shows the dialog only while it is true, and a plain tap clears it.
        				mainThread.setPopup(true);
        				mainThread.deviceDetail(clientID, did, server, port);
        			}
        		} catch (JSONException e1) {
    				e1.printStackTrace();
    			}
        	}
        } else if(CONTEXT_MENU_UPDATE_PASSWORD == itemId) {
        	if (itemLongClickSelected >= 0 && null != jsonObj) {
        		try {
        			String sFlag = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("flag");
        			if (sFlag.equalsIgnoreCase("group")) {
        				
        			} else {
        				// All three password fields are emptied before each show, since the dialog
        				// and its view are reused across devices.
        				EditText oldpassword = (EditText)devicePassword.findViewById(R.id.oldpassword);
	    	        	char[] arr = "".toCharArray();
        				oldpassword.setText(arr, 0, arr.length);
        				
        				EditText password = (EditText)devicePassword.findViewById(R.id.password);
	    	        	char[] arrPwd = "".toCharArray();
        				password.setText(arrPwd, 0, arrPwd.length);
        				
        				EditText password2 = (EditText)devicePassword.findViewById(R.id.password2);
	    	        	char[] arrPwd2 = "".toCharArray();
        				password2.setText(arrPwd2, 0, arrPwd2.length);
        				
        				devicePasswordDialog.show();
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
        	}
        } else {
        }
        return super.onContextItemSelected(menuitem);
    }
	
	/**
	 * Handles a plain tap by copying the tapped entry's id, name, server, port and flag into a
	 * bundle and starting the detail activity that matches the flag.
	 */
	class ItemListClickEvent implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// Resetting the position and clearing the popup flag means a detail reply handled
			// after this tap will not open the connection dialog.
			itemLongClickSelected = 0;
			mainThread.setPopup(false);
			if (null == jsonObj) {
				return;
			}
			Bundle bundle = new Bundle();
			try {
				// Flags compare case-insensitively, so "GSMDI" opens DIDeviceDetail; the four
				// gsmai variants share AIDeviceDetail and any flag not listed opens Unsupported.
				// An entry lacking id, name, server, port or flag throws JSONException, which is
				// caught, and nothing opens.
				String sType = ((JSONObject) jsonObj.getJSONArray("device").get(position + dummyItemNumber)).getString("flag");
				
				bundle.putString("id", ((JSONObject) jsonObj.getJSONArray("device").get(position + dummyItemNumber)).getString("id"));
				bundle.putString("name", ((JSONObject) jsonObj.getJSONArray("device").get(position + dummyItemNumber)).getString("name"));
				bundle.putString("server", ((JSONObject) jsonObj.getJSONArray("device").get(position + dummyItemNumber)).getString("server"));
				bundle.putInt("port", ((JSONObject) jsonObj.getJSONArray("device").get(position + dummyItemNumber)).getInt("port"));
				bundle.putString("type", sType);
			
				if (sType.equalsIgnoreCase("gsmswitch")) {
					Intent intent = new Intent(DeviceGrid.this, DODeviceDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (sType.equalsIgnoreCase("gsmdi")) {
					Intent intent = new Intent(DeviceGrid.this, DIDeviceDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
				else if (sType.equalsIgnoreCase("gsmevent")) {
					Intent intent = new Intent(DeviceGrid.this, EventDeviceDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				else if (sType.equalsIgnoreCase("gsmai-4ma-20ma-12bit") 
						|| sType.equalsIgnoreCase("gsmai-0ma-20ma-12bit")
						|| sType.equalsIgnoreCase("gsmai-0v-5v-12bit")
						|| sType.equalsIgnoreCase("gsmai-0v-10v-12bit")) {
					Intent intent = new Intent(DeviceGrid.this, AIDeviceDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (sType.equalsIgnoreCase("group")) {
					Intent intent = new Intent(DeviceGrid.this, GridGroupDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (sType.equalsIgnoreCase("gsm-v-ai")) {
					Intent intent = new Intent(DeviceGrid.this, VAIDeviceDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (sType.equalsIgnoreCase("gsm-v-ai_integral")) {
					Intent intent = new Intent(DeviceGrid.this, VIntegralDeviceDetail.class);
					intent.putExtras(bundle);
					
					startActivity(intent);
				} else if (sType.equalsIgnoreCase("gsmdi-monitor")) {
					Intent intent = new Intent(DeviceGrid.this, VAIDIMonitorDetail.class);
					intent.putExtras(bundle);
					
					startActivity(intent);
				} else if (sType.equalsIgnoreCase("gsm-scada-monitor")) {
					Intent intent = new Intent(DeviceGrid.this, VSMonitorDetail.class);
					intent.putExtras(bundle);
					
					startActivity(intent);
				}  else if (sType.equalsIgnoreCase("weburl")) {
					Intent intent = new Intent(DeviceGrid.this, URLDetail.class);
					intent.putExtras(bundle);
					
					startActivity(intent);
				} else if (sType.equalsIgnoreCase("modbus_rtu")) {
					Intent intent = new Intent(DeviceGrid.this, ModbusRTUDetail.class);
					intent.putExtras(bundle);
					
					startActivity(intent);
				} else if (sType.equalsIgnoreCase("gsm-v-int")) {
					Intent intent = new Intent(DeviceGrid.this, VIntDeviceDetail.class);
					intent.putExtras(bundle);
					
					startActivity(intent);
				} else {
					Intent intent = new Intent(DeviceGrid.this, Unsupported.class);
					intent.putExtras(bundle);					
					startActivity(intent);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

        }
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	public void onResume() {		
		super.onResume();
		
		// Connectivity is checked on every resume, not only at creation, so a connection lost
		// while another screen was open is caught on return.
		ConnectionManager conn = new ConnectionManager();
		boolean b = conn.isConnected(this);
		
		if (!b) {
			// The dialog's button finishes the activity.
			new AlertDialog.Builder(this)
			.setTitle(R.string.title_no_connection)
			.setMessage(R.string.desc_no_connection)
			.setPositiveButton(
					R.string.action_no_connection,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							DeviceGrid.this.finish();						}
					})
			.show();
		} else if (null != mainThread) {
			mainThread.listDevice(clientID);
		}
	}
	
	/**
	 * Requests the device list again; like removeItem it needs mainThread, which onCreate sets
	 * only when online.
	 */
	public void reload() {
		mainThread.listDevice(clientID);
	}
	
	/**
	 * Sends the delete request for the given id; the grid only changes once update receives new
	 * data.
	 */
	public void removeItem(String deviceID) {
		mainThread.deleteDevice(clientID, deviceID);
	}
	
	public void update(JSONObject data) {
		// When getGroupItem returns null, jsonObj becomes null and the grid keeps its previous
		// adapter. The context menu actions and taps check jsonObj and then do nothing.
		jsonObj = getGroupItem(data, "");
		if (null != jsonObj) {
			ArrayList<HashMap<String, Object>> listItem = getData(jsonObj);
			
			// The adapter binds each row's "image" and "title" keys to the item layout's image and
			// text views, so the order of getData's list is the grid order.
			SimpleAdapter simpleAdapter = new SimpleAdapter(this,listItem, 
					R.layout.gridview_item, 
					new String[] { "image","title"}, 
					new int[] { R.id.gridview_imageview,R.id.gridview_textview});
	        gridView.setAdapter(simpleAdapter);
		}
	}
	
	// Returns a copy of the data whose device list holds only devices without a group
	public JSONObject getGroupItem(JSONObject data, String groupName) {
		// Round-trips data through its string form, so the returned object is a separate copy and
		// replacing its device array leaves data unchanged.
		JSONTokener jsonParser = new JSONTokener(data.toString());
		JSONObject jbData;
		try {
			jbData = (JSONObject) jsonParser.nextValue();
			if (null != jbData) {
				JSONArray temp1 = new JSONArray();
				int nIndex = 0;
				JSONArray newDeviceList = jbData.getJSONArray("device");
				for (int i = 0; i < newDeviceList.length(); i++) {
					// Kept entries are packed at consecutive indices through nIndex: A with an
					// empty group, B in group g1 and C with an empty group become [A, C], so grid
					// position 1 then means C. An entry without a "group" key throws, and the
					// whole method returns null.
					if (newDeviceList.getJSONObject(i).getString("group").length() == 0) {
						temp1.put(nIndex++, newDeviceList.getJSONObject(i));
					}
				}
				// When every device is grouped, an empty device array is still stored and
				// returned, giving an empty grid.
				if (temp1.length() >= 0) {
					jbData.put("device", temp1);
					return jbData;
	 			} 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fills the connection-parameter dialog from a device detail reply and shows it, titled with
	 * the long-pressed device's name on a second line; it does nothing unless the popup flag is
	 * set. The reply's n4 drives the keep-last-value checkbox and n9 the DI delay field.
	 */
	public void updateDeviceDetail(JSONObject data) {
		if (mainThread.getPopup()) {
			try {
				int aliveInterval = data.getInt("clientAliveInterval");
				int aliveCountMax = data.getInt("clientAliveCountMax");
				// Only exactly 1 checks the box; 0 or any other value leaves it unchecked.
				int keepLastValue = data.getInt("n4");
				int diDelay = data.getInt("n9");
				
				EditText aliveIntervalVal = (EditText)updateConnectionParam.findViewById(R.id.aliveInterval);
				String value = String.valueOf(aliveInterval);
				aliveIntervalVal.setText(value.toCharArray(), 0, value.length());
				
				EditText aliveCountMaxVal = (EditText)updateConnectionParam.findViewById(R.id.aliveCountMaxText);
				value = String.valueOf(aliveCountMax);
				aliveCountMaxVal.setText(value.toCharArray(), 0, value.length());
				
				CheckBox keepLastValueVal = (CheckBox)updateConnectionParam.findViewById(R.id.keepLastValue);
				if (1 == keepLastValue) {
					keepLastValueVal.setChecked(true);
				} else {
					keepLastValueVal.setChecked(false);	
				}
				
				EditText diDelayVal = (EditText)updateConnectionParam.findViewById(R.id.diDelayText);
				value = String.valueOf(diDelay);
				diDelayVal.setText(value.toCharArray(), 0, value.length());
				
				// The name is read using itemLongClickSelected as it stands when this runs, so it
				// names whichever item was long-pressed most recently.
				String sDeviceName = ((JSONObject) jsonObj.getJSONArray("device").get(itemLongClickSelected + dummyItemNumber)).getString("name");
				String sTitle = getResources().getString(R.string.menu_update_connection_param);
				sTitle = sTitle + "\n" + sDeviceName;
				
				updateConnectionParamDialog.setTitle(sTitle);
				
				updateConnectionParamDialog.show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void onContextMenuClosed(Menu menu)
    {
        super.onContextMenuClosed(menu);
    }
	
	/**
	 * Shows the message as a short toast, prefixed by the error1 string resource.
	 */
	public void error(String errorMessage) {
		String se = getResources().getString(R.string.error1);
		displayToast(se + errorMessage);
	}
	
	/**
	 * Builds one row per device entry with an icon resource id under "image" and the name under
	 * "title", the two keys the SimpleAdapter in update binds.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject data)
	{
	      ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
	      if (null != data) {
		      JSONArray jsonArray;
				try {
					jsonArray = data.getJSONArray("device");
					if (null != jsonArray) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							if (null != jsonObject) {
								// getString throws on a missing name rather than returning null,
								// so such an entry ends the loop; the catch below then returns the
								// rows already built, dropping that entry and every later one.
								String title = jsonObject.getString("name");
								if (null != title) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									
									String sType = jsonObject.getString("flag");	
									
									// Icons follow the flag case-insensitively; the six analog
									// types share one icon, both monitor types share the camera
									// icon, gsm-v-int reuses the multiple-inputs icon, and any
									// other flag gets the default icon.
									if (sType.equalsIgnoreCase("gsmswitch")) {
										map.put("image", R.drawable.relay_32);
									} else if (sType.equalsIgnoreCase("gsmdi")) {
										map.put("image", R.drawable.multiple_inputs_32);
									} else if (sType.equalsIgnoreCase("gsmevent")) {
										map.put("image", R.drawable.button_32);
									} else if (sType.equalsIgnoreCase("gsmai-4ma-20ma-12bit") 
											|| sType.equalsIgnoreCase("gsmai-0ma-20ma-12bit")
											|| sType.equalsIgnoreCase("gsmai-0v-5v-12bit")
											|| sType.equalsIgnoreCase("gsmai-0v-10v-12bit")
											|| sType.equalsIgnoreCase("gsm-v-ai")
											|| sType.equalsIgnoreCase("gsm-v-ai_integral")) {
										map.put("image", R.drawable.infrared_beam_sensor_32);
									} else if (sType.equalsIgnoreCase("gsmdi-monitor")) {
										map.put("image", R.drawable.video_camera_32);
									} else if (sType.equalsIgnoreCase("gsm-scada-monitor")) {
										map.put("image", R.drawable.video_camera_32);
									} else if (sType.equalsIgnoreCase("group")) {
										map.put("image", R.drawable.opened_folder_32);
									} else if (sType.equalsIgnoreCase("weburl")) {
										map.put("image", R.drawable.document_32);
									} else if (sType.equalsIgnoreCase("modbus_rtu")) {
										map.put("image", R.drawable.server_32);
									} else if (sType.equalsIgnoreCase("gsm-v-int")) {
										map.put("image", R.drawable.multiple_inputs_32);
									} else {
										map.put("image", R.drawable.tabbar_smartplug_sel);
									}
									
									map.put("title", title);
									mylist.add(map);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	      }	      
	      return mylist;
	}
	
	/**
	 * Short-duration toast shown with this activity as its context.
	 */
	private void displayToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
}

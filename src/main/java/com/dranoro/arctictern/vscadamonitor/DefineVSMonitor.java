/*
 * Assembles a "gsm-scada-monitor" virtual device from the input devices and panels that MainThread
 * holds under a key of the form type|server|port, then sends its JSON definition. onResume reads
 * name, type, server and port from the launching intent, builds that key and shows how many
 * devices and panels are stored. Two image buttons open InputDeviceList and PanelList with the
 * same four extras, and a third opens VSMonitorFAQ. On save, ItemClickEvent requires exactly one
 * panel: either a custom-source panel, or a table-based panel whose templates match the input
 * devices one for one. It also requires a non-empty name and password. It then sends the
 * definition through MainThread and clears both stored arrays for the key. If any check fails,
 * nothing is sent.
 */
package com.dranoro.arctictern.vscadamonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;
import com.dranoro.arctictern.vscadamonitor.panel.other.VSMonitorFAQ;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefineVSMonitor extends Activity {
	private MainThread mainThread = null;
	private ImageView  ioImage, panelImage, faqImage;
	private TextView   ioText, panelText, resultText;
	private EditText   deviceNameInput, devicePasswordInput;
	private Button     saveButton;
	
    /**
     * The client id is passed to MainThread when the definition is sent.
     */
    String clientID = null;
    
	/**
	 * These come from the launching intent. They build the lookup key and the send target, and are
	 * forwarded to the two list screens.
	 */
	private String name = null;
	private String type = null;
	private String server = null;
	private int    port  = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // generate client id
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        clientID = deviceIDManager.getUUID(this);

		// set main thread handler
		mainThread = MainThread.getMainThread();
		// Registers this activity with the shared MainThread under its own setter.
		mainThread.setAct_vsmonitor_define(this);

		setTitle(R.string.item_create_scada_vmonitor);

		setContentView(R.layout.define_scada_monitor);

		deviceNameInput     = (EditText)   findViewById(R.id.deviceName);
		devicePasswordInput = (EditText)   findViewById(R.id.devicePassword);
		ioText              = (TextView)   findViewById(R.id.inputDeviceLabel);
		ioImage             = (ImageView)  findViewById(R.id.inputDeviceImageView);
		panelText           = (TextView)   findViewById(R.id.panelLabel);
		panelImage          = (ImageView)  findViewById(R.id.panelImageView);
		faqImage            = (ImageView)  findViewById(R.id.faqImageView);
		saveButton          = (Button)     findViewById(R.id.saveButton);
		resultText          = (TextView)   findViewById(R.id.resultLabel);

		// Passes the same four extras on, so InputDeviceList receives the connection this screen
		// was opened with.
		ioImage.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) { 
            	Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("type", type);
                bundle.putString("server", server);
                bundle.putInt("port", port);
            	
                Intent intent=new Intent();
                intent.setClass(DefineVSMonitor.this, InputDeviceList.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } 
        });

		// Works the same way as the device button, but opens PanelList.
		panelImage.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) { 
            	Bundle bundle = new Bundle();
                bundle.putString("name", name);
                bundle.putString("type", type);
                bundle.putString("server", server);
                bundle.putInt("port", port);
            	
                Intent intent=new Intent();
                intent.setClass(DefineVSMonitor.this, PanelList.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } 
        });

		faqImage.setOnClickListener(new View.OnClickListener() { 
            @Override 
            public void onClick(View v) { 
                Intent intent=new Intent();
                intent.setClass(DefineVSMonitor.this, VSMonitorFAQ.class);
                startActivity(intent);
            } 
        });

		saveButton.setOnClickListener(new ItemClickEvent());

	}

	@Override
	public void onResume() {
		super.onResume();

	    Intent intent = getIntent();//getIntent将该项目中包含的原始intent检索出来，将检索出来的intent赋值给一个Intent类型的变量intent
	    Bundle bundle = intent.getExtras();//.getExtras()得到intent所附带的额外数据
	    // The launching intent must carry extras. A missing port reads as 0.
	    name   = bundle.getString("name");
	    type   = bundle.getString("type");
	    server = bundle.getString("server");
	    port   = bundle.getInt("port");
	    
		// For example, type "t", server "s" and port 502 give the key "t|s|502". A null type or
		// server becomes the text "null" in the key.
		String    key      = type + "|" + server + "|" + port;
		JSONArray tempList = null;

		// The counts are recomputed on every resume, so they reflect whatever MainThread holds
		// after returning from the list screens.
		tempList = mainThread.getInputDeviceArray(key);
		
		// No stored array shows a count of 0 rather than leaving the label unchanged.
		if (tempList != null) {
			String text = getResources().getString(R.string.item_device) + ": " + tempList.length();
			ioText.setText(text.toCharArray(), 0, text.length());
		} else {
			String text = getResources().getString(R.string.item_device) + ": " + "0";
			ioText.setText(text.toCharArray(), 0, text.length());	
		}

		// The array kept under getActionArray is the panel list that createDevice later sends as
		// "panel".
		tempList = mainThread.getActionArray(key);
		
		if (tempList != null) {
			String text = getResources().getString(R.string.item_view) + ": " + tempList.length();
			panelText.setText(text.toCharArray(), 0, text.length());
		} else {
			String text = getResources().getString(R.string.item_view) + ": " + "0";
			panelText.setText(text.toCharArray(), 0, text.length());	
		}
	}

	public void error(String errMsg) {

		errMsg = getResources().getString(R.string.error1) + errMsg;

		displayToast(errMsg);

	}

	private void displayToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

    class ItemClickEvent implements View.OnClickListener {
    	/**
    	 * Passes only when there is exactly one panel, its "type" is "panel-custom-src" (ignoring
    	 * case), and the device list is non-null. length() >= 0 holds for any list, so an empty
    	 * device list is accepted.
    	 */
    	private boolean isCustomizedPanel(JSONArray inputDevListJson, JSONArray panelListJson) {    		
    		if (panelListJson != null && panelListJson.length() == 1 && 
    			inputDevListJson != null && inputDevListJson.length() >= 0) {
    			try {
    				String type = panelListJson.getJSONObject(0).getString("type");
    				if (type.equalsIgnoreCase("panel-custom-src")) {
        				return true;
        			}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}    					
    		}
    			
    		return false;
    	}
    	
    	/**
    	 * Decides whether one table template can display one input device. The io object needs id,
    	 * type, min and max, with a type from the ten listed. The template needs type, src, name,
    	 * width, height and data, with one of six template types. Then each template type accepts
    	 * only certain io types. Unlike the panel checks, these comparisons are case-sensitive.
    	 */
    	private boolean checkTemplateIOMatch(JSONObject template, JSONObject io) {
    		if (template != null && io != null) {
    			try {
    				if (io.has("id") && io.has("type") && io.has("min") && io.has("max")) {
        				String IOType = io.getString("type");
        				if (IOType.equals("gsmswitch") || 
        					IOType.equals("gsmdi") ||
        					IOType.equals("gsmai-4ma-20ma-12bit") ||
        					IOType.equals("gsmai-0ma-20ma-12bit") ||
        					IOType.equals("gsmai-0v-5v-12bit")    ||
        					IOType.equals("gsmai-0v-10v-12bit")   ||

        					IOType.equals("modbus_rtu_io")        ||
        					IOType.equals("gsm-v-ai")             ||
        					IOType.equals("gsm-v-ai_integral")    ||
        					IOType.equals("gsm-v-int")) {
        					// Check template fields
        					if (template.has("type") && template.has("src") && template.has("name") && 
        						template.has("width") && template.has("height") && template.has("data")) {
        						String templateType = template.getString("type");
        						// Any template type outside the six supported ones fails at once.
        						if (templateType.equals("template-tb-value-image-read-int") == false && 
        							templateType.equals("template-tb-value-image-write-int") == false && 
        							templateType.equals("template-tb-name-value-read-int") == false && 
        							templateType.equals("template-tb-add-sub-write-int") == false &&
        							templateType.equals("template-tb-name-value-read-float") == false && 
        							templateType.equals("template-tb-add-sub-write-float") == false) {
        							return false;
        						} else {
        							// Value-image templates need every "data" item to have value,
        							// image and name. An empty data array passes. For example, the
        							// read variant accepts gsmdi, but the write variant paired
        							// with gsmdi matches no branch and falls through to false.
        							if (templateType.equals("template-tb-value-image-read-int") && 
        								(IOType.equals("gsmswitch") ||
        								IOType.equals("gsmdi") ||
        								IOType.equals("modbus_rtu_io") ||
        								IOType.equals("gsm-v-int"))) {
        								JSONArray data = template.getJSONArray("data");
        								for (int i = 0; i < data.length(); i++) {
        									JSONObject curItem = data.getJSONObject(i);
        									if (curItem.has("value") == false ||
        										curItem.has("image") == false ||
        										curItem.has("name") == false) {
        										return false;
        									}
        								}
        								return true;
        							} else if (templateType.equals("template-tb-value-image-write-int") && 
            								(IOType.equals("gsmswitch") ||
            								IOType.equals("modbus_rtu_io"))) {
            								JSONArray data = template.getJSONArray("data");
            								for (int i = 0; i < data.length(); i++) {
            									JSONObject curItem = data.getJSONObject(i);
            									if (curItem.has("value") == false ||
            										curItem.has("image") == false ||
            										curItem.has("name") == false) {
            										return false;
            									}
            								}
            								return true;
            						} else if (templateType.equals("template-tb-name-value-read-int") && 
            								(IOType.equals("gsmswitch") ||
            								IOType.equals("gsmdi") ||
            								IOType.equals("modbus_rtu_io") ||
            								IOType.equals("gsm-v-int"))) {
            							// Name-value integer reading needs nothing from "data".
            							return true;
            						} else if (templateType.equals("template-tb-name-value-read-float") && 
            								(IOType.equals("modbus_rtu_io") ||
            								IOType.equals("gsm-v-ai") ||
            								IOType.equals("gsm-v-ai_integral") ||
            								IOType.equals("gsmai-4ma-20ma-12bit") ||
                    					    IOType.equals("gsmai-0ma-20ma-12bit") ||
                    					    IOType.equals("gsmai-0v-5v-12bit")    ||
                    					    IOType.equals("gsmai-0v-10v-12bit")   ||
            								IOType.equals("gsmswitch") ||
            								IOType.equals("gsmdi") ||
            								IOType.equals("gsm-v-int"))) {
            							// Float reading accepts every listed io type except
            							// "gsmai" types on the integer side. For example,
            							// gsmai-0v-5v-12bit with this template returns true.
            							return true;
            						} else if (templateType.equals("template-tb-add-sub-write-int") && 
            								(IOType.equals("gsmswitch") ||
            								IOType.equals("modbus_rtu_io"))) {
            							// Add/sub integer writing needs exactly one data item, and
            							// that item needs a "step". Any other shape falls through
            							// to false.
            							JSONArray data = template.getJSONArray("data");
            							if (data != null && data.length() == 1) {
            								JSONObject item = data.getJSONObject(0);
            								if (item != null && item.has("step")) {
            									return true;
            								}
            							} 
            						} else if (templateType.equals("template-tb-add-sub-write-float") && 
            								IOType.equals("modbus_rtu_io")) {
            							// Float add/sub writing is limited to modbus_rtu_io and
            							// needs a single item with step, minUI and maxUI.
            							JSONArray data = template.getJSONArray("data");
            							if (data != null && data.length() == 1) {
            								JSONObject item = data.getJSONObject(0);
            								if (item != null && item.has("step") && item.has("minUI") && item.has("maxUI")) {
            									return true;
            								}
            							} 
            						}
        						}
        					}
        				}     				
        			}
        		}catch (JSONException e) {
    				e.printStackTrace();
    			}  
    		}
    		
    		// Reached when any required field or type pairing is missing, or when parsing throws.
    		return false;
        }
    	
    	/**
    	 * Needs exactly one panel, of type "panel-table-based" ignoring case. Its "data" templates
    	 * must be non-empty and equal in count to the input devices. Template i is checked against
    	 * device i, so the order of the devices matters. For example, 3 templates and 2 devices
    	 * give false without checking any pair.
    	 */
    	private boolean isTableBasedPanel(JSONArray inputDevListJson, JSONArray panelListJson) {
    		if (panelListJson != null && panelListJson.length() == 1) {
    			try {
    				JSONObject panel = panelListJson.getJSONObject(0);
    				if (panel.getString("type").equalsIgnoreCase("panel-table-based")) {
    					JSONArray templateList = panel.getJSONArray("data");
        				if (templateList != null && templateList.length() > 0 && inputDevListJson != null && inputDevListJson.length() > 0 && templateList.length() == inputDevListJson.length()) {
        					for (int i = 0; i < templateList.length(); i++) {
        						if (checkTemplateIOMatch(templateList.getJSONObject(i), inputDevListJson.getJSONObject(i)) == false) {
        							return false;
        						}
        					}
        					
        					return true;
        				}
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    		}
    		
    		return false;
    	}
    	
    	/**
    	 * Reads the name and password with surrounding spaces removed, then looks up the same key
    	 * that onResume shows counts for.
    	 */
    	private void createDevice() {
    		String devName     = deviceNameInput.getText().toString().trim();
    		String devPassword = devicePasswordInput.getText().toString().trim();
    		String type        = "gsm-scada-monitor";
    		
    		String    key = DefineVSMonitor.this.type + "|" + DefineVSMonitor.this.server + "|" + DefineVSMonitor.this.port;

    		
    		JSONArray IODevices = DefineVSMonitor.this.mainThread.getInputDeviceArray(key);
    		if (IODevices == null) {
    			// A missing device list becomes empty. A custom panel can still pass with it, but
    			// a table-based panel cannot, because it needs at least one device.
    			IODevices = new JSONArray();
    		}
    		JSONArray panels  = DefineVSMonitor.this.mainThread.getActionArray(key);
    		// The custom-panel test runs first, and the table-based test runs only if it fails.
    		// Name and password must both be non-empty after trimming.
    		if ((isCustomizedPanel(IODevices, panels) == true || isTableBasedPanel(IODevices, panels) == true) && devName != null && devName.length() > 0 && 
    			devPassword != null && devPassword.length() > 0 && IODevices != null && panels != null) {
    			
    			try {
					JSONObject vDevice = new JSONObject();
					vDevice.put("name", devName);
					vDevice.put("password", devPassword);
					vDevice.put("type", type);
					vDevice.put("io", IODevices);
					vDevice.put("panel", panels);
    				// The definition holds the keys name, password, type ("gsm-scada-monitor"), io
    				// and panel. It is sent as a string with the client id, server and port.
    				DefineVSMonitor.this.mainThread.createVDeviceInstanceWithDefination(DefineVSMonitor.this.clientID, vDevice.toString(), DefineVSMonitor.this.server, DefineVSMonitor.this.port);
        			
        			// The stored arrays for the key are cleared only after the send call, so a
        			// JSONException while building vDevice leaves them as they were.
        			DefineVSMonitor.this.mainThread.setActionArray(key, null);
        			DefineVSMonitor.this.mainThread.setInputDeviceArray(key, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    		}
    	}
    	
        /**
         * Every press re-runs all the checks against what MainThread currently holds for the key.
         */
        public void onClick(View view) {
        	createDevice();
        }
    }
}

/*
 * Edits the range and unit of one analog channel and sends them to the server through the shared
 * MainThread. onResume fills the three fields from the extras passed by the detail screen and
 * registers the activity with MainThread. The button checks the fields and sends the new values as
 * a JSON string through updateAIDeviceSetting.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONException;
import org.json.JSONObject;

public class AIDeviceSetting extends Activity {
	private MainThread mainThread;
	private EditText minValue;
	private EditText maxValue;
	private EditText unit;
	private Button btn;
	private String deviceID;
	private String deviceName;
	private String server;
	private int port;
	private String ai_type;
	/**
	 * These values come from the detail screen's extras and are used only to pre-fill the edit
	 * fields.
	 */
	private float minValueDevice;
	private float maxValueDevice;
	private String unitDevice;
	String clientID;
	
	public AIDeviceSetting(){
		mainThread = null;
		deviceID = null;
		deviceName = null;
		server = null;
		port = 0;
		ai_type = null;
		minValueDevice = 0;
		maxValueDevice = 0;
		unitDevice = null;
		clientID = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(AIDeviceSetting.this);
		
		mainThread = MainThread.getMainThread();
		setContentView(R.layout.aidevicesetting);
		
		minValue = (EditText) findViewById(R.id.minValue);
		maxValue = (EditText) findViewById(R.id.maxValue);
		unit = (EditText) findViewById(R.id.unit);
		
		btn = (Button) findViewById(R.id.btnLogin);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				String minValuestr = minValue.getText().toString().trim();
				String maxValuestr = maxValue.getText().toString().trim();
				String unitstr = unit.getText().toString().trim();
				
				// All three fields must be non-empty after trimming. A non-numeric min or max is
				// caught below and nothing is sent, with no message to the user. For example, "4",
				// "20" and "mA" send minValue 4.0, maxValue 20.0 and unit "mA".
				if(minValuestr != null && minValuestr.length() > 0 && maxValuestr != null && maxValuestr.length() > 0 && unitstr != null && unitstr.length() > 0){
					try{
						float minValue_ = Float.parseFloat(minValuestr);
						float maxValue_ = Float.parseFloat(maxValuestr);
						JSONObject json = new JSONObject();        		
		        		json.put("minValue", minValue_);
		        		json.put("maxValue", maxValue_);
		        		json.put("unit", unitstr);		        		
		        		mainThread.updateAIDeviceSetting(clientID, deviceID, json.toString(), server, port);
	        		}catch (NumberFormatException err){
	        			err.printStackTrace();
	        		}catch (JSONException err){
	        			err.printStackTrace();
	        		}
				}
 		}});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registration with MainThread happens on every resume, before the fields are filled.
		mainThread.setAct_ai_device_setting(this);
		Bundle bundle = getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		ai_type = bundle.getString("type");
		minValueDevice = bundle.getFloat("minValue");
		maxValueDevice = bundle.getFloat("maxValue");
		unitDevice = bundle.getString("unitDevice");
		
		AIDeviceSetting.this.setTitle(deviceName);
		
		// Filling the fields on each resume overwrites any unsent edits when the screen returns to
		// the foreground.
		minValue.setText(String.valueOf(minValueDevice));
		maxValue.setText(String.valueOf(maxValueDevice));		
		unit.setText(unitDevice);
	}

	/**
	 * The error code is appended to the localized error1 string and shown as a short toast.
	 */
	public void error(String errCode){
		String toast = this.getResources().getString(R.string.error1);
		displayToast(toast+errCode);
	}
	
	private void displayToast(String str) {
	    Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}

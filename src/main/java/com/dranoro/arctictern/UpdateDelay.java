/*
 * Form that schedules one delayed on or off action for a device. The user picks one of six fixed
 * delays and an action. Saving adds the delay to the current time, formats the result, and sends
 * it in a JSON object through MainThread.addDeviceDelay. onCreate registers the activity with
 * MainThread. Each resume reads the device and connection extras and resets the choices to 5
 * minutes and On. update() and error() only show toasts.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDelay extends Activity{
	private MainThread mainThread = null;
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	
	private RadioButton _5minutes;
	private RadioButton _10minutes;
	private RadioButton _30minutes;
	private RadioButton _60minutes;
	private RadioButton _90minutes;
	private RadioButton _120minutes;
	private RadioButton _other;
	private RadioButton on;
	private RadioButton off;
	private String delayTime;
	
	String clientID = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
        setTitle(R.string.title_add_delay);
        mainThread = MainThread.getMainThread();
        // Registers this activity with the shared MainThread before any delay request is sent from
        // the save button.
        mainThread.setAct_device_delay_detail(this);
        setContentView(R.layout.updatedelay);
        
        _5minutes = (RadioButton)findViewById(R.id.radio1);
        _10minutes = (RadioButton)findViewById(R.id.radio2);
        _30minutes = (RadioButton)findViewById(R.id.radio3);
        _60minutes = (RadioButton)findViewById(R.id.radio4);
        _90minutes = (RadioButton)findViewById(R.id.radio5);
        _120minutes = (RadioButton)findViewById(R.id.radio6);
        _other = (RadioButton)findViewById(R.id.radio7);
        on = (RadioButton)findViewById(R.id.radio8);
        off = (RadioButton)findViewById(R.id.radio9);
        button = (Button)findViewById(R.id.save);
        
        button.setOnClickListener(new ItemClickEvent());
        
        // The "other" option is hidden, so the user can only pick one of the six fixed delays.
        _other.setVisibility(View.INVISIBLE);
    }
	
	private Button button;
    
	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		delayTime = "";
		
		// The defaults are restored on every resume, so earlier choices do not carry over.
		_5minutes.setChecked(true);
		on.setChecked(true);
	}
    
    private void displayToast(String msg){
    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
    
    public void update() {
    	String errorMessage = getResources().getString(R.string.add_delay_success);
    	displayToast(errorMessage);
	}
    
    public void error(String msg){
    	String errorMessage = getResources().getString(R.string.error1);
    	displayToast(errorMessage + msg);
	}
    
    class ItemClickEvent implements View.OnClickListener{
    	public void onClick(View v) {
    		int action = 0;
    		
    		// Starting point in milliseconds since the epoch, to which the chosen delay is added.
    		Date d = new Date();
    		long timeStamp = d.getTime();
    		
    		if (_5minutes.isChecked()){
    			// For example, 5 minutes adds 5 × 60 × 1000 = 300000 ms. The largest, 120 minutes,
    			// adds 7200000, which still fits in int arithmetic.
    			timeStamp += 5 * 60 * 1000;
			}else if (_10minutes.isChecked()){
				timeStamp += 10 * 60 * 1000;
			}else if (_30minutes.isChecked()){
				timeStamp += 30 * 60 * 1000;
			}else if (_60minutes.isChecked()){
				timeStamp += 60 * 60 * 1000;
			}else if (_90minutes.isChecked()){
				timeStamp += 90 * 60 * 1000;
			}else if (_120minutes.isChecked()){
				timeStamp += 120 * 60 * 1000;
			}else if (_other.isChecked()){
				
			}
    		
    		// On sends action 1. Off, or neither being checked, leaves action at 0.
    		if (on.isChecked()){
    			action = 1;
			}else if (off.isChecked()){
				action = 0;
			}

			// The pattern has no zero padding and minutes only, so 9:05 formats as "9:5" and month
			// and day are also unpadded. Seconds are dropped, and the device's default time zone
			// is used.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-M-d H:m");
			
			String timeStr = sDateFormat.format(new Date(timeStamp));
			
			JSONObject jsonObj1;
			try {
				jsonObj1 = new JSONObject();
				// The delay always goes out with flag_time 0 and enable 1. Only time and action
				// depend on the form.
				jsonObj1.put("time", timeStr);
				jsonObj1.put("flag_time", 0);
				jsonObj1.put("action", action);
				jsonObj1.put("enable", 1);
				
				// The JSON is sent as a string.
				mainThread.addDeviceDelay(clientID, deviceID, jsonObj1.toString(), server, port);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
}

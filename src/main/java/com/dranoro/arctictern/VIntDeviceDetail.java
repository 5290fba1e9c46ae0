/*
 * Shows one device's integer reading, its optional min and max bounds, and its unit in a native
 * layout, with links to the history and location screens. Each resume hands the activity to the
 * shared MainThread and requests the device's detail using the ids from the launching intent.
 * Replies arrive through update and updateStatus, which store fields that updateUI then renders.
 * The history link does nothing until a first update has supplied the unit, because its click
 * guard requires it.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;
import com.dranoro.arctictern.vdevice.VAIDeviceHistoryData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Int ai device detail
 * */
public class VIntDeviceDetail extends Activity  implements DeviceDetail{
	private MainThread mainThread = null;
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	/**
	 * Starts at -2. When no status string has arrived, updateUI treats -2 as "no value yet" and
	 * shows the stop text instead of a number.
	 */
	private int state = -2;
    /**
     * Status string from the last detail reply. It is null when the reply's "state" key is absent
     * or is JSON null.
     */
    private String status = null;
    private String ai_type = null;
    
    private int enableMin = 0; // 1 means enabled
    private int enableMax = 0;
    private double minValue = 0;
    private double maxValue = 0;    
    private String unit = null;
    
	private TextView valueText;
	private TextView startText;
	private TextView endText;
	private TextView valueText2;
	
	
	private ImageView image_log;
	private ImageView image_log3;
    String clientID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // clientID goes into every detail request, and both click guards below require it.
        UUIDManager im = UUIDManager.getDeviceIDManager();
        clientID = im.getUUID(this);
        
		mainThread = MainThread.getMainThread();
		setContentView(R.layout.vint);

		// The overlay starts hidden, and updateStatus hides it again after each status reply.
		hideLoading();
		valueText = (TextView)findViewById(R.id.textValue);
		startText = (TextView)findViewById(R.id.textStart);
		endText = (TextView)findViewById(R.id.textEnd);
		valueText2 = (TextView)findViewById(R.id.textValue2);
		
		image_log = (ImageView)findViewById(R.id.image_log);
		image_log3 = (ImageView)findViewById(R.id.image_log3);
		
		image_log.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every one of these must be set. A tap before onResume has read the extras, or
				// before update has parsed "s4" into unit, does nothing.
				if(clientID != null && deviceID != null && deviceName != null && server != null && port!=0 && unit != null){
					
			        Bundle bundle = new Bundle();
			        bundle.putString("id", deviceID);
			        bundle.putString("name", deviceName);
			        bundle.putString("server", server);
			        bundle.putInt("port", port);
			        bundle.putString("type", ai_type);
			        bundle.putString("unitDevice", unit);
         
	            	Intent intent = new Intent();
					intent.setClass(VIntDeviceDetail.this, VAIDeviceHistoryData.class);
			        intent.putExtras(bundle); //data
					startActivity(intent);
				}
			}
		});
        
		image_log3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as the history link except for unit, which the location screen is not
				// given.
				if(clientID != null && deviceID != null && deviceName != null && server != null && port!=0){
					
			        Bundle bundle = new Bundle();
			        bundle.putString("id", deviceID);
			        bundle.putString("name", deviceName);
			        bundle.putString("server", server);
			        bundle.putInt("port", port);
			        bundle.putString("type", ai_type);
         
	            	Intent intent = new Intent();
					intent.setClass(VIntDeviceDetail.this, SetLocation.class);
			        intent.putExtras(bundle); //data
					startActivity(intent);
				}
			}
		});

	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs on every resume, before the detail request below is sent.
		mainThread.setAct_device_detail(this);
		// Expects the launching intent to carry "id", "name", "server", "port" and "type". They
		// are read again on each resume, so they always match the current intent.
		Bundle b = getIntent().getExtras();
		deviceID = b.getString("id");
		deviceName = b.getString("name");
		server =  b.getString("server");
		port = b.getInt("port");
		ai_type = b.getString("type");

		setTitle(deviceName);
		
		// Sends the request through MainThread with this install's clientID and the device's
		// server and port.
		mainThread.deviceDetail(clientID, deviceID, server, port);
	}
	
	@Override
	public void update(JSONObject jsonObj, int state) 
	{
		this.jsonObj = jsonObj;
		this.state = state;
		// Keys are read in order. If one is missing or has the wrong type, the JSONException skips
		// the rest, so later fields keep their old values. updateUI still runs afterwards with
		// whatever was set.
		try {
		    // n2/n3: range bounds, n4/n5: whether each bound is shown
			minValue = jsonObj.getDouble("n2");
			maxValue = jsonObj.getDouble("n3");
			enableMin = jsonObj.getInt("n4");
			enableMax = jsonObj.getInt("n5");
			unit = jsonObj.getString("s4");
			
			// isNull is true for both an absent key and a JSON null, so status is cleared in
			// either case.
			if (jsonObj.isNull("state")){
				status = null;
			}else{
				status = jsonObj.getString("state");
			}
    		
    	} catch (JSONException e1) {
    		e1.printStackTrace();
    	}
		
		updateUI();
	}

	/**
	 * Does nothing here, because this screen shows integer values only.
	 */
	public void update(JSONObject jsonObj, double state) 
	{
	}
	
	@Override
	public void updateStatus(JSONObject update) 
	{
		if(update!= null){
	    	try {
	    		// A reply without an integer "status" throws before state changes, so the display
	    		// and the loading overlay stay as they were.
	    		int stat = update.getInt("status");
            	this.state = stat;
            	
            	updateUI();
                hideLoading();
	    	}catch (JSONException e1) {
	    		e1.printStackTrace();
	    	}
    	}	
	}
	
    private void updateUI(){
            
    	    // A bound is shown only when its flag is exactly 1. For example, minValue 0 with unit
    	    // "C" shows "0.0C". Any other flag hides the view but keeps its space, because
    	    // INVISIBLE is used.
    	    if(1 == enableMin){
                this.startText.setText(String.valueOf(minValue)+this.unit);
                this.startText.setVisibility(View.VISIBLE);
            }else{
                this.startText.setText("");
                this.startText.setVisibility(View.INVISIBLE);
            }
            
            if(1 == enableMax){
                this.endText.setText(String.valueOf(maxValue)+this.unit);
                this.endText.setVisibility(View.VISIBLE);
            }else{
                this.endText.setText("");
                this.endText.setVisibility(View.INVISIBLE);           
            }
            
            // A status string takes priority over the -2 sentinel. "ready" in any letter case
            // shows the stop text, "running" shows the number, and any other string leaves both
            // texts as they were.
            if(this.status != null){
                if(this.status.equalsIgnoreCase("ready")){
                    this.valueText.setText(this.getResources().getString(R.string.item_menu_stop));   
                    this.valueText2.setText(this.getResources().getString(R.string.item_menu_stop)); 
                }else if(this.status.equalsIgnoreCase("running")){
                    this.valueText.setText(String.valueOf(state));
                    this.valueText2.setText(String.valueOf(state)+this.unit);
                }
            }else{
            	// With no status, -2 still means nothing has been received. Any other value is
            	// shown as a number; for example, 25 with unit "%" shows "25" and "25%".
            	if(-2 == this.state){
	                this.valueText.setText(this.getResources().getString(R.string.item_menu_stop));   
	                this.valueText2.setText(this.getResources().getString(R.string.item_menu_stop));     			
            	}else{
                    this.valueText.setText(String.valueOf(state));
                    this.valueText2.setText(String.valueOf(state)+this.unit);            	
            	}
            }
            
    }
    
 	private void displayToast(String text) {
	    int duration = Toast.LENGTH_SHORT;
	    Toast toast = Toast.makeText(VIntDeviceDetail.this, text, duration);
	    toast.show();
	}

	@Override
	public void error(String info){
		// The message is the localized error prefix followed directly by info, with no separator
		// added.
		String error1 = this.getResources().getString(R.string.error1);
		displayToast(error1 + info);
	}
	
	/**
	 * Makes both the loading overlay and its progress bar visible; hideLoading reverses this.
	 */
	private void showLoading() {
	    findViewById(R.id.loading).setVisibility(View.VISIBLE);
	    findViewById(R.id.ProgressBar).setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		findViewById(R.id.loading).setVisibility(View.INVISIBLE);
		findViewById(R.id.ProgressBar).setVisibility(View.INVISIBLE);
	}
}

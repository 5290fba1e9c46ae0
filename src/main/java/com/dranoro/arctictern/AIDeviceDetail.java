/*
 * Shows the live reading of one analog input channel as a read-only seek bar and a scaled number,
 * and opens the history, settings and location screens for that channel. onResume reads the
 * channel's id, name, server, port and type from the launching intent, registers the activity with
 * the shared MainThread and asks it for the device details. update picks this channel's range and
 * unit out of the reply's "setting" array. update and updateStatus both store the raw count in
 * state and redraw through updateUI and setSeekBar. The three image buttons do nothing until a
 * reply has set unit.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIDeviceDetail extends Activity implements DeviceDetail {
	private TextView startText;
	private TextView endText;
	private TextView valueText;
	private SeekBar value_bar;
	private MainThread mainThread;
	private JSONObject jsonObj;
	private String deviceID;
	private String deviceName;
	private String server;
	private int port;
	/**
	 * Raw reading from the device. It starts at -2 until a reply arrives, and it is given
	 * unchanged to the seek bar as its progress.
	 */
	private int state;
	private String ai_type;
	private float minValue;
	private float maxValue;
	private String unit;
	String clientID;
	private ImageView image_log;
	private ImageView image_log2;
	private ImageView image_log3;
	
	public AIDeviceDetail(){
		mainThread = null;		
		jsonObj = null;
		deviceID = null;
		deviceName = null;
		server = null;
		port = 0;
		state =-2;
		ai_type = null;
		minValue = 0;
		maxValue = 0;
		unit = null;
		clientID = null;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(AIDeviceDetail.this);
		
		mainThread = MainThread.getMainThread();
		setContentView(R.layout.ai_12bit);
		
		hideLoading();
		
		valueText = (TextView)findViewById(R.id.textValue);
		startText = (TextView)findViewById(R.id.textStart);
		endText = (TextView)findViewById(R.id.textEnd);
		value_bar = (SeekBar)findViewById(R.id.seekBar1);
		// The bar only displays the reading. setSeekBar enables it just while it sets the progress
		// and then disables it again, so the user can never drag it.
		value_bar.setEnabled(false);
		
		image_log = (ImageView)this.findViewById(R.id.image_log);
        image_log2 = (ImageView)this.findViewById(R.id.image_log2);
        image_log3 = (ImageView)this.findViewById(R.id.image_log3);
        
        image_log.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				// Only update sets unit, after it has parsed the channel's settings, so this guard
				// keeps the history screen from opening before a range and unit are known.
				// minValue and maxValue are passed along for scaling the chart.
				if(clientID != null && deviceID != null && server != null && port != 0 && unit != null){
					Bundle bundle = new Bundle();
				    bundle.putString("id", deviceID);
				    bundle.putString("name", deviceName);
				    bundle.putString("server", server);
				    bundle.putInt("port", port);
				    bundle.putString("type", ai_type);
				    bundle.putFloat("minValue", minValue);
				    bundle.putFloat("maxValue", maxValue);
				    bundle.putString("unitDevice", unit);			    
				    Intent intent = new Intent();
				    intent.setClass(AIDeviceDetail.this, AIDeviceHistoryData.class);
				    intent.putExtras(bundle);
				    
				    startActivity(intent);
				}
	 		}        	
	     });
        image_log2.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				if(clientID != null && deviceID != null && server != null && port != 0 && unit != null){
					Bundle bundle = new Bundle();
					bundle.putString("id", deviceID);
					bundle.putString("name", deviceName);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					bundle.putString("type", ai_type);
					bundle.putFloat("minValue", minValue);
					bundle.putFloat("maxValue", maxValue);
					bundle.putString("unitDevice", unit);
					Intent intent = new Intent();
					intent.setClass(AIDeviceDetail.this, AIDeviceSetting.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
	 		}        	
	     });
        
        image_log3.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
				// The location screen gets only the identity and connection extras, not the range
				// or unit, but the same guard on unit still applies.
				if(clientID != null && deviceID != null && server != null && port != 0 && unit != null){
					Bundle bundle = new Bundle();
					bundle.putString("id", deviceID);
					bundle.putString("name", deviceName);
					bundle.putString("server", server);
					bundle.putInt("port", port);
					bundle.putString("type", ai_type);
					
					Intent intent = new Intent();
					intent.setClass(AIDeviceDetail.this, SetLocation.class);
					intent.putExtras(bundle);
					
					startActivity(intent);
				}
	 		}        	
	     });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registration with the shared MainThread comes before the deviceDetail request below. It
		// is repeated on every resume, so it follows this instance each time it returns to the
		// foreground.
		mainThread.setAct_device_detail(this);
		
		// The launching intent must carry extras. The fields are re-read on every resume, and
		// clientID comes from onCreate.
		Bundle bundle = getIntent().getExtras(); 
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		ai_type = bundle.getString("type");
		
		AIDeviceDetail.this.setTitle(deviceName);
		
		mainThread.deviceDetail(clientID, deviceID, server, port);
	}

	@Override
	public void update(JSONObject jsonObj_, int state_) {	
		jsonObj = jsonObj_;

        JSONArray ai_setting_json;
        
		try {
			// The channel index is the part of deviceID after its last dot, so "x.3" selects
			// setting[3]. An id without a dot leaves range and unit untouched, and updateUI then
			// keeps showing nothing.
			int pos = deviceID.lastIndexOf(".");
	        if(-1 != pos){
	            String sIndex = deviceID.substring(pos + 1);
	            int index = Integer.parseInt(sIndex);
	            if(index >= 0){
	            	ai_setting_json = jsonObj.getJSONArray("setting");
	                JSONObject ai = ai_setting_json.getJSONObject(index);
	                minValue = (float) ai.getDouble("minValue");
	                maxValue = (float) ai.getDouble("maxValue");
	                unit = ai.getString("unit");
	            }
	        }
			
		} catch (JSONException e) {
			// A missing key or index leaves the previous range and unit in place. The new state is
			// still stored and the UI is still redrawn.
			e.printStackTrace();
		}
		state = state_;
		updateUI();
	}
	
	@Override
	public void updateStatus(JSONObject jsonObj){
		// Only the reading changes here, and range and unit stay as the last update set them. The
		// loading overlay is hidden only after the status parses.
		if(jsonObj != null){			
			try {
				state = jsonObj.getInt("status");
				updateUI();
				hideLoading();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setSeekBar(int value){
		double valuef;
		double k;
		DecimalFormat fnum = new DecimalFormat("##0.00");
		value_bar.setEnabled(true);
		
		// The raw count becomes the progress. The displayed value maps the count to input units
		// and then linearly onto minValue..maxValue. Example for 4-20 mA with range 0..100: count
		// 2048 gives 20*2048/4096 = 10 mA, then 100/16*(10-4) = 37.5, shown as "37.50".
		if(unit != null){
			value_bar.setProgress(value);
			if(ai_type.equals("gsmai-4ma-20ma-12bit")){
				valuef = value;
				valuef = 20.0*valuef/4096;
				k = (maxValue - minValue)/16*(valuef-4) + minValue;
				valueText.setText(String.valueOf(fnum.format(k)));
			}
			else if(ai_type.equals("gsmai-0ma-20ma-12bit")){
				valuef = value;
				valuef = (20.0)*valuef/4096;
				k = (maxValue - minValue)/(20.0)*(valuef-0) + minValue;
				valueText.setText(String.valueOf(fnum.format(k)));
			}
			else if(ai_type.equals("gsmai-0v-5v-12bit")){
				// Voltage types use the same two steps. Count 1024 on 0-5 V is 5*1024/4096 = 1.25
				// V, which on range 0..100 gives 100/5*1.25 = 25.00.
				valuef = value;
				valuef = 5.0*valuef/4096;
				k = (maxValue - minValue)/(5.0)*(valuef-0) + minValue;
				valueText.setText(String.valueOf(fnum.format(k)));
			}
			else if(ai_type.equals("gsmai-0v-10v-12bit")){
				valuef = value;
				valuef = 10.0*valuef/4096;
				k = (maxValue - minValue)/(10.0)*(valuef-0) + minValue;
				valueText.setText(String.valueOf(fnum.format(k)));
			}
		}
		value_bar.setEnabled(false);
	}
	
	private void updateUI(){		
		// Nothing is drawn until both type and unit are known. An unrecognized type still gets its
		// range labels but no value.
		if(ai_type != null && unit != null){			
			if(ai_type.equals("gsmai-4ma-20ma-12bit")){
				setSeekBar(state);
			}
			else if(ai_type.equals("gsmai-0ma-20ma-12bit")){
				setSeekBar(state);
			}
			else if(ai_type.equals("gsmai-0v-5v-12bit")){
				setSeekBar(state);
			}
			else if(ai_type.equals("gsmai-0v-10v-12bit")){
				setSeekBar(state);
			}
			
			startText.setText(String.valueOf(minValue)+unit);
			endText.setText(String.valueOf(maxValue)+unit);
		}
	}
	
	private void displayToast(String str) {
	    Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void error(String errCode) {
		String toast = this.getResources().getString(R.string.error1);
		displayToast(toast+errCode);
	}
	
	private void showLoading(){
		this.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		this.findViewById(R.id.ProgressBar).setVisibility(View.VISIBLE);
	}
	
	private void hideLoading(){
		this.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
		this.findViewById(R.id.ProgressBar).setVisibility(View.INVISIBLE);
	}
}

/*
 * Shows a device's numeric reading with its unit, optional min and max labels, and a disabled seek
 * bar placed between those bounds. onResume reads the device extras, sets the title and calls
 * mainThread.deviceDetail. update(JSONObject, double) stores the bounds, unit and status from the
 * object passed in, while updateStatus replaces only the reading; both end in updateUI. Two icons
 * open the history screen and the location screen with the same extras. The activity registers
 * itself with mainThread in onCreate and clears that registration in onDestroy.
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
import com.dranoro.arctictern.vdevice.VAIDeviceHistoryData;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class VAIDeviceDetail extends Activity implements DeviceDetail {
    private MainThread      mainThread = null; 
    private JSONObject      jsonObj = null;
    private String          deviceID = null;
    private String          deviceName = null;
    private String          server = null;
    private int             port = 0;
    /**
     * Starts at -2. When there is no status string, updateUI shows the stop text for exactly -2
     * and the number for any other value.
     */
    private double			state = -2;
    private String			status = null;
    private String			ai_type = null;
    /**
     * A value of 1 shows the matching bound label and any other value hides it. The bar is
     * positioned only when both flags are 1.
     */
    private int				enableMin = 0;
    private int				enableMax = 0;
    private double			minValue = 0;
    private double			maxValue = 0;
    private String			unit = null;
    private TextView 		valueText;
    private TextView 		startText;
    private TextView 		endText;
    private SeekBar 		value_bar;
    private TextView 		valueText2;
    private ImageView		image_log;
    private ImageView		image_log3;
    String clientID= null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        clientID = deviceIDManager.getUUID(this);
        
        mainThread = MainThread.getMainThread();
        mainThread.setAct_vai_detail(this);

        setContentView(R.layout.vai);			
        
        // The loading overlay starts hidden, and updateStatus hides it again after each reading.
        hideLoading();
        
        valueText = (TextView)findViewById(R.id.textValue);
        startText = (TextView)findViewById(R.id.textStart);
        endText = (TextView)findViewById(R.id.textEnd);
        valueText2= (TextView)findViewById(R.id.textValue2);
        
        value_bar = (SeekBar) findViewById(R.id.seekBar1);
        // The bar only displays the value. updateUI enables it briefly around setProgress and then
        // disables it again.
        value_bar.setEnabled(false);
        
        image_log = (ImageView) findViewById(R.id.image_log);
        image_log3 = (ImageView) findViewById(R.id.image_log3);
        image_log.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the history screen only once every listed field is set. unit is filled by
				// update(), so the click does nothing until the first detail object has arrived.
				if (clientID == null || deviceID == null || deviceName == null
						|| server == null || port == 0
						|| unit == null) {
		          return;
		        }
	        	
				Bundle bundle = new Bundle();
	            bundle.putString("id", deviceID);
	            bundle.putString("name", deviceName);
	            bundle.putString("server", server);
	            bundle.putInt("port", port);
	            bundle.putString("type", ai_type);
	            bundle.putString("unitDevice", unit);
	            Intent intent = new Intent();
	            intent.setClass(VAIDeviceDetail.this, VAIDeviceHistoryData.class);
	            intent.putExtras(bundle);
	            VAIDeviceDetail.this.startActivity(intent);
            }
        });
        image_log3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the history icon, this check does not require deviceName.
				if (clientID == null || deviceID == null || 
						 server == null || port == 0
						|| unit == null) {
		          return;
		        }
	        	
				Bundle bundle = new Bundle();
	            bundle.putString("id", deviceID);
	            bundle.putString("name", deviceName);
	            bundle.putString("server", server);
	            bundle.putInt("port", port);
	            bundle.putString("type", ai_type);
	            Intent intent = new Intent();
	            intent.setClass(VAIDeviceDetail.this, SetLocation.class);
	            intent.putExtras(bundle);
	            VAIDeviceDetail.this.startActivity(intent);
            }
        });
    }
	
	@Override
    public void onResume() {		
        super.onResume();
        Bundle bundle = this.getIntent().getExtras();
        deviceID = bundle.getString("id");
        deviceName = bundle.getString("name");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        ai_type = bundle.getString("type");
        this.setTitle(deviceName);
        // Runs on every resume, so returning to the screen requests the detail again.
        mainThread.deviceDetail(clientID, deviceID, server, port);
	}

	/**
	 * The int-mode overload does nothing in this class.
	 */
	public void update (JSONObject jsonObj, int mode) {}
	
	public void update (JSONObject jsonObj, double state) {
		this.jsonObj = jsonObj;
		try {
			// Keys n2 to n5 give the min, the max and the two enable flags, and s4 gives the unit.
			// A missing key skips the rest of this block, but state is still stored and the UI
			// redrawn.
			minValue = 		this.jsonObj.getDouble("n2");
			maxValue = 		this.jsonObj.getDouble("n3");
			enableMin = 	this.jsonObj.getInt("n4");
			enableMax = 	this.jsonObj.getInt("n5");
			unit = this.jsonObj.getString("s4");
			
			// A JSON null state clears status, so updateUI falls back to the -2 check.
			if (this.jsonObj.isNull("state")) {
				status = null;
			} else {
				status = this.jsonObj.getString("state");
			}

			
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
		
		this.state = state;
		updateUI();
	}
	
	public void updateStatus(JSONObject jsonObj){
		if (jsonObj != null) {
			try {
				// Only the numeric status field is read; bounds, unit and the status string keep
				// their earlier values. A null object is ignored.
				double r = jsonObj.getDouble("status");
				state = r;
				
				updateUI();
				hideLoading();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void updateUI(){
		
		if (1 == enableMin) {
			startText.setText(new StringBuilder().append(minValue).append(unit).toString());
			startText.setVisibility(View.VISIBLE);
		} else {
			startText.setText("");
			startText.setVisibility(View.INVISIBLE);
		}
		
		if (1 == enableMax) {
			endText.setText(new StringBuilder().append(maxValue).append(unit).toString());
			endText.setVisibility(View.VISIBLE);
		} else {
			endText.setText("");
			endText.setVisibility(View.INVISIBLE);
		}
		
		if (1 == enableMin && 1 == enableMax) {			
			// Scale the value into the seek bar's 0..4095 range
			double tmp = (double) (state-minValue)/(double) (maxValue-minValue)*4096 + 0;
			int valuei = (int)tmp;
			// For example, with min 0 and max 100, state 25 gives 0.25*4096 = 1024. State 100
			// gives 4096, which is clamped to 4095, and a state below min clamps to 0.
			if (valuei < 0) {
				valuei = 0;
			}
			if (valuei > 4095) {
				valuei = 4095;
			}
			value_bar.setEnabled(true);
			value_bar.setProgress(valuei);		
			value_bar.setEnabled(false);
		} else {
			value_bar.setEnabled(true);
			value_bar.setProgress(0);	
			value_bar.setEnabled(false);
		}
		
		// A ready status shows the stop text and running shows the reading. Any other status
		// leaves both text views as they were.
		if (status != null) {
			if (status.equalsIgnoreCase("ready")) {
				valueText.setText(getResources().getString(R.string.item_menu_stop));
				valueText2.setText(getResources().getString(R.string.item_menu_stop));
			} else if (status.equalsIgnoreCase("running")) {
				// valueText shows at least one integer digit and three decimals, so 3.14159
				// appears as 3.142. valueText2 shows the raw double with the unit appended.
				DecimalFormat fnum  = new DecimalFormat("##0.000");
				valueText.setText(new StringBuilder().append(fnum.format(state)).toString());
				valueText2.setText(new StringBuilder().append(state).append(unit).toString());
			}
		} else {
			if (-2 == state) {
				valueText.setText(getResources().getString(R.string.item_menu_stop));
				valueText2.setText(getResources().getString(R.string.item_menu_stop));
			} else {
				DecimalFormat fnum  = new DecimalFormat("##0.000");
				valueText.setText(new StringBuilder().append(fnum.format(state)).toString());
				valueText2.setText(new StringBuilder().append(state).append(unit).toString());
			}
		}		
	}
	
	@Override
	protected void onDestroy() {
		// Clears this activity from the shared MainThread before the activity is torn down.
		mainThread.setAct_vai_detail(null);
		super.onDestroy();
	}
	
	private void displayToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the localized error prefix followed by the given text.
	 */
	public void error(String err) {
    	String res = getResources().getString(R.string.error1);
		displayToast(res + err);
    }
		
	private void showLoading() {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		findViewById(R.id.ProgressBar).setVisibility(View.VISIBLE);
	}
	
	private void hideLoading() {
		findViewById(R.id.loading).setVisibility(View.INVISIBLE);
		findViewById(R.id.ProgressBar).setVisibility(View.INVISIBLE);
	}
}

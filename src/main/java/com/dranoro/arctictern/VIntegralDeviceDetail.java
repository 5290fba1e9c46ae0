/*
 * Shows a device's double-valued reading, an optional second value taken from "pvalue", and the
 * unit in a native layout, with links to the history and location screens. It hands itself to
 * MainThread once at creation through a separate setter. Each resume then requests the detail
 * using the launching intent's ids. Values arrive through the double overload of update and
 * through updateStatus; both set state and call updateUI. updateUI shows the value rounded to
 * three decimals and also raw with the unit.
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
import com.dranoro.arctictern.vdevice.VAIIntegralHistoryData;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIntegral ai device detail
 * */
public class VIntegralDeviceDetail extends Activity  implements DeviceDetail{
	private MainThread mainThread = null;
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	/**
	 * Holds -2.0 until the first reply. updateUI shows it like any other value, as "-2.000".
	 */
	private double state = -2.0;
	private double pvalue = -2.0;
    private String ai_type = null;
    private String unit = null;
    
	private TextView valueText;
	private TextView valueText2;
	
	private TextView pvalueText;
	
	private ImageView image_log;
	private ImageView image_log3;
	
    String clientID = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UUIDManager im = UUIDManager.getDeviceIDManager();
        clientID = im.getUUID(this);
        
		mainThread = MainThread.getMainThread();
		// Done only here, not on each resume, and before the layout is set.
		mainThread.setAct_v_integral_detail(this);
		setContentView(R.layout.vai_integral);

		hideLoading();

		valueText = (TextView)findViewById(R.id.textValue);
		valueText2 = (TextView)findViewById(R.id.textValue2);
		pvalueText = (TextView)findViewById(R.id.textPValue);
		
		
		image_log = (ImageView)findViewById(R.id.image_log);
		image_log3 = (ImageView)findViewById(R.id.image_log3);
		
		image_log.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both links require unit, so they do nothing until a first update has read "s4".
				// deviceName is passed on but not checked.
				if(clientID != null && deviceID != null && server != null && port!=0 && unit !=null){
					
			        Bundle bundle = new Bundle();
			        bundle.putString("id", deviceID);
			        bundle.putString("name", deviceName);
			        bundle.putString("server", server);
			        bundle.putInt("port", port);
			        bundle.putString("type", ai_type);
			        bundle.putString("unitDevice", unit);
         
	            	Intent intent = new Intent();
					intent.setClass(VIntegralDeviceDetail.this, VAIIntegralHistoryData.class);
			        intent.putExtras(bundle); //data
					startActivity(intent);
				}
			}
		});
        
		image_log3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clientID != null && deviceID != null && server != null && port!=0 && unit !=null){
					
			        Bundle bundle = new Bundle();
			        bundle.putString("id", deviceID);
			        bundle.putString("name", deviceName);
			        bundle.putString("server", server);
			        bundle.putInt("port", port);
			        bundle.putString("type", ai_type);
         
	            	Intent intent = new Intent();
					intent.setClass(VIntegralDeviceDetail.this, SetLocation.class);
			        intent.putExtras(bundle); //data
					startActivity(intent);
				}
			}
		});

	}
	
	@Override
	public void onResume(){
		super.onResume();

		// Expects extras "id", "name", "server", "port" and "type", read again on each resume.
		Bundle b = getIntent().getExtras();
		deviceID = b.getString("id");
		deviceName = b.getString("name");
		server =  b.getString("server");
		port = b.getInt("port");
		ai_type = b.getString("type");
		
		setTitle(deviceName);
		
		mainThread.deviceDetail(clientID, deviceID, server, port);
	}
	
	/**
	 * Empty, because this screen takes only double values.
	 */
	@Override
	public void update(JSONObject jsonObj, int state) 
	{
	}

	public void update(JSONObject jsonObj, double state) 
	{
		this.jsonObj = jsonObj;
		
		try {
			// If "s4" is missing, the exception skips the pvalue step. state is still set and
			// updateUI still runs, since both come after the catch.
			unit = jsonObj.getString("s4");
			
			// An absent or JSON-null "pvalue" clears the text. Otherwise the text is the
			// String.valueOf form; for example, 12.5 shows as "12.5".
			if (!jsonObj.isNull("pvalue")){
				pvalueText.setText(new StringBuilder(String.valueOf(jsonObj.getDouble("pvalue"))).toString());
			}else{
				pvalueText.setText("");
			}
			
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
		

    	this.state = state;
		
    	updateUI();
	}
	
	@Override
	public void updateStatus(JSONObject update) 
	{
		if(update!= null){
	    	try {
	    		// An absent or non-numeric "status" throws before state changes, so the display
	    		// and the loading overlay stay as they were.
	    		double stat = update.getDouble("status");
            	this.state = stat;
            	
            	updateUI();
                hideLoading();
	    	}catch (JSONException e1) {
	    		e1.printStackTrace();
	    	}
    	}	
	}
	
    private void updateUI(){
            
    	// For example, state 3.14159 shows "3.142" and 1234.5 shows "1234.500". The second text
    	// keeps the raw value, "3.14159" followed by the unit.
    	DecimalFormat fnum = new DecimalFormat("##0.000");
    	
		this.valueText.setText(String.valueOf(fnum.format(this.state)));
		this.valueText2.setText(String.valueOf(this.state)+this.unit); 			
            
    }
    
 	private void displayToast(String text) {
	    int duration = Toast.LENGTH_SHORT;
	    Toast toast = Toast.makeText(VIntegralDeviceDetail.this, text, duration);
	    toast.show();
	}

	@Override
	public void error(String info){
		// The message is the localized error prefix followed directly by info.
		String error1 = this.getResources().getString(R.string.error1);
		displayToast(error1 + info);
	}
	
	
	/**
	 * Makes the overlay and its progress bar visible; hideLoading reverses this.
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

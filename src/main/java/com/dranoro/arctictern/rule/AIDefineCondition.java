/*
 * Defines one analog-input condition: six radio buttons pick the operator, and a seek bar picks a
 * raw 12-bit threshold, which is shown converted to the device's scaled range. Device parameters
 * arrive as intent extras in onResume, which also resets the bar to the start of the input range.
 * Save builds an object with "operation" and "compareValue" and appends it to MainThread's
 * condition array when that array belongs to the same device. Otherwise it replaces the array with
 * a new one-element array, which AIConditionList reads when it resumes.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.socket.MainThread;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIDefineCondition extends Activity implements SeekBar.OnSeekBarChangeListener {
	
	private RadioButton condition1 = null;
	private RadioButton condition2 = null;
	private RadioButton condition3 = null;
	private RadioButton condition4 = null;
	private RadioButton condition5 = null;
	private RadioButton condition6 = null;

	private SeekBar value_bar = null;
	private TextView valueText = null;
	private TextView startText = null;
	private TextView endText = null;
	private Button saveButton = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String ai_type = null;
	private float minValue = 0;
	private float maxValue = 0;
	private String unit = null;
	private MainThread mainThread = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get MainThread static object
		mainThread = MainThread.getMainThread();
		
		setContentView(R.layout.aicondition);
		
		condition1 = (RadioButton) findViewById(R.id.radio1);
		condition2 = (RadioButton) findViewById(R.id.radio2);
		condition3 = (RadioButton) findViewById(R.id.radio3);
		condition4 = (RadioButton) findViewById(R.id.radio4);
		condition5 = (RadioButton) findViewById(R.id.radio5);
		condition6 = (RadioButton) findViewById(R.id.radio6);
		
		valueText = (TextView)findViewById(R.id.textValue);
		startText = (TextView)findViewById(R.id.textStart);
		endText = (TextView)findViewById(R.id.textEnd);
		value_bar = (SeekBar)findViewById(R.id.seekBar1);
		value_bar.setOnSeekBarChangeListener(this);
		
		saveButton = (Button)findViewById(R.id.save);
		saveButton.setOnClickListener(new ItemClickEvent());
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Bundle bundle = getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		ai_type = bundle.getString("type");
		minValue = bundle.getFloat("minValue");
		maxValue = bundle.getFloat("maxValue");
		unit = bundle.getString("unitDevice");
		
		setTitle(deviceName);
		
		// initial value
		if (ai_type.equals("gsmai-4ma-20ma-12bit")){	// 4ma-20ma
			// 819 is the raw value at the bottom of the 4-20 mA range: 20*819/4096 is about 4.0
			// mA.
			value_bar.setProgress(819);
		}else if (ai_type.equals("gsmai-0ma-20ma-12bit") || ai_type.equals("gsmai-0v-5v-12bit") ||
				ai_type.equals("gsmai-0v-10v-12bit")){	// 0ma-20ma	0v-5v  0v-10v
			value_bar.setProgress(0);
		}
		
		// Called directly because setProgress gives no change callback when the position is
		// already at that value.
		updateUI();
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updateUI();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		updateUI();
	}
	
	/**
	 * Each of the four known types passes the current progress to setSeekBarText. An unknown type
	 * leaves the value text as it was but still sets the range labels, and a null type changes
	 * nothing.
	 */
	private void updateUI(){
		if (ai_type != null){
			if (ai_type.equals("gsmai-4ma-20ma-12bit")){			
				setSeekBarText(value_bar.getProgress());
			}else if (ai_type.equals("gsmai-0ma-20ma-12bit")){
				setSeekBarText(value_bar.getProgress());
			}else if (ai_type.equals("gsmai-0v-5v-12bit")){
				setSeekBarText(value_bar.getProgress());
			}else if (ai_type.equals("gsmai-0v-10v-12bit")){
				setSeekBarText(value_bar.getProgress());
			}
			
			// The end labels show the configured range bounds with the unit appended.
			startText.setText(String.valueOf(minValue) + unit);
			endText.setText(String.valueOf(maxValue) + unit);
		}
	}
	
	
	/**
	 * Shows a blank value when progress is outside 0..4095 or the unit is null. Here the divisor
	 * is 4096. For 0-5 V with range 0..100, progress 2048 gives 5*2048/4096 = 2.5 V and displays 0
	 * + (100/5)*2.5 = 50.00.
	 */
	private void setSeekBarText(int progress){

		// The pattern keeps at least one integer digit, so 0.5 shows as "0.50".
		DecimalFormat fnum = new DecimalFormat("##0.00"); 
		if (progress >= 0 && progress < 4096 && unit != null){
		
			double value = progress;
			
			if (ai_type.equals("gsmai-4ma-20ma-12bit")){
				value = 20*value/4096;
				
				double displayValue = minValue + ((maxValue - minValue)/16.0) * (value - 4);
				valueText.setText(fnum.format(displayValue));
				
			}else if (ai_type.equals("gsmai-0ma-20ma-12bit")){
				value = 20*value/4096;
				
				double displayValue = minValue + ((maxValue - minValue)/20.0) * (value - 0);
				valueText.setText(fnum.format(displayValue));
				
			}else if (ai_type.equals("gsmai-0v-5v-12bit")){
				value = 5*value/4096;
				double displayValue = minValue + ((maxValue - minValue)/5.0) * (value - 0);
				valueText.setText(fnum.format(displayValue));
				
			}else if (ai_type.equals("gsmai-0v-10v-12bit")){
				value = 10*value/4096;
				
				double displayValue = minValue + ((maxValue - minValue)/10.0) * (value - 0);
				valueText.setText(fnum.format(displayValue));
			}
			
		}else
			valueText.setText("");
		
	}
	
	/**** Event handling ****/
	class ItemClickEvent implements View.OnClickListener{

		public void onClick(View v){
			
			// Stays empty if no radio button is checked, and the operator check below then saves
			// nothing.
			String selctedCondition = "";
			
			if (condition1.isChecked())
				selctedCondition = "==";
			else if (condition2.isChecked())
				selctedCondition = "!=";
			else if (condition3.isChecked())
				selctedCondition = ">";
			else if (condition4.isChecked())
				selctedCondition = ">=";
			else if (condition5.isChecked())
				selctedCondition = "<";
			else if (condition6.isChecked())
				selctedCondition = "<=";
			
			// Clamps the threshold to the 12-bit range 0..4095.
			int value = value_bar.getProgress();
			if (value < 0){
				value = 0;
			}
			if (value > 4095){
				value = 4095;
			}
			if (value >= 0 && value < 4096){
				if (ai_type.equals("gsmai-4ma-20ma-12bit")){
					// For 4-20 mA, values below 819 are raised to 819 so the stored threshold is
					// never under 4 mA; progress 500 is saved as 819.
					if (value < 819){
						value = 819;
					}
				}else if (ai_type.equals("gsmai-0ma-20ma-12bit")){
					
				}else if (ai_type.equals("gsmai-0v-5v-12bit")){
					
				}else if (ai_type.equals("gsmai-0v-10v-12bit")){
					
				}
			}
			
			// Saving requires a known operator, a non-empty deviceID and one of the four supported
			// types.
			if (selctedCondition != null && (selctedCondition.equals("==") || selctedCondition.equals("!=") ||
					selctedCondition.equals(">") || selctedCondition.equals(">=") ||
					selctedCondition.equals("<") || selctedCondition.equals("<="))){
				
				if (deviceID != null && deviceID.length() > 0 && ai_type != null && 
					(ai_type.equals("gsmai-4ma-20ma-12bit") || ai_type.equals("gsmai-0ma-20ma-12bit") ||
					ai_type.equals("gsmai-0v-5v-12bit") || ai_type.equals("gsmai-0v-10v-12bit"))){
					
					try {
						JSONObject triggerSet = new JSONObject();
						triggerSet.put("operation", selctedCondition);
						triggerSet.put("compareValue", value);
						
						JSONArray aiConditionArray = mainThread.getAiConditionArray();
						String ai_deviceID = mainThread.getAi_deviceID();
						
						// Appends in place to MainThread's existing array only when it belongs to
						// this device; otherwise a new array holding just this condition replaces
						// it.
						if (aiConditionArray != null && ai_deviceID != null && ai_deviceID.equals(deviceID)){
							aiConditionArray.put(aiConditionArray.length(), triggerSet);
						}else{
							JSONArray newAiConditionArray = new JSONArray();
							newAiConditionArray.put(0, triggerSet);
							
							mainThread.setAiConditionArray(newAiConditionArray);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}			
		}	
	}
	
	private void displayToast(String _msg) {
		Toast.makeText(this, _msg ,Toast.LENGTH_SHORT).show();
	}
	/**
	 * Prefixes the message with the error1 string resource and shows it as a short toast.
	 */
	public void error(String _msg) {
		String error = getResources().getString(R.string.error1);
		displayToast(error+_msg);
	}
	
}

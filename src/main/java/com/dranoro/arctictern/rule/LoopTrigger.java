/*
 * Edits a weekly time trigger: seven weekday toggles plus a time of day, saved as a "loop" trigger
 * for the rule named in the extras. Each toggle holds 0 or 1 and is drawn by updateWeekDayUI. The
 * time field opens a 24-hour TimePickerDialog that starts at the field's current value. onResume
 * clears every toggle and sets the time to "0:0", so choices made before a pause are not kept. One
 * listener class serves all seven toggles and the save button and tells them apart by view
 * identity. Save stores the result with MainThread.setTriggerArray under a "type|server|port" key.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.socket.MainThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoopTrigger extends Activity{
	private MainThread mainThread = null;
	private Button saveButton;
	
	private TextView weekday1;
	private TextView weekday2;
	private TextView weekday3;
	private TextView weekday4;
	private TextView weekday5;
	private TextView weekday6;
	private TextView weekday7;
	private EditText timeText;
	
	/**
	 * Each flag is 0 (off) or 1 (on) and goes into the saved weekday array as is.
	 */
	private int weekday1_enable, weekday2_enable, weekday3_enable, 
		weekday4_enable, weekday5_enable, weekday6_enable, weekday7_enable;
	/**
	 * Time in "H:m" form without zero padding, such as "9:5" for 09:05.
	 */
	private String time_value;
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mainThread = MainThread.getMainThread();
		
		setTitle(R.string.item_trigger_loop);
		setContentView(R.layout.looptrigger);
		
		weekday1 = (TextView)findViewById(R.id.digit1);
		weekday2 = (TextView)findViewById(R.id.digit2);
		weekday3 = (TextView)findViewById(R.id.digit3);
		weekday4 = (TextView)findViewById(R.id.digit4);
		weekday5 = (TextView)findViewById(R.id.digit5);
		weekday6 = (TextView)findViewById(R.id.digit6);
		weekday7 = (TextView)findViewById(R.id.digit7);
		
		// Each view gets its own ItemClickEvent instance, but onClick reads only the outer fields,
		// so all instances act the same.
		weekday1.setOnClickListener(new ItemClickEvent());
		weekday2.setOnClickListener(new ItemClickEvent());
		weekday3.setOnClickListener(new ItemClickEvent());
		weekday4.setOnClickListener(new ItemClickEvent());
		weekday5.setOnClickListener(new ItemClickEvent());
		weekday6.setOnClickListener(new ItemClickEvent());
		weekday7.setOnClickListener(new ItemClickEvent());
		
		saveButton = (Button)findViewById(R.id.save);
		saveButton.setOnClickListener(new ItemClickEvent());
		
		timeText = (EditText)findViewById(R.id.turnontime);
		
		// The anonymous listeners need the activity as their dialog context; inside them, this
		// refers to the listener.
		final Activity activity = this;
		
		timeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = Calendar.getInstance().get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added to match the "M" pattern.
				int month = Calendar.getInstance().get(Calendar.MONTH)+1;
				int dd = Calendar.getInstance().get(Calendar.DATE);
				
				// The current date is put in front of the field text only so the full "yyyy-M-d
				// H:m" pattern can parse it; only the hour and minute are used.
				String time = year + "-" + month + "-" + dd + " ";
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m");
				
				try {
					// For example, field text "7:5" parses to 07:05, and the picker opens at 7 and
					// 5. If the text does not fit "H:m", ParseException is caught and no dialog
					// opens.
					Date d = sdf.parse(time + timeText.getText().toString());
					
					TimePickerDialog tp = new TimePickerDialog(activity, 
	            			new TimePickerDialog.OnTimeSetListener() {				
	            		@Override
	        			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	            			// Written back in the same unpadded "H:m" form the parser above
	            			// expects, so reopening the picker shows the chosen time.
	            			String time = hourOfDay + ":" + minute;
	            			
	            			timeText.setText(time.toCharArray(), 0, time.length());
	            			time_value = time;
	            		}
	            	}, d.getHours(), d.getMinutes(), true);
	            	
	            	tp.show();
	        		// The title is set after show().
	        		tp.setTitle(R.string.settriggertime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void displayToast(String message){
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		type = bundle.getString("type");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		
		// Resetting on every resume means the screen always starts empty, even when returning from
		// another activity.
		weekday1_enable = 0;
		weekday2_enable = 0;
		weekday3_enable = 0;
		weekday4_enable = 0;
		weekday5_enable = 0;
		weekday6_enable = 0;
		weekday7_enable = 0;
		time_value = "0:0";
		
		updateWeekDayUI();
		updateTimeUI();
	}
	
	/**
	 * Redraws all seven toggles from their flags: the "nor" background for 0 and the "sel"
	 * background for 1.
	 */
	void updateWeekDayUI() {
		if(weekday1_enable==0) {
			weekday1.setBackgroundResource(R.drawable.week_button_nor);
		} else {
			weekday1.setBackgroundResource(R.drawable.week_button_sel);
		}

		if(weekday2_enable==0) {
			weekday2.setBackgroundResource(R.drawable.week_button_nor);
		} else {
			weekday2.setBackgroundResource(R.drawable.week_button_sel);
		}
		
		if(weekday3_enable==0) {
			weekday3.setBackgroundResource(R.drawable.week_button_nor);
		} else {
			weekday3.setBackgroundResource(R.drawable.week_button_sel);
		}
		
		if(weekday4_enable==0) {
			weekday4.setBackgroundResource(R.drawable.week_button_nor);
		} else {
			weekday4.setBackgroundResource(R.drawable.week_button_sel);
		}
		
		if(weekday5_enable==0) {
			weekday5.setBackgroundResource(R.drawable.week_button_nor);
		} else {
			weekday5.setBackgroundResource(R.drawable.week_button_sel);
		}
		
		if(weekday6_enable==0) {
			weekday6.setBackgroundResource(R.drawable.week_button_nor);
		} else {
			weekday6.setBackgroundResource(R.drawable.week_button_sel);
		}
		
		if(weekday7_enable==0) {
			weekday7.setBackgroundResource(R.drawable.week_button_nor);
		} else {
			weekday7.setBackgroundResource(R.drawable.week_button_sel);
		}
	}
	
	void updateTimeUI() {
		timeText.setText(time_value.toCharArray(), 0, time_value.length());
	}
	
	/*
	 * Weekday toggle and save button click event
	 */
	class ItemClickEvent implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// The casts do not change the check; it compares object references with the stored
			// views.
			if((TextView)v == weekday1) {
				if(weekday1_enable==0) {
					weekday1_enable = 1;
				} else {
					weekday1_enable = 0;
				}
				
				updateWeekDayUI();
			} else if((TextView)v == weekday2) {
				if(weekday2_enable==0) {
					weekday2_enable = 1;
				} else {
					weekday2_enable = 0;
				}
				
				updateWeekDayUI();
			} else if((TextView)v == weekday3) {
				if(weekday3_enable==0) {
					weekday3_enable = 1;
				} else {
					weekday3_enable = 0;
				}
				
				updateWeekDayUI();
			} else if((TextView)v == weekday4) {
				if(weekday4_enable==0) {
					weekday4_enable = 1;
				} else {
					weekday4_enable = 0;
				}
				
				updateWeekDayUI();
			} else if((TextView)v == weekday5) {
				if(weekday5_enable==0) {
					weekday5_enable = 1;
				} else {
					weekday5_enable = 0;
				}
				
				updateWeekDayUI();
			} else if((TextView)v == weekday6) {
				if(weekday6_enable==0) {
					weekday6_enable = 1;
				} else {
					weekday6_enable = 0;
				}
				
				updateWeekDayUI();
			}  else if((TextView)v == weekday7) {
				if(weekday7_enable==0) {
					weekday7_enable = 1;
				} else {
					weekday7_enable = 0;
				}
				
				updateWeekDayUI();
			}else if((Button)v == saveButton) {
				// Reads the field text rather than time_value, so the saved time is whatever the
				// field shows.
				time_value = timeText.getText().toString();			
				
				// An empty field skips the save and shows no message.
				if(time_value.length() > 0) {
					try {
						// Index 0 to 6 holds weekday1 to weekday7; for example, toggling only the
						// first and third gives [1,0,1,0,0,0,0].
						JSONArray weekday = new JSONArray();
						weekday.put(0, weekday1_enable);
						weekday.put(1, weekday2_enable);
						weekday.put(2, weekday3_enable);
						weekday.put(3, weekday4_enable);
						weekday.put(4, weekday5_enable);
						weekday.put(5, weekday6_enable);
						weekday.put(6, weekday7_enable);
						
						JSONObject condition = new JSONObject();
						condition.put("time", time_value);
						condition.put("weekday", weekday);
						
						JSONArray conditionArray = new JSONArray();
						conditionArray.put(0, condition);
						
						// The final shape is {"type":"loop","condition":[{"time":...,
						// "weekday":[...]}]}, wrapped in a one-element array.
						JSONObject trigger = new JSONObject();
						trigger.put("type", "loop");
						trigger.put("condition", conditionArray);
						
						JSONArray triggerArray = new JSONArray();
						triggerArray.put(0, trigger);
						
						String key = type + "|" + server + "|" + port;
						
						mainThread.setTriggerArray(key, triggerArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}	
}

/*
 * Lets the user create or edit a weekly on/off schedule for a device. The schedule is seven
 * weekday toggles plus an on time and an off time in H:m form, and it is sent through the shared
 * MainThread. onResume reads the intent extras. With flag "add" the form starts blank; otherwise
 * it is filled from the "data" JSON and the "tid" extra. The toggles and times live in fields that
 * updateWeekDayUI and updateTimeUI redraw. The save button builds a JSON payload and calls
 * addDeviceTimer or updateDeviceTimer, and update() and error() report the outcome as a toast.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateTimer extends Activity {

	/**
	 * Each weekdayN_enable counts as off when 0 and on for any other value, matching
	 * updateWeekDayUI. Toggling writes only 0 or 1, but values loaded from JSON are kept exactly
	 * as given.
	 */
	private TextView 		weekday1;
	int						weekday1_enable;
	private TextView 		weekday2;
	int						weekday2_enable;
	private TextView 		weekday3;
	int						weekday3_enable;
	private TextView 		weekday4;
	int						weekday4_enable;
	private TextView 		weekday5;
	int						weekday5_enable;
	private TextView 		weekday6;
	int						weekday6_enable;
	private TextView 		weekday7;
	int						weekday7_enable;
	private EditText		on_time;
	String					on_time_value;
	private EditText		off_time;
	String					off_time_value;
	private Button			button;
	private MainThread      mainThread = null; 
    private JSONObject      jsonObj = null;
    private String          deviceID = null;
    private String          deviceName = null;
    private String          server = null;
    private int             port = 0;
    private String			flag = null;
    /**
     * -1 means no existing timer. Add mode sets it, and save sends an update only when tid is 0 or
     * more.
     */
    private int				tid = -1;
    /**
     * The enable value of the loaded timer, sent back unchanged on update so editing keeps it as
     * it was; add always sends 1.
     */
    int						update_enable = 0;
    private String 			clientID= null;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        clientID = deviceIDManager.getUUID(this);
        
        mainThread = MainThread.getMainThread();
        mainThread.setAct_device_timer_detail(this);
        
		setContentView(R.layout.updatetimer);	
        
		weekday1 = (TextView) findViewById(R.id.digit1);
        weekday2 = (TextView) findViewById(R.id.digit2);
        weekday3 = (TextView) findViewById(R.id.digit3);
        weekday4 = (TextView) findViewById(R.id.digit4);
        weekday5 = (TextView) findViewById(R.id.digit5);
        weekday6 = (TextView) findViewById(R.id.digit6);
        weekday7 = (TextView) findViewById(R.id.digit7);
        
        // Captured so the anonymous listeners can pass this activity as the picker dialog's
        // context.
        final UpdateTimer timer = this;
        
        on_time = (EditText) findViewById(R.id.turnontime);
        off_time = (EditText) findViewById(R.id.turnofftime);
        
        on_time.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// Today's date is prefixed to the field text only so the "yyyy-M-d H:m" pattern
    			// can parse it. Only the hour and minute of the result are used, so field text
    			// 7:30 opens the picker at hour 7, minute 30.
    			int year = Calendar.getInstance().get(Calendar.YEAR);  
    			int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    			int dd = Calendar.getInstance().get(Calendar.DATE);
    			String txt = year + "-"  + month + "-"  + dd + " ";
    			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-M-d H:m");
    			try {
    				// If the field text is not in H:m form, the ParseException is caught below and
    				// no picker is shown.
    				Date time = sdf.parse(txt+on_time.getText().toString());
    				// The final true argument selects the 24-hour picker, matching the H hour
    				// pattern.
    				TimePickerDialog  timePickerDialog = new TimePickerDialog((Activity) timer,new TimePickerDialog.OnTimeSetListener(){
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Minutes are not zero-padded, so hour 7, minute 5 is written as 7:5,
							// which the H:m pattern reads back the same way on the next click.
							String time = new StringBuilder().append(hourOfDay).append(":").append(minute).toString();
	    					on_time.setText(time.toCharArray(), 0, time.length());
						}
    					
    				},time.getHours(),time.getMinutes(),true);
    				
    				timePickerDialog.show();
    				timePickerDialog.setTitle(R.string.setturnon);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
    		}
    	});
        // Same picker flow as the on-time field, but it reads and writes off_time and uses the
        // turn-off title.
        off_time.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			int year = Calendar.getInstance().get(Calendar.YEAR);  
    			int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
    			int dd = Calendar.getInstance().get(Calendar.DATE);
    			String txt = year + "-"  + month + "-"  + dd + " ";
    			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-M-d H:m");
    			try {
    				Date time = sdf.parse(txt+off_time.getText().toString());
    				TimePickerDialog  timePickerDialog = new TimePickerDialog((Activity) timer,new TimePickerDialog.OnTimeSetListener(){
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							String time = new StringBuilder().append(hourOfDay).append(":").append(minute).toString();
	    					off_time.setText(time.toCharArray(), 0, time.length());
						}
    					
    				},time.getHours(),time.getMinutes(),true);
    				
    				timePickerDialog.show();
    				timePickerDialog.setTitle(R.string.setturnoff);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
    		}
    	});
        
        button = (Button)findViewById(R.id.save);
        
        
        // The seven weekday labels and the save button each get an ItemClickEvent. The handler
        // tells them apart by comparing the clicked view, and all state lives in this activity's
        // fields.
        weekday1.setOnClickListener(new ItemClickEvent());
        weekday2.setOnClickListener(new ItemClickEvent());
        weekday3.setOnClickListener(new ItemClickEvent());
        weekday4.setOnClickListener(new ItemClickEvent());
        weekday5.setOnClickListener(new ItemClickEvent());
        weekday6.setOnClickListener(new ItemClickEvent());
        weekday7.setOnClickListener(new ItemClickEvent());
        button.setOnClickListener(new ItemClickEvent());
    }
    
    @Override
    public void onResume() {		
        super.onResume();
        // Runs on every resume. The extras are read each time, and in add mode the form is reset
        // to its defaults again.
        Bundle bundle = this.getIntent().getExtras();
        deviceID = bundle.getString("id");
        deviceName = bundle.getString("name");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        flag = bundle.getString("flag");
        
        if ("add".equalsIgnoreCase(flag)) {
        	this.setTitle(R.string.title_add_timer);

        	// Add mode starts with no days selected, both times at 0:0 and no timer id.
        	weekday1_enable = 0;
        	weekday2_enable = 0;
        	weekday3_enable = 0;
        	weekday4_enable = 0;
        	weekday5_enable = 0;
        	weekday6_enable = 0;
        	weekday7_enable = 0;
        	on_time_value	= "0:0";
        	off_time_value	= "0:0";
        	tid				= -1;
        } else {
        	this.setTitle(R.string.title_update_timer);
        	
        	String tidStr = bundle.getString("tid");
        	// The id arrives as a string. Integer.valueOf throws NumberFormatException, which is
        	// not caught here, if it is not a decimal integer.
        	tid = Integer.valueOf(tidStr);
        	
        	// data is parsed as a JSON object with a weekday array of at least seven ints, time1,
        	// time2 and enable. Array index 0 maps to the first weekday label.
        	String jsonStr = bundle.getString("data");
        	JSONTokener jsonParser = new JSONTokener(jsonStr);
        	
        	// On a JSONException, fields already read keep their new values and the rest keep what
        	// they held before.
        	try {
        		JSONObject json = (JSONObject) jsonParser.nextValue();
        		weekday1_enable = json.getJSONArray("weekday").getInt(0);
        		weekday2_enable = json.getJSONArray("weekday").getInt(1);
        		weekday3_enable = json.getJSONArray("weekday").getInt(2);
        		weekday4_enable = json.getJSONArray("weekday").getInt(3);
        		weekday5_enable = json.getJSONArray("weekday").getInt(4);
        		weekday6_enable = json.getJSONArray("weekday").getInt(5);
        		weekday7_enable = json.getJSONArray("weekday").getInt(6);
        		on_time_value	= json.getString("time1");
        		off_time_value	= json.getString("time2");
        		update_enable = json.getInt("enable");
	        } catch (JSONException e) {
				e.printStackTrace();
			}
        }

    	// Redraws after the fields are set so the views show the loaded or default state.
    	updateWeekDayUI();
    	updateTimeUI();
	}
    
    /**
     * Picks a drawable per day: week_button_nor for a 0 value and week_button_sel for anything
     * else.
     */
    void updateWeekDayUI(){
    	if (weekday1_enable == 0) {
            weekday1.setBackgroundResource(R.drawable.week_button_nor);
    	} else {
            weekday1.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if (weekday2_enable == 0) {
            weekday2.setBackgroundResource(R.drawable.week_button_nor);
    	} else {
            weekday2.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if (weekday3_enable == 0) {
            weekday3.setBackgroundResource(R.drawable.week_button_nor);
    	} else {
            weekday3.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if (weekday4_enable == 0) {
            weekday4.setBackgroundResource(R.drawable.week_button_nor);
    	} else {
            weekday4.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if (weekday5_enable == 0) {
            weekday5.setBackgroundResource(R.drawable.week_button_nor);
    	} else {
            weekday5.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if (weekday6_enable == 0) {
            weekday6.setBackgroundResource(R.drawable.week_button_nor);
    	} else {
            weekday6.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if (weekday7_enable == 0) {
    	    weekday7.setBackgroundResource(R.drawable.week_button_nor);
    	} else {
    	    weekday7.setBackgroundResource(R.drawable.week_button_sel);
    	}
    }
    
    void updateTimeUI(){
    	// Copies the stored strings into the text fields. The save handler reads the times back
    	// from these views, not from the fields.
    	on_time.setText(on_time_value.toCharArray(), 0, on_time_value.length());
    	off_time.setText(off_time_value.toCharArray(), 0, off_time_value.length());
    }
   
    private void displayToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
    
    /**
     * Shows the add or the update success message, chosen by the flag from the intent.
     */
    public void update() {
    	if ("add".equalsIgnoreCase(flag)) {
    		String res = getResources().getString(R.string.add_loop_success);
    		displayToast(res);
    	} else {
    		String res = getResources().getString(R.string.update_loop_success);
    		displayToast(res);
    	}	
    }
    
    /**
     * Shows the localized error prefix followed by the given text.
     */
    public void error(String err) {
    	String res = getResources().getString(R.string.error1);
		displayToast(res + err);
    }
        
	/**
	 * A weekday click flips the matching enable field between 0 and 1 and redraws. A save click
	 * packs the form into JSON and hands it to mainThread.
	 */
	class ItemClickEvent implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if ((TextView)v == weekday1) {
	    		if (weekday1_enable == 0) {
	    			weekday1_enable = 1;
	    		} else {
	    			weekday1_enable = 0;
	    		}
	    		updateWeekDayUI();
	    	} else if ((TextView)v == weekday2) {
	    		if (weekday2_enable == 0) {
	    			weekday2_enable = 1;
	    		} else {
	    			weekday2_enable = 0;
	    		}
	    		updateWeekDayUI();
	    	} else if ((TextView)v == weekday3) {
	    		if (weekday3_enable == 0) {
	    			weekday3_enable = 1;
	    		} else {
	    			weekday3_enable = 0;
	    		}
	    		updateWeekDayUI();
	    	} else if ((TextView)v == weekday4) {
	    		if (weekday4_enable == 0) {
	    			weekday4_enable = 1;
	    		} else {
	    			weekday4_enable = 0;
	    		}
	    		updateWeekDayUI();
	    	} else if ((TextView)v == weekday5) {
	    		if (weekday5_enable == 0) {
	    			weekday5_enable = 1;
	    		} else {
	    			weekday5_enable = 0;
	    		}
	    		updateWeekDayUI();
	    	} else if ((TextView)v == weekday6) {
	    		if (weekday6_enable == 0) {
	    			weekday6_enable = 1;
	    		} else {
	    			weekday6_enable = 0;
	    		}
	    		updateWeekDayUI();
	    	} else if ((TextView)v == weekday7) {
	    		if (weekday7_enable == 0) {
	    			weekday7_enable = 1;
	    		} else {
	    			weekday7_enable = 0;
	    		}
	    		updateWeekDayUI();
	    	} else if ((Button)v == button) {
	    		// Times are taken from the text fields so picker edits are included. Either field
	    		// being empty ends the save without sending or showing anything.
	    		on_time_value = on_time.getText().toString();
	    		off_time_value = off_time.getText().toString();
	    		if (on_time_value.length() <= 0 || off_time_value.length() <= 0) {
	    			return ;
	    		}
			    try {
			    	// Builds a payload shaped like
			    	// {"weekday":[1,0,0,0,0,0,1],"time1":"7:30","time2":"22:0","flag_time1":0,"flag_time2":0,"enable":1}.
			    	JSONArray jsonweekday = new JSONArray();
			    	jsonweekday.put(0, weekday1_enable);
			    	jsonweekday.put(1, weekday2_enable);
			    	jsonweekday.put(2, weekday3_enable);
			    	jsonweekday.put(3, weekday4_enable);
			    	jsonweekday.put(4, weekday5_enable);
			    	jsonweekday.put(5, weekday6_enable);
			    	jsonweekday.put(6, weekday7_enable);
			    	
					JSONObject p = new JSONObject();
					p.put("weekday", jsonweekday);
					p.put("time1", on_time_value);
					p.put("time2", off_time_value);
					p.put("flag_time1", 0);
					p.put("flag_time2", 0);
			    	
					if ("add".equalsIgnoreCase(flag)) {
						p.put("enable", 1);		
						mainThread.addDeviceTimer(clientID, deviceID, p.toString(), server, port);
					} else {
						// In update mode nothing is sent unless a timer id was loaded; with tid at
						// -1 the click has no effect.
						if (tid >= 0) {
							p.put("enable",  update_enable);
							mainThread.updateDeviceTimer(clientID, deviceID, tid, p.toString(), server, port);
						}				
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	} 

		}
		
	}

}

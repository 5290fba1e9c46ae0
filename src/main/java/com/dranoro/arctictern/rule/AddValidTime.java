/*
 * Lets the user choose weekdays plus an on time and an off time, then sends them to a server
 * through the shared MainThread. onCreate wires up seven weekday views, two time fields and a save
 * button. onResume reads the target from the intent extras, resets every day to off and both times
 * to "0:0", and redraws. Tapping a weekday flips its 0/1 flag and repaints the backgrounds, and
 * tapping a time field opens a 24-hour picker seeded from the field's text. Save packs the flags
 * and both time strings into JSON and pushes it to the address type|server|port.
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
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddValidTime extends Activity {
	
	/**
	 * Process-wide socket helper taken in onCreate; save hands the finished JSON to its
	 * pushValidTime.
	 */
	private MainThread mainThread = null;
	private String clientID = null;
    private String name = null;
    /**
     * type, server and port are read from the intent extras in onResume and joined into the push
     * address on save.
     */
    private String type = null;
    private String server = null;
    private int port = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		mainThread = MainThread.getMainThread();
		
		setContentView(R.layout.updatevalidtime);
		
		// Day toggles; their order digit1 to digit7 becomes index 0 to 6 of the weekday JSON
		// array.
		weekday1 = (TextView) findViewById(R.id.digit1);
		weekday2 = (TextView) findViewById(R.id.digit2);
		weekday3 = (TextView) findViewById(R.id.digit3);
		weekday4 = (TextView) findViewById(R.id.digit4);
		weekday5 = (TextView) findViewById(R.id.digit5);
		weekday6 = (TextView) findViewById(R.id.digit6);
		weekday7 = (TextView) findViewById(R.id.digit7);
		
		on_time = (EditText) findViewById(R.id.turnontime);
		off_time = (EditText) findViewById(R.id.turnofftime);
		final Activity activity = this;
		
		// Prefixes today's date to the field's "H:m" text so the whole string parses with the
		// pattern below. For example, field text "7:5" seeds the picker at hour 7, minute 5. If
		// the text does not parse, the ParseException is caught and no dialog appears.
		on_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int y =Calendar.getInstance().get(Calendar.YEAR);
				int mon =Calendar.getInstance().get(Calendar.MONTH) + 1;
				int d =Calendar.getInstance().get(Calendar.DATE);
				String yy = y+"-"+mon+"-"+d+" ";
				SimpleDateFormat fmt =new SimpleDateFormat("yyyy-M-d H:m"); 
				 try {
					Date curDay = fmt.parse(yy+on_time.getText().toString());
					
					 TimePickerDialog timePickerDialog = new TimePickerDialog((Activity)activity,
		                        new TimePickerDialog.OnTimeSetListener() {
		                            @Override
		                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		                                // Writes the picked time unpadded, so 9:05 becomes "9:5".
		                                // That still parses with the H:m pattern when the field is
		                                // reopened, and it is the exact string sent on save.
		                                String datestring = hourOfDay + ":" + minute;
		                                on_time.setText(datestring.toCharArray(), 0, datestring.length());
		                            }
		                        }, curDay.getHours(), curDay.getMinutes(), true);
		                timePickerDialog.show();
	                  // The title is set after show(); the last constructor argument true above
	                  // selects 24-hour mode.
	                  timePickerDialog.setTitle(R.string.setturnon);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Same flow as the on_time listener, but it reads and writes off_time and uses the
		// turn-off title.
		off_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int y =Calendar.getInstance().get(Calendar.YEAR);
				int mon =Calendar.getInstance().get(Calendar.MONTH) + 1;
				int d =Calendar.getInstance().get(Calendar.DATE);
				String yy = y+"-"+mon+"-"+d+" ";
				SimpleDateFormat fmt =new SimpleDateFormat("yyyy-M-d H:m"); 
				 try {
					Date curDay = fmt.parse(yy+off_time.getText().toString());
					
					 TimePickerDialog timePickerDialog = new TimePickerDialog((Activity)activity,
		                        new TimePickerDialog.OnTimeSetListener() {
		                            @Override
		                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		                                String datestring = hourOfDay + ":" + minute;
		                                off_time.setText(datestring.toCharArray(), 0, datestring.length());
		                            }
		                        }, curDay.getHours(), curDay.getMinutes(), true);
		                timePickerDialog.show();
	                  timePickerDialog.setTitle(R.string.setturnoff);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		button = (Button) findViewById(R.id.save);
		
		// A separate ItemClickEvent instance is attached to each of the eight views, and each
		// instance tells the clicked view apart by reference.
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
		// Runs on every return to the screen, so toggles and times the user did not save are reset
		// here.
		super.onResume();
		Bundle bundle = this.getIntent().getExtras();
		name = bundle.getString("name");
		type = bundle.getString("type");
		server = bundle.getString("server");
		port = bundle.getInt("port");

		setTitle(R.string.title_add_validtimetrigger);
		
		// All days start off and both times start at "0:0", which updateTimeUI then writes into
		// the fields.
		weekday1_enable= 0;
		weekday2_enable= 0;
		weekday3_enable= 0;
		weekday4_enable= 0;
		weekday5_enable= 0;
		weekday6_enable= 0;
		weekday7_enable= 0;
		on_time_value = "0:0";
		off_time_value = "0:0";
		
		updateWeekDayUI();
		updateTimeUI();
		
	}
	
	/**
	 * Compares the clicked view against each stored view reference in turn; the first match
	 * decides whether it is a day toggle or the save button.
	 */
	class ItemClickEvent implements View.OnClickListener	{
		@Override
		public void onClick(View v)	{

			// Each day branch flips its flag between 0 and 1, then repaints all seven backgrounds.
			if((TextView) v == weekday1){	
				if(weekday1_enable == 0){
					weekday1_enable = 1;
				}else{
					weekday1_enable = 0;
				}
				updateWeekDayUI();
				
			}else if((TextView) v == weekday2){	
				if(weekday2_enable == 0){
					weekday2_enable = 1;
				}else{
					weekday2_enable = 0;
				}
				updateWeekDayUI();
				
			}else if((TextView) v == weekday3){
				if(weekday3_enable == 0){
					weekday3_enable = 1;
				}else{
					weekday3_enable = 0;
				}
				updateWeekDayUI();
			
			}else if((TextView) v == weekday4){	
				if(weekday4_enable == 0){
					weekday4_enable = 1;
				}else{
					weekday4_enable = 0;
				}
				updateWeekDayUI();
				
			}else if((TextView) v == weekday5){	
				if(weekday5_enable == 0){
					weekday5_enable = 1;
				}else{
					weekday5_enable = 0;
				}
				updateWeekDayUI();
				
			}else if((TextView) v == weekday6){	
				if(weekday6_enable == 0){
					weekday6_enable = 1;
				}else{
					weekday6_enable = 0;
				}
				updateWeekDayUI();

			}else if((TextView) v == weekday7){	
				if(weekday7_enable == 0){
					weekday7_enable = 1;
				}else{
					weekday7_enable = 0;
				}
				updateWeekDayUI();
				
			}else if((Button) v == button){
				
				// Reads the fields directly, because the pickers write to the EditTexts and not to
				// these value strings.
				on_time_value = on_time.getText().toString();
				off_time_value = off_time.getText().toString();
				
				// Only an empty field stops the send; the text is not checked against the H:m form
				// here.
				if((on_time_value.length() > 0)
					&& (off_time_value.length() > 0)){
					
					JSONArray jsonweekday;
					try {
						jsonweekday = new JSONArray();
						// Index 0 to 6 follows weekday1 to weekday7, and each entry is 0 or 1. For
						// example, only days 1 and 3 on gives [1,0,1,0,0,0,0].
						jsonweekday.put(0, weekday1_enable);
						jsonweekday.put(1, weekday2_enable);
						jsonweekday.put(2, weekday3_enable);
						jsonweekday.put(3, weekday4_enable);
						jsonweekday.put(4, weekday5_enable);
						jsonweekday.put(5, weekday6_enable);
						jsonweekday.put(6, weekday7_enable);
						JSONObject json = new JSONObject();
						 json.put("weekday", jsonweekday);
						 json.put("time1", on_time_value);
						 json.put("time2", off_time_value);
						// For example, type "a", server "host" and port 80 give the address
						// "a|host|80".
						String addr = type + "|" + server + "|" + port;
						mainThread.pushValidTime(addr, json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
			}
		}
		
		
	};
	
	
	
	
	
	
	private TextView weekday1;
	private TextView weekday2;
	private TextView weekday3;
	private TextView weekday4;
	private TextView weekday5;
	private TextView weekday6;
	private TextView weekday7;
	private EditText on_time;
	private EditText off_time;
	private Button button;
	
    /**
     * Only 0 and 1 are ever assigned; updateWeekDayUI treats 0 as off and anything else as on.
     */
    int weekday1_enable;
    int weekday2_enable;
    int weekday3_enable;
    int weekday4_enable;
    int weekday5_enable;
    int weekday6_enable;
    int weekday7_enable;
	String on_time_value;
	String off_time_value;
	
	/**
	 * Repaints every day from its flag, whichever one changed, using the sel background for on and
	 * nor for off.
	 */
	void updateWeekDayUI()
	{
		if(weekday1_enable == 0){
			weekday1.setBackgroundResource(R.drawable.week_button_nor);
		}else{
			weekday1.setBackgroundResource(R.drawable.week_button_sel);
		}

		if(weekday2_enable == 0){
			weekday2.setBackgroundResource(R.drawable.week_button_nor);
		}else{
			weekday2.setBackgroundResource(R.drawable.week_button_sel);
		}
		if(weekday3_enable == 0){
			weekday3.setBackgroundResource(R.drawable.week_button_nor);
		}else{
			weekday3.setBackgroundResource(R.drawable.week_button_sel);
		}
		if(weekday4_enable == 0){
			weekday4.setBackgroundResource(R.drawable.week_button_nor);
		}else{
			weekday4.setBackgroundResource(R.drawable.week_button_sel);
		}
		if(weekday5_enable == 0){
			weekday5.setBackgroundResource(R.drawable.week_button_nor);
		}else{
			weekday5.setBackgroundResource(R.drawable.week_button_sel);
		}
		if(weekday6_enable == 0){
			weekday6.setBackgroundResource(R.drawable.week_button_nor);
		}else{
			weekday6.setBackgroundResource(R.drawable.week_button_sel);
		}
		if(weekday7_enable == 0){
			weekday7.setBackgroundResource(R.drawable.week_button_nor);
		}else{
			weekday7.setBackgroundResource(R.drawable.week_button_sel);
		}
	}
	
	/**
	 * Copies the value strings into the two fields; onResume calls it after the reset.
	 */
	void updateTimeUI()
	{
		
		on_time.setText(on_time_value.toCharArray(), 0, on_time_value.length());
		off_time.setText(off_time_value.toCharArray(), 0, off_time_value.length());

	}
	
	private void displayToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the error1 string resource followed by msg as a short toast.
	 */
	public void error(String msg)
    {
    	String error = getResources().getString(R.string.error1);
    	displayToast(error + msg);
    }

}

/*
 * Lets the user compose a weekly time window and hands it to MainThread. onResume reads connection
 * extras, resets the seven weekday flags to 0 and both times to "0:0", then repaints the views.
 * Tapping a weekday toggles its flag and redraws every day's background. Tapping a time field
 * opens a 24-hour TimePickerDialog preset from the field's text, and the chosen time is written
 * back as "H:m". Save builds a JSON object from the flags and both field texts and passes it to
 * pushTimer, keyed by type, server and port. The activity and its inner listener class share all
 * of this state through fields.
 */
package com.dranoro.arctictern.vmonitor;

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

public class AddValidTime extends Activity
{
	private MainThread mainThread = null;
	private String clientID = null;
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	
	// week
	int weekday1_enable;
	int weekday2_enable;
	int weekday3_enable;
	int weekday4_enable;
	int weekday5_enable;
	int weekday6_enable;
	int weekday7_enable;
	
	// time 
	String on_time_value;
	String off_time_value;
	
	private TextView weekday1=null;
	private TextView weekday2=null;
	private TextView weekday3=null;
	private TextView weekday4=null;
	private TextView weekday5=null;
	private TextView weekday6=null;
	private TextView weekday7=null;
	private EditText on_time = null;
	private EditText off_time = null;
	private Button button = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        UUIDManager devideIDManager = UUIDManager.getDeviceIDManager();
		clientID = devideIDManager.getUUID(this);

		
		mainThread = MainThread.getMainThread();

        setContentView(R.layout.updatevalidtime);
        
        weekday1 = (TextView) findViewById(R.id.digit1);
		weekday2 = (TextView) findViewById(R.id.digit2);
		weekday3 = (TextView) findViewById(R.id.digit3);
		weekday4 = (TextView) findViewById(R.id.digit4);
		weekday5 = (TextView) findViewById(R.id.digit5);
		weekday6 = (TextView) findViewById(R.id.digit6);
		weekday7 = (TextView) findViewById(R.id.digit7);
		on_time = (EditText) findViewById(R.id.turnontime);
		off_time = (EditText) findViewById(R.id.turnofftime);
		
		// The dialogs need the activity as their context, and inside the anonymous listener `this`
		// refers to the listener, so the activity is captured here.
		final Activity time1 = this;
		on_time.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				
				
				// Today's date is only prefixed so the field text matches the "yyyy-M-d H:m"
				// pattern. Only hour and minute of the result preset the dialog. If parsing fails,
				// e.g. on an empty field, no dialog opens.
				final int year =Calendar.getInstance().get(Calendar.YEAR);
				// Calendar.MONTH counts from 0, so 1 is added to match the "M" field of the
				// pattern.
				final int month=Calendar.getInstance().get(Calendar.MONTH)+1;
				final int day=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				String timestring=year+"-"+month+"-"+day+" ";
				SimpleDateFormat date=new SimpleDateFormat("yyyy-M-d H:m");
				final Date mydate;
				try 
				{
					mydate = date.parse(timestring+on_time.getText().toString());
					
				
					// The dialog is preset with the hour and minute of the parsed Date, and true
					// selects 24-hour mode.
					TimePickerDialog time2=new TimePickerDialog(time1, new TimePickerDialog.OnTimeSetListener() {
								
						@Override
						public void onTimeSet(TimePicker arg0, int hour, int min) {
							
									
						// No padding is added, so 9:05 becomes "9:5"; that still parses with "H:m"
						// the next time the field is tapped.
						String timestr=hour+":"+min;
						on_time.setText(timestr.toCharArray(), 0,timestr.length());
							
					}
						}, mydate.getHours(), mydate.getMinutes(), true);
									
					time2.show();
					time2.setTitle(R.string.setturnon);
				} 
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				
				
			}
		});
		
		off_time.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Same steps as the turn-on handler, applied to the turn-off field with its own
				// dialog title.
				final int year =Calendar.getInstance().get(Calendar.YEAR);
				final int month=Calendar.getInstance().get(Calendar.MONTH)+1;
				final int day=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				String timestring=year+"-"+month+"-"+day+" ";
				SimpleDateFormat date=new SimpleDateFormat("yyyy-M-d H:m");
				final Date mydate;
				try 
				{
					mydate = date.parse(timestring+off_time.getText().toString());
				
					
					TimePickerDialog time2=new TimePickerDialog(time1, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker arg0, int hour, int min) {
							
									
						String timestr=hour+":"+min;
						off_time.setText(timestr.toCharArray(), 0,timestr.length());
							
						}
						}, mydate.getHours(), mydate.getMinutes(), true);
									
					time2.show();
					time2.setTitle(R.string.setturnoff);
				} 
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				
			}
		});
		
		button = (Button) findViewById(R.id.save);
		
		// register listener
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
    public void onResume()
	{
		super.onResume();
		// Each resume resets every selection and both times, so choices made before leaving the
		// screen are not kept on return.
		Bundle extras = getIntent().getExtras();
		name = extras.getString("name");
		type = extras.getString("type");
		server = extras.getString("server");
		port = extras.getInt("port");
		
		setTitle(R.string.title_add_validtimetrigger);
		weekday1_enable = 0;
		weekday2_enable = 0;
		weekday3_enable = 0;
		weekday4_enable = 0;
		weekday5_enable = 0;
		weekday6_enable = 0;
		weekday7_enable = 0;
		on_time_value = "0:0";
		off_time_value = "0:0";
		
		// Repaints so the backgrounds and fields match the freshly reset values.
		updateWeekDayUI();
		updateTimeUI();
    }
    
    // update UI
    void updateWeekDayUI()
    {
    	// Each of the seven days is repainted: 0 gives the normal background and any other value
    	// gives the selected one.
    	if(weekday1_enable == 0)
    	{
    		weekday1.setBackgroundResource(R.drawable.week_button_nor);
    	}
    	else
    	{
    		weekday1.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if(weekday2_enable == 0)
    	{
    		weekday2.setBackgroundResource(R.drawable.week_button_nor);
    	}
    	else
    	{
    		weekday2.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if(weekday3_enable == 0)
    	{
    		weekday3.setBackgroundResource(R.drawable.week_button_nor);
    	}
    	else
    	{
    		weekday3.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if(weekday4_enable == 0)
    	{
    		weekday4.setBackgroundResource(R.drawable.week_button_nor);
    	}
    	else
    	{
    		weekday4.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if(weekday5_enable == 0)
    	{
    		weekday5.setBackgroundResource(R.drawable.week_button_nor);
    	}
    	else
    	{
    		weekday5.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if(weekday6_enable == 0)
    	{
    		weekday6.setBackgroundResource(R.drawable.week_button_nor);
    	}
    	else
    	{
    		weekday6.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    	if(weekday7_enable == 0)
    	{
    		weekday7.setBackgroundResource(R.drawable.week_button_nor);
    	}
    	else
    	{
    		weekday7.setBackgroundResource(R.drawable.week_button_sel);
    	}
    	
    }
    
    void updateTimeUI()
    {
    	// Copies the stored values into the fields; onResume relies on this to show "0:0" in both.
    	on_time.setText(on_time_value.toCharArray(), 0, on_time_value.length());
    	off_time.setText(off_time_value.toCharArray(), 0, off_time_value.length());
    }
    
    private void displayToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	public void error(String text)
	{
		String errorText = getResources().getString(R.string.error1);
		errorText += text;
		displayToast(errorText);
	}
    
    class ItemClickEvent implements android.view.View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The save button is also a TextView, so the cast succeeds for every view registered
			// here; views are matched by reference, not by id.
			if((TextView) v == weekday1)
			{
				if(weekday1_enable == 0)
				{
					weekday1_enable = 1;
				}
				else
				{
					weekday1_enable = 0;
				}
				updateWeekDayUI();
			}
			else if((TextView) v == weekday2)
			{
				if(weekday2_enable == 0)
				{
					weekday2_enable = 1;
				}
				else
				{
					weekday2_enable = 0;
				}
				updateWeekDayUI();
			}
			else if((TextView) v == weekday3)
			{
				if(weekday3_enable == 0)
				{
					weekday3_enable = 1;
				}
				else
				{
					weekday3_enable = 0;
				}
				updateWeekDayUI();
			}
			else if((TextView) v == weekday4)
			{
				if(weekday4_enable == 0)
				{
					weekday4_enable = 1;
				}
				else
				{
					weekday4_enable = 0;
				}
				updateWeekDayUI();
			}
			else if((TextView) v == weekday5)
			{
				if(weekday5_enable == 0)
				{
					weekday5_enable = 1;
				}
				else
				{
					weekday5_enable = 0;
				}
				updateWeekDayUI();
			}
			else if((TextView) v == weekday6)
			{
				if(weekday6_enable == 0)
				{
					weekday6_enable = 1;
				}
				else
				{
					weekday6_enable = 0;
				}
				updateWeekDayUI();
			}
			else if((TextView) v == weekday7)
			{
				if(weekday7_enable == 0)
				{
					weekday7_enable = 1;
				}
				else
				{
					weekday7_enable = 0;
				}
				updateWeekDayUI();
			}
			else if((Button) v == button)	//save
			{
				// The field text is read at save time, so a time typed in directly counts the same
				// as one picked in the dialog.
				on_time_value = on_time.getText().toString();
				off_time_value = off_time.getText().toString();
				
				// If either field is empty, nothing is sent and no message is shown.
				if(on_time_value.length() > 0 && off_time_value.length() > 0)
				{
					try
					{
						JSONArray jsonweekday = new JSONArray();
						// Positions follow the field order. With only weekday3 selected, the array
						// is [0,0,1,0,0,0,0].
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
						// Every new entry gets both flags set to 0 and enable set to 1, whatever
						// the screen shows.
						json.put("flag_time1", 0);
						json.put("flag_time2", 0);
						json.put("enable", 1);
						
						// Built by string concatenation. For type T, server S and port 8000 the
						// key is "T|S|8000", and a missing extra appears as "null".
						String device_id = type + "|" + server + "|" + port;
						
						// add valid time
						mainThread.pushTimer(device_id, json);
					} 
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			
		}
	}
}

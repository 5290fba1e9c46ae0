/*
 * Asks for a starting date and opens the alarm log or action log for one device from that date.
 * onResume loads the device fields and the flag from the launching intent and fills the field with
 * today's date. Tapping the field opens a date picker, but only when the current text parses as a
 * date. The search button adds a fixed midnight time to the date and forwards every field plus
 * that time, and the flag chooses which log screen opens.
 */
package com.dranoro.arctictern.vmonitor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DefineDate extends Activity {
	
	private MainThread mainThread = null;
	private String clientID = null;
	
	private EditText start_date;
	private Button button;
	
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	private String flag = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		String uuid = deviceIDManager.getUUID(this);
		clientID = uuid;
        
        mainThread = MainThread.getMainThread();
        
        setContentView(R.layout.startingdate);
                
        start_date = (EditText)findViewById(R.id.dateText);
        
        final Activity activity = this;
        start_date.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
		       	// The date text has " 0:0" added to fit the "yyyy-M-d h:m" pattern; if it does not
		       	// parse, the ParseException is caught and no picker is shown.
		       	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d h:m");
		       	try 
		       	{
					String  mDate = start_date.getText().toString() + " " + "0" + ":" + "0";
					sdf.parse(mDate);
					
					// The picker opens on today's date rather than on the date in the field.
					DatePickerDialog dp = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() 
					{
						@Override
						public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) 
						{
							// DatePicker months start at 0, so month+1 gives the number written
							// into the field.
							String date = year+"-"+(month+1)+"-"+dayOfMonth;
							start_date.setText(date.toCharArray(),0,date.length());
						}},
						Calendar.getInstance().get(Calendar.YEAR),
						Calendar.getInstance().get(Calendar.MONTH),
						Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					
					dp.show();
					
					String title = getResources().getString(R.string.item_di_data_set_stating_date);
					// The title is set on the dialog after show has been called.
					dp.setTitle(title);
				} 
		       	catch (ParseException e) 
		       	{
					e.printStackTrace();
				}
			}
        });
        
        button = (Button)findViewById(R.id.search);
        button.setOnClickListener(new ItemClickEvent());
    }
	
	public void onResume()
	{
		super.onResume();
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		
		// The activity must be started with extras; b is used without a null check.
		deviceID = b.getString("id");
		deviceName = b.getString("name");
		server = b.getString("server");
		port = b.getInt("port");
		type = b.getString("type");
		flag = b.getString("flag");
		
		setTitle(deviceName);
		
		// Calendar.MONTH starts at 0, hence the +1, and the unpadded year-month-day text matches
		// the parse pattern used on tap.
		int iYears = Calendar.getInstance().get(Calendar.YEAR);
		int iMonth = Calendar.getInstance().get(Calendar.MONTH);
		iMonth += 1;
		int iDays = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		String dateTime = iYears + "-" + iMonth + "-" + iDays;
		// This runs on every resume, so a date picked earlier is reset to today when the user
		// comes back.
		start_date.setText(dateTime.toCharArray(),0,dateTime.length());
	}
	
	private void displayToast(String s)
	{
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show(); 
	}
	
	public void error(String error)
	{
		String prefix = this.getResources().getString(R.string.error1);
		displayToast(prefix + error);
	}
	
	class ItemClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			String date = start_date.getText().toString().trim();
			// The time of day is fixed at 0:0:0, so stime is the chosen date followed by " 0:0:0".
			String time = "0:0:0";
			
			if( date.length() <= 0 || time.length() <= 0 )
				return ;
			
			String stime = date + " " + time;
			
			// A port of 0 counts as missing, because getInt returns 0 when the key is absent.
			if( deviceID == null || deviceName == null || server == null 
			    || port == 0	|| type == null || flag == null )
				return ;
			
			Bundle bundle = new Bundle();
			bundle.putString("id", deviceID);
			bundle.putString("name", deviceName);
			bundle.putString("server", server);
			bundle.putInt("port", port);
			bundle.putString("type", type);
			bundle.putString("flag", flag);
			bundle.putString("time", stime);
			
			Intent intent = new Intent();
			
			// A flag of "alarmlog" or "actionlog", in any letter case, decides the target screen;
			// the extras are the same either way.
			if( flag.equalsIgnoreCase("alarmlog") )
				intent.setClass(DefineDate.this, MonitorAlarmLog.class);
			else if( flag.equalsIgnoreCase("actionlog") )
				intent.setClass(DefineDate.this, MonitorActionLog.class);
				
			intent.putExtras(bundle);
			startActivity(intent);
		}	
	}
}

/*
 * Lets the user choose a start date and time for one analog channel, asks the shared MainThread
 * for readings from that point, and draws the returned samples as a time chart in a separate chart
 * activity. onCreate registers the activity with MainThread, wires the date and time fields to
 * picker dialogs, and wires the search button to ItemClickEvent. onResume takes the channel's
 * identity, range, unit and type from the launching intent and resets the fields to today at 0:0.
 * update receives the samples, scales each raw count with the same formulas as the detail screen,
 * and launches the chart.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIDeviceHistoryData extends Activity implements HistoryData {
	private MainThread mainThread;
	private Button button;
	private EditText start_time;
	private EditText start_date;
	private String deviceID;
	private String deviceName;
	private String server;
	private int port;
	private String ai_type;
	private float minValue;
	private float maxValue;
	private String unit;
	private String clientID;
	
	public AIDeviceHistoryData(){
		mainThread = null;
		deviceID = null;
		deviceName = null;
		server = null;
		port = 0;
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
		clientID = deviceIDManager.getUUID(AIDeviceHistoryData.this);
		mainThread = MainThread.getMainThread();
		// Registration happens once, in onCreate, before the layout is set, rather than on each
		// resume.
		mainThread.setAct_ai_history_data(this);
		
		setContentView(R.layout.aidata);
		
		start_date = (EditText)findViewById(R.id.dateText);
		start_time = (EditText)findViewById(R.id.timeText);
		// Kept so that the anonymous listeners below can pass the activity as the dialogs'
		// context.
		final AIDeviceHistoryData data = this;  
		
		start_date.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View arg0) {
		        // The check uses the "yyyy-M-d h:m" pattern. " 0:0" is
		        // appended so a date on its own can be parsed.
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d h:m");
				try {
					String dateStr = start_date.getText().toString()+" 0:0";
					// only validates the entered date; a ParseException skips the dialog
					sdf.parse(dateStr);		
					// The dialog opens at today's date, not at the date in the field. The field
					// only has to parse for the dialog to open at all.
					DatePickerDialog datePickerDialog = new DatePickerDialog(data, new DatePickerDialog.OnDateSetListener() {           
					    @Override
						public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
					        // DatePickerDialog months run 0-11, so 1 is added to match the
					        // yyyy-M-d text; month 0 is written as "1".
					        int mMonth = month + 1; 
					        String date = year+"-"+mMonth+"-"+dayOfMonth;
					        start_date.setText(date.toCharArray(), 0, date.length());
					    }
					}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					
					datePickerDialog.show();
					datePickerDialog.setTitle(R.string.item_di_data_set_stating_date);
				} catch (ParseException e) {
					e.printStackTrace();
				}	
			}
		});
		start_time.setOnClickListener(new View.OnClickListener() {           
			@Override
			public void onClick(View arg0) {
		        // Today's date is prefixed only so that the field's H:m text can be parsed into a
		        // Date whose hours and minutes seed the dialog; "7:5" opens the dialog at 07:05.
		        // Unparseable text opens no dialog.
		        int year = Calendar.getInstance().get(Calendar.YEAR);
				int month = Calendar.getInstance().get(Calendar.MONTH)+1;
				int dd = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		        String prefix = year+"-"+month+"-"+dd+" ";
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m");
				try {
					Date find_date = sdf.parse(prefix+start_time.getText().toString());
					
					TimePickerDialog timePickerDialog = new TimePickerDialog(data, new TimePickerDialog.OnTimeSetListener() {           
					    @Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					        // Minutes are not zero-padded, so 7:05 is written "7:5", which the H:m
					        // pattern above parses back.
					        String time = hourOfDay+":"+minute;
					        start_time.setText(time.toCharArray(), 0, time.length());
					    }
					}, find_date.getHours(), find_date.getMinutes(), true);
					
					timePickerDialog.show();
					timePickerDialog.setTitle(R.string.item_di_data_set_stating_time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}	
		});		
		
		button = (Button)findViewById(R.id.search);	
		button.setOnClickListener(new ItemClickEvent());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
        // The fields are reset to today and 0:0 on every resume, so returning from the chart
        // discards the user's previous choice.
        Bundle bundle = getIntent().getExtras(); 
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		ai_type = bundle.getString("type");
		// These values come from the detail screen and set both the chart's Y axis bounds and the
		// scaling in update.
		minValue = bundle.getFloat("minValue");
		maxValue = bundle.getFloat("maxValue");
		unit = bundle.getString("unitDevice");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH)+1;
		int dd = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        String start_date_tx = year+"-"+month+"-"+dd;    
        start_date.setText(start_date_tx.toCharArray(), 0, start_date_tx.length());
        
        String start_time_tx ="0:0";
        start_time.setText(start_time_tx.toCharArray(), 0, start_time_tx.length());
        
        AIDeviceHistoryData.this.setTitle(deviceName);
        
	}
	
	@Override
	public void error(String errCode) {
		String toast = this.getResources().getString(R.string.error1);
		displayToast(toast+errCode);
	}
	
	class ItemClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	String date_value = start_date.getText().toString().trim();
        	String time_value = start_time.getText().toString().trim();
        	
        	// Nothing is sent if either field is empty. Otherwise "date" holds the date and time
        	// joined by a space, "number" is always 40, and no other check is made on the text.
        	if(date_value.length()>0 && time_value.length()>0){
        		try{
	        		String date_time = date_value+" "+time_value;        		
	        		JSONObject json = new JSONObject();        		
	        		json.put("date", date_time);
	        		json.put("number", 40);        		
	        		mainThread.aiDeviceData(clientID, deviceID, json.toString(), server, port);
        		}catch (JSONException err){
        			err.printStackTrace();
        		}
        	}
        }        	
    }
	
	@Override
	public void update(JSONArray jsonArray) {
		// Each sample's "time1" must match yyyy-M-d H:m:s. A fresh renderer and dataset are built
		// on every call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m:s");
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setChartTitle(deviceName);
		mRenderer.setChartTitleTextSize(50);
		mRenderer.setAxisTitleTextSize(30);
		mRenderer.setLabelsTextSize(20);
		mRenderer.setPointSize((float) 3);
		mRenderer.setShowAxes(true);
		mRenderer.setShowGridY(true);
		mRenderer.setShowGridX(true);
		mRenderer.setShowLegend(false);
	    mRenderer.setApplyBackgroundColor(true);
	    mRenderer.setBackgroundColor(Color.BLACK);
	    mRenderer.setXTitle(this.getResources().getString(R.string.x_axex));
	    mRenderer.setYAxisMin(minValue);
	    mRenderer.setYAxisMax(maxValue);
	    
	    mRenderer.setYTitle(this.getResources().getString(R.string.y_axes)+" "+unit);
	    mRenderer.setZoomButtonsVisible(false);	   
	    mRenderer.setPanEnabled(true, false); // remove vertical scrolling
	    mRenderer.setZoomEnabled(true, false); // remove vertical zooming
	    
	    mRenderer.setYLabelsAlign(Paint.Align.LEFT);
	    mRenderer.setXLabelsAlign(Paint.Align.LEFT);
	    
	    mRenderer.setXLabels(6);
	    mRenderer.setYLabels(20);
	    // Widens the pan and zoom X range by 100 on each side. Date.getTime is in milliseconds, so
	    // this is 100 ms.
	    double THREEDAYS = 100.0;
	    
	    try {	    	
	    	// The X limits come from the first and last entries, so the array is taken to be in
	    	// time order. An empty array sets no pan or zoom limits.
	    	if(jsonArray.length() > 0){
				Date startDate = sdf.parse(jsonArray.getJSONObject(0).getString("time1"));
				Date endDate = sdf.parse(jsonArray.getJSONObject(jsonArray.length()-1).getString("time1"));
				double minX = startDate.getTime() - THREEDAYS;
				double maxX = endDate.getTime() + THREEDAYS;
			    // The array order is x-min, x-max, y-min, y-max.
			    mRenderer.setPanLimits(new double[] { minX, maxX, -0.5, 1.5 });
			    mRenderer.setZoomLimits(new double[] { minX, maxX, -0.5, 1.5 });
	    	}		
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    mRenderer.setMargins(new int[] {40, 40, 40, 60});
	      
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
		TimeSeries mSeries = new TimeSeries(deviceName);		
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject dataObj = jsonArray.getJSONObject(i);
				String time = dataObj.getString("time1");
				int value = dataObj.getInt("value");			
				// A type that matches none of the four branches plots every sample at 0.
				double fvalue=0;				
				if(ai_type.equals("gsmai-4ma-20ma-12bit")){
					// Example for 4-20 mA with range 0..50: raw 3072 gives 20*3072/4096 = 15 mA,
					// then 50/16*(15-4) = 34.375.
					fvalue = (20.0*value)/4096;
					fvalue = (maxValue - minValue)/16*(fvalue-4) + minValue;
				}
				else if(ai_type.equals("gsmai-0ma-20ma-12bit")){
					fvalue = (20.0*value)/4096;
					fvalue = (maxValue - minValue)/(20.0)*(fvalue-0) + minValue;
				}
				else if(ai_type.equals("gsmai-0v-5v-12bit")){
					fvalue = (5.0*value)/4096;
					fvalue = (maxValue - minValue)/(5.0)*(fvalue-0) + minValue;
				}
				else if(ai_type.equals("gsmai-0v-10v-12bit")){
					fvalue = (10.0*value)/4096;
					fvalue = (maxValue - minValue)/(10.0)*(fvalue-0) + minValue;
				}	
				
				// A sample whose time fails to parse is dropped on its own. A JSON error ends the
				// loop, and the points added so far are kept.
				try {
					Date date = sdf.parse(time);
					mSeries.add(date, fvalue);
				} catch (ParseException e) {
					e.printStackTrace();
				}	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		mDataset.addSeries(mSeries);
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		renderer.setColor(Color.YELLOW);
		renderer.setDisplayChartValues(false);
		renderer.setPointStyle(PointStyle.CIRCLE);
		mRenderer.addSeriesRenderer(renderer);
		
        // Display graphics
        Intent intent = ChartFactory.getTimeChartIntent(this, mDataset, mRenderer, "M-d H:m:s");
        // The chart opens as its own activity through the achartengine intent, and each response
        // starts a new chart activity.
        startActivity(intent);
	}
	
	private void displayToast(String str) {
	    Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}	
}

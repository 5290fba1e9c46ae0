/*
 * An Android screen where the user picks a day, an optional Y range and one of four query modes,
 * then asks for a device's history and shows the reply as a time chart. onResume loads the device
 * and connection details from the launching intent and resets the date field to today. The search
 * button's listener turns the chosen day into a day, month or year window and sends it through the
 * shared MainThread. update and updateSum then build a time chart from a JSON array of time1/value
 * rows and start it as a new activity. updateSum relies on curData, which the listener sets before
 * each aggregated request, to pick the X label format.
 */
package com.dranoro.arctictern.vdevice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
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

public class VAIIntegralHistoryData extends Activity{
	private MainThread mainThread =null;
	
	private String deviceID=null;
	private String deviceName=null;
	private String server=null;
	private int port=0;
	private String ai_type=null;
	
	/**
	 * Y-axis bounds are recomputed on each chart build. They are fields, so when the min/max text
	 * is blank and the reply array is empty, the bounds from the previous chart are reused.
	 */
	private double minValue = 0;
	private double maxValue = 0;
	private String unit = null;
	private EditText start_date = null;
	private EditText minText = null;
	private EditText maxText = null;
	private String clientID = null;
	
	private RadioButton pvalueRadio =null;
	private RadioButton _24hourRadio=null;
	private RadioButton monthRadio=null;
	private RadioButton yearRadio=null;
	
	private Button button=null;
	/**
	 * Holds the flag of the last aggregated request ("hour", "day" or "month"). updateSum reads it
	 * to choose the time label format.
	 */
	private String curData=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client ID is fetched once per creation and passed with every query the listener
		// sends.
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		mainThread = MainThread.getMainThread();
		// Registers this activity with the shared MainThread before any query is sent. Both
		// request calls in the listener go through this same instance.
		mainThread.setAct_vai_integral_history(this);
		
		setContentView(R.layout.vaiintegraldata);
		
		start_date=(EditText)findViewById(R.id.dateText);
		minText=(EditText)findViewById(R.id.minText);
		maxText=(EditText)findViewById(R.id.maxText);
		pvalueRadio=(RadioButton)findViewById(R.id.radio1);
		_24hourRadio=(RadioButton)findViewById(R.id.radio2);
		monthRadio=(RadioButton)findViewById(R.id.radio3);
		yearRadio=(RadioButton)findViewById(R.id.radio4);
		
		final Activity data=this;
		start_date.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				// 'h' is the 1-12 hour field and 'm' is minutes. The time appended below exists
				// only to fit this pattern.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-M-d h:m" );

				try {
					String date_value=start_date.getText().toString();
					
					// The field holds only a date, so a zero time is added; if parse then throws,
					// the picker is not opened at all.
					date_value= date_value+" 0:0";
					// only open the picker when the current text is a valid date
					simpleDateFormat.parse(date_value);
					// The dialog starts at the current date, not at the date already typed in the
					// field.
					DatePickerDialog dlg = new DatePickerDialog(
						(Activity)data,
						new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1. The result is the unpadded
							// "yyyy-M-d" form that ItemClickEvent parses.
							String date = year + "-"
									+ (monthOfYear + 1) + "-"
									+ dayOfMonth;
							start_date.setText(date.toCharArray(), 0, date
									.length());
						}

					}, Calendar.getInstance().get(Calendar.YEAR),
					Calendar.getInstance().get(Calendar.MONTH),
					Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					dlg.show();
					dlg.setTitle(R.string.item_di_data_set_stating_date);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		
		button = (Button) findViewById(R.id.search);		
		button.setOnClickListener(new ItemClickEvent());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Extras are re-read on every resume, so the device, server, port and unit always come
		// from the current launching intent.
		Bundle bundle = this.getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		
		server = bundle.getString("server");
		port = bundle.getInt("port");
		ai_type = bundle.getString("type");
		unit =bundle.getString("unitDevice");
		
		// Calendar.MONTH is zero-based, so +1 gives the calendar month, matching the form the
		// picker writes.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month=Calendar.getInstance().get(Calendar.MONTH)+1;
		int dd=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		
		String dateStr = year+"-"+month+"-"+dd;
		// Every resume resets the field to today, replacing any date chosen before the activity
		// was paused.
		start_date.setText(dateStr.toCharArray(), 0, dateStr.length());
		
		this.setTitle(deviceName);
	}
	
	private void displayToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	public void error(String error){
		String error1 = getResources().getString(R.string.error1);
		displayToast(error1+error);
	}
	
	/**
	 * Draws one yellow series from an array of objects carrying a "time1" string in "yyyy-M-d
	 * H:m:s" form and a numeric "value". The styled renderer and dataset go to AChartEngine, whose
	 * time chart opens as a separate activity.
	 */
	public void update(JSONArray jSONArray) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-M-d H:m:s" );
		
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		
		renderer.setChartTitle(deviceName);
		renderer.setChartTitleTextSize(50);
		renderer.setAxisTitleTextSize(30);
		renderer.setLabelsTextSize(20);
		renderer.setPointSize(3);
		renderer.setShowAxes(true);
		renderer.setShowGridY(true);
		renderer.setShowGridX(true);
		renderer.setShowLegend(false);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);

		renderer.setXTitle(this.getResources().getString(R.string.x_axex));
		try {
			// A non-blank min field wins; otherwise the smallest value in the array is used. For
			// example, values 5, 2, 9 with both fields blank give a Y range of 2 to 9, and with
			// min "0" typed, 0 to 9.
			String min_text = minText.getText().toString().trim();
			if( min_text!=null && min_text.length()>0 ){
				minValue = Double.parseDouble(min_text);
			}else{
				if( jSONArray.length()>0 ){
					minValue = jSONArray.getJSONObject(0).getDouble("value");
					
					for(int i=0; i<jSONArray.length(); i++){
						JSONObject item = jSONArray.getJSONObject(i);
						double fvalue = item.getDouble("value");
						if(fvalue<minValue){
							minValue = fvalue;
						}
					}
				}
			}
			
			String max_text = maxText.getText().toString().trim();
			if( max_text!=null && max_text.length()>0 ){
				maxValue = Double.parseDouble(max_text);
			}else{
				if( jSONArray.length()>0 ){
					maxValue = jSONArray.getJSONObject(0).getDouble("value");
					
					for(int i=0; i<jSONArray.length(); i++){
						JSONObject item = jSONArray.getJSONObject(i);
						double fvalue = item.getDouble("value");
						if(fvalue>maxValue){
							maxValue = fvalue;
						}
					}
				}
			}
			
			// If any parse or JSON read above throws, neither bound reaches the renderer, although
			// minValue may already have been changed.
			renderer.setYAxisMin(minValue);
			renderer.setYAxisMax(maxValue);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		renderer.setYTitle(this.getResources().getString(R.string.y_axes)+" "+unit);
		renderer.setZoomButtonsVisible(false);
		
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(true, false);
		
		renderer.setYLabelsAlign(Align.LEFT);
		renderer.setXLabelsAlign(Align.LEFT);
		renderer.setXLabels(12);
		renderer.setYLabels(10);
		
		// Pads the X range by 100 milliseconds before the first and after the last timestamp. Only
		// elements 0 and length-1 are read, so the limits fit the data only when the rows are in
		// time order.
		double THREEDAYS = 100; 
		try {
			if( jSONArray.length()>0 ){
				Date startDate = simpleDateFormat.parse( jSONArray.getJSONObject(0).getString("time1") );
				Date endDate = simpleDateFormat.parse( jSONArray.getJSONObject(jSONArray.length()-1).getString("time1") );
				
				double x1 = startDate.getTime()-THREEDAYS;
				double x2 = endDate.getTime()+THREEDAYS;
				
				// The array is {x min, x max, y min, y max}. Y panning and zooming are disabled
				// above, so in practice only the X pair constrains the view.
				renderer.setPanLimits(new double[] { x1, x2, -0.5, 1.5});
				renderer.setZoomLimits(new double[] { x1, x2 , -0.5, 1.5});
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// margins: top, left, bottom, right
		renderer.setMargins(new int[]{40, 40, 40, 60});
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries series = new TimeSeries(deviceName);
		try {
			for(int i=0; i<jSONArray.length(); i++){
				JSONObject item = jSONArray.getJSONObject(i);
				String time1 = item.getString("time1");
				double fvalue = item.getDouble("value");
				
				Date newDate=null;
				// A row whose time fails to parse is skipped and the rest are still plotted. A
				// JSONException ends the whole loop, keeping only the points added before it.
				try {
					newDate = simpleDateFormat.parse( time1 );
					series.add( newDate, fvalue);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dataset.addSeries(series);
		
		XYSeriesRenderer xYSeriesRenderer = new XYSeriesRenderer();
		xYSeriesRenderer.setColor(Color.YELLOW);
		xYSeriesRenderer.setDisplayChartValues(false);
		xYSeriesRenderer.setPointStyle(PointStyle.CIRCLE);

		renderer.addSeriesRenderer(xYSeriesRenderer);
		
		// Labels on the time axis show hour and minute only.
		Intent intent = ChartFactory.getTimeChartIntent(this, dataset, renderer, "H:m");
		startActivity(intent);
	}
	
	/**
	 * Builds the same chart as update, but with a wider X padding and a label format chosen from
	 * curData.
	 */
	public void updateSum(JSONArray jSONArray){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-M-d H:m:s" );
		
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		
		renderer.setChartTitle(deviceName);
		renderer.setChartTitleTextSize(50);
		renderer.setAxisTitleTextSize(30);
		renderer.setLabelsTextSize(20);
		renderer.setPointSize(3);
		renderer.setShowAxes(true);
		renderer.setShowGridY(true);
		renderer.setShowGridX(true);
		renderer.setShowLegend(false);
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);

		renderer.setXTitle(this.getResources().getString(R.string.x_axex));
		try {
			String min_text = minText.getText().toString().trim();
			if( min_text!=null && min_text.length()>0 ){
				minValue = Double.parseDouble(min_text);
			}else{
				if( jSONArray.length()>0 ){
					minValue = jSONArray.getJSONObject(0).getDouble("value");
					
					for(int i=0; i<jSONArray.length(); i++){
						JSONObject item = jSONArray.getJSONObject(i);
						double fvalue = item.getDouble("value");
						if(fvalue<minValue){
							minValue = fvalue;
						}
					}
				}
			}
			
			String max_text = maxText.getText().toString().trim();
			if( max_text!=null && max_text.length()>0 ){
				maxValue = Double.parseDouble(max_text);
			}else{
				if( jSONArray.length()>0 ){
					maxValue = jSONArray.getJSONObject(0).getDouble("value");
					
					for(int i=0; i<jSONArray.length(); i++){
						JSONObject item = jSONArray.getJSONObject(i);
						double fvalue = item.getDouble("value");
						if(fvalue>maxValue){
							maxValue = fvalue;
						}
					}
				}
			}
			
			renderer.setYAxisMin(minValue);
			renderer.setYAxisMax(maxValue);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		renderer.setYTitle(this.getResources().getString(R.string.y_axes)+" "+unit);
		renderer.setZoomButtonsVisible(false);
		
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(true, false);
		
		renderer.setYLabelsAlign(Align.LEFT);
		renderer.setXLabelsAlign(Align.LEFT);
		renderer.setXLabels(12);
		renderer.setYLabels(10);
		
		// 1000*60*60*12 = 43,200,000 ms, so the first and last points each get twelve hours of
		// room.
		final double DAY=1000*60*60*12;
		try {
			if( jSONArray.length()>0 ){
				Date startDate = simpleDateFormat.parse( jSONArray.getJSONObject(0).getString("time1") );
				Date endDate = simpleDateFormat.parse( jSONArray.getJSONObject(jSONArray.length()-1).getString("time1") );
				
				double x1 = startDate.getTime()-DAY;
				double x2 = endDate.getTime()+DAY;
				
				renderer.setPanLimits(new double[] { x1, x2, -0.5, 1.5});
				renderer.setZoomLimits(new double[] { x1, x2 , -0.5, 1.5});
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// margins: top, left, bottom, right
		renderer.setMargins(new int[]{40, 40, 40, 60});
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries series = new TimeSeries(deviceName);
		try {
			for(int i=0; i<jSONArray.length(); i++){
				JSONObject item = jSONArray.getJSONObject(i);
				String time1 = item.getString("time1");
				double fvalue = item.getDouble("value");
				
				Date newDate=null;
				try {
					newDate = simpleDateFormat.parse( time1 );
					series.add( newDate, fvalue);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dataset.addSeries(series);
		
		XYSeriesRenderer xYSeriesRenderer = new XYSeriesRenderer();
		xYSeriesRenderer.setColor(Color.YELLOW);
		xYSeriesRenderer.setDisplayChartValues(false);
		xYSeriesRenderer.setPointStyle(PointStyle.CIRCLE);

		renderer.addSeriesRenderer(xYSeriesRenderer);
		
		// "hour" gives labels like "H:m", "day" gives "d H" and "month" gives "M-d". Any other
		// value starts no chart, so the reply is dropped.
		if( curData.equalsIgnoreCase("hour") ){
			Intent intent = ChartFactory.getTimeChartIntent(this, dataset, renderer, "H:m");
			startActivity(intent);
		}else if( curData.equalsIgnoreCase("day") ){
			Intent intent = ChartFactory.getTimeChartIntent(this, dataset, renderer, "d H");
			startActivity(intent);
		}else if( curData.equalsIgnoreCase("month") ){
			Intent intent = ChartFactory.getTimeChartIntent(this, dataset, renderer, "M-d");
			startActivity(intent);
		}
	}
	
	/**
	 * Parses the date field, derives the day, month and year windows, and sends the one the
	 * checked radio button asks for.
	 */
	class ItemClickEvent implements OnClickListener{
		public void onClick(View v) {
			String date_value = start_date.getText().toString().trim();
			
			int length = date_value.length();
			try {
				// An empty field sends nothing. An unparsable one is caught below and also sends
				// nothing.
				if( length>0 ){
					Calendar c = Calendar.getInstance();
					Date date = null;
					try {
						date = new SimpleDateFormat("yyyy-M-d").parse(date_value);
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}
					c.setTime(date);
					
					String curDateStr1 = new SimpleDateFormat("yyyy-M").format(c.getTime());
					String curDateStr2 = new SimpleDateFormat("yyyy").format(c.getTime());
					
					//下一天年月日
					c.set(Calendar.DATE, c.get(Calendar.DATE)+1);
					String tomorrowDateStr = new SimpleDateFormat("yyyy-M-d").format(c.getTime());
					
					// The day window runs from midnight of the chosen day to midnight of the next
					// day; date_value is reused as the user typed it.
					String date_time1 = date_value+" 0:0:0";
					String date_time2 = tomorrowDateStr+" 0:0:0";
					
					//下一月年月
					c.setTime(date);
					// Only year and month are formatted afterwards, so any day clamping that add
					// does for a shorter month has no effect on the window.
					c.add(Calendar.MONTH, 1);
					String nextMonthDateStr1 = new SimpleDateFormat("yyyy-M").format(c.getTime());
					
					// The month window runs from the first of the chosen month to the first of the
					// next month.
					String date_time3 = curDateStr1+"-1 0:0:0";
					String date_time4 = nextMonthDateStr1+"-1 0:0:0";
					
					//下一年年
					c.setTime(date);
					c.set(Calendar.YEAR, c.get(Calendar.YEAR)+1);
					String nextYearDateStr2 = new SimpleDateFormat("yyyy").format(c.getTime());
					
					// The year window runs from January 1 of the chosen year to January 1 of the
					// next year.
					String date_time5 = curDateStr2+"-1-1 0:0:0";
					String date_time6 = nextYearDateStr2+"-1-1 0:0:0";
					
					JSONObject json = new JSONObject();
					
					// The raw-value mode is checked first and sends the day window without a flag,
					// leaving curData unchanged. If no radio button is checked, nothing is sent.
					if( pvalueRadio.isChecked() ){
						json.put("date1", date_time1);
						json.put("date2", date_time2);
						mainThread.pValueDeviceData(clientID, deviceID, json.toString(), server, port);
					}else{
						String flag=null;
						if( _24hourRadio.isChecked() ){
							flag = "hour";
							json.put("date1", date_time1);
							json.put("date2", date_time2);
							json.put("flag", flag);
							
							// curData is set before the request goes out, so updateSum formats the
							// chart for the same flag that was sent.
							curData = flag;
							mainThread.sumValueDeviceData(clientID, deviceID, json.toString(), server, port);
						}else if( monthRadio.isChecked() ){
							flag = "day";
							json.put("date1", date_time3);
							json.put("date2", date_time4);
							json.put("flag", flag);
							
							curData = flag;
							mainThread.sumValueDeviceData(clientID, deviceID, json.toString(), server, port);
						}else if( yearRadio.isChecked() ){
							flag = "month";
							json.put("date1", date_time5);
							json.put("date2", date_time6);
							json.put("flag", flag);
							
							curData = flag;
							mainThread.sumValueDeviceData(clientID, deviceID, json.toString(), server, port);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}

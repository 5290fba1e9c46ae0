/*
 * Fetches one day of analog readings for a device from a server and plots them as a time chart.
 * onCreate registers this activity with the shared MainThread and wires the date field and search
 * button. onResume reads device and connection details from the launching Intent and fills the
 * date field with today's date. The search button sends a JSON time range through
 * MainThread.aiDeviceData. The HistoryData callbacks update and error then either build an
 * achartengine time chart and open it, or show a toast.
 */
package com.dranoro.arctictern.vdevice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.dranoro.arctictern.HistoryData;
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

public class VAIDeviceHistoryData extends Activity implements HistoryData {
	private MainThread mainThread = null;
	private EditText start_date;
	private EditText minText;
	private EditText maxText;
	private Button button;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String ai_type = null;
	/**
	 * These keep the Y-axis bounds between calls to update, so when a bound field is empty and the
	 * result array is empty, the previous chart's bound is reused.
	 */
	private double minValue = 0;
	private double maxValue = 0;
	private String unit = null;
	private String clientID = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		// The client ID comes from UUIDManager for this context and is sent with every search
		// request.
		clientID =  deviceIDManager.getUUID(this);
		mainThread = MainThread.getMainThread();
        mainThread.setAct_ai_history_data(this);
        
        setContentView(R.layout.vaidata);
	        
        start_date = (EditText) findViewById( R.id.dateText );
        minText = (EditText) findViewById( R.id.minText );
        maxText = (EditText) findViewById( R.id.maxText );
        // Captured so the anonymous listeners below can reach the activity, since this inside them
        // is the listener.
        final VAIDeviceHistoryData data = this;
        start_date.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{
				// The pattern has a time part, so " 0:0" is appended to the day-only text before
				// parsing.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d h:m");
		        try {
		        	// the picker only opens when the current text parses as a date
		        	String dateStr = start_date.getText().toString()+" "+"0:0";
					sdf.parse(dateStr);
					DatePickerDialog datePickerDialog = new DatePickerDialog((Activity) data, new DatePickerDialog.OnDateSetListener()
					{
						@Override
						public void onDateSet( DatePicker datePicker, int year, int month, int dayOfMonth )
						{
							// DatePicker months are zero-based, hence the +1; the text is written
							// unpadded to match the "yyyy-M-d" format used when searching.
							String date = "" + year + "-" + (month + 1) + "-" + dayOfMonth;
							start_date.setText(date.toCharArray(), 0, date.length());
						}
					}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get( Calendar.DATE ));
					datePickerDialog.show();
					datePickerDialog.setTitle( R.string.item_di_data_set_stating_date);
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
		// Runs on every resume, so the extras are reread each time and the date field is reset to
		// today, replacing any date picked earlier.
		Bundle bundle  = this.getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		ai_type = bundle.getString("type");
		unit = bundle.getString("unitDevice");
        int year	     = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to give the calendar month.
        int month        = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int dd 			 = Calendar.getInstance().get( Calendar.DATE );
        String dateStr = "" + year + "-" + month + "-" +dd;
        start_date.setText(dateStr.toCharArray(), 0, dateStr.length());
		this.setTitle(this.deviceName);
	}
	
	
	class ItemClickEvent implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Blank text sends no request, and text that fails "yyyy-M-d" parsing returns before
			// anything is sent.
			String date_value = start_date.getText().toString().trim();
			int length = date_value.length();
			try{
				if(length>0){
					Calendar c = Calendar.getInstance();
					 Date date = null;
					 try {
						date = new SimpleDateFormat("yyyy-M-d").parse(date_value );
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}
					 c.setTime(date);
					// Calendar is lenient by default, so adding one to the last day of a month
					// rolls over into the next month or year.
					c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
					String dayAfter = new SimpleDateFormat("yyyy-M-d").format(c.getTime());
					// The range runs from midnight of the chosen day to midnight of the following
					// day, with the time written unpadded as "0:0:0".
					String date_time1 = date_value +" "+"0:0:0"; 
					String date_time2 = dayAfter +" "+"0:0:0";
					JSONObject json = new JSONObject();
					json.put("date1", date_time1);
					json.put("date2", date_time2);
					// The request body is a JSON object with "date1" and "date2" keys holding the
					// range ends.
					mainThread.aiDeviceData(clientID,deviceID, json.toString(), server, port);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}		
	}
	
	private void displayToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void error(String error) {
		// The server or connection message is shown after a localized prefix.
		String toast =  getResources().getString(R.string.error1);
		displayToast(toast+error);
	}

	@Override
	public void update(JSONArray jsonArray) {
			// The 24-hour pattern is used to parse each entry's "time1" string, both for the pan
			// limits and for the plotted points.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m:s");
			XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
			renderer.setChartTitle(deviceName);
			renderer.setChartTitleTextSize( 50 );
			renderer.setAxisTitleTextSize(30);
			renderer.setLabelsTextSize(20);
			renderer.setPointSize(3.0f);
			//显示背景网格
			renderer.setShowAxes(true);
			renderer.setShowGridY(true);
			renderer.setShowGridX(true);
			renderer.setShowLegend(false);
			//设置背景色是否为黑色
			renderer.setApplyBackgroundColor(true);
			renderer.setBackgroundColor(Color.BLACK);
			
			renderer.setXTitle(getResources().getString(R.string.x_axex));
			
			try {
				// A typed bound wins; otherwise the bound is scanned from the "value" fields. For
				// values 3, 7 and 5, min is 3 and max is 7. If either field holds text that
				// Double.parseDouble rejects, the exception skips both setYAxis calls.
				String minTextStr = minText.getText().toString().trim();
				if(minTextStr != null && minTextStr.length()>0){
					minValue = Double.parseDouble(minTextStr);				
				}else{
					if(jsonArray.length()>0){
						minValue = jsonArray.getJSONObject(0).getDouble("value");
						for(int e=0;e<jsonArray.length();e++){
							JSONObject object = jsonArray.getJSONObject(e);
							double fvalue = object.getDouble("value");
							if(fvalue < minValue){
								minValue = fvalue;
							}
						}
					}
				}
				
				String maxTextStr = maxText.getText().toString().trim();
				if(maxTextStr != null && maxTextStr.length()>0){
					maxValue = Double.parseDouble(maxTextStr);				
				}else{
					if(jsonArray.length()>0){
						maxValue = jsonArray.getJSONObject(0).getDouble("value");
						for(int e=0;e<jsonArray.length();e++){
							JSONObject object = jsonArray.getJSONObject(e);
							double fvalue = object.getDouble("value");
							if(fvalue > maxValue){
								maxValue = fvalue;
							}
						}
					}
				}
				renderer.setYAxisMin(minValue);
				renderer.setYAxisMax(maxValue);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			renderer.setYTitle(getResources().getString(R.string.y_axes)+" "+unit);
			renderer.setZoomButtonsVisible(false);
			renderer.setPanEnabled(true, false);
			renderer.setZoomEnabled(true, false);
			renderer.setYLabelsAlign(Paint.Align.LEFT);
			// X轴刻度显示效果
			renderer.setXLabelsAlign(Paint.Align.LEFT);
			renderer.setXLabels(12);
			renderer.setYLabels(10);
			
			
			try {
				if(jsonArray.length()>0){
					// The value is added to or subtracted from epoch milliseconds, so the X limits
					// reach 100 ms beyond the first and last samples.
					final double THREEDAYS = 100;
					Date minDate = sdf.parse(jsonArray.getJSONObject(0).getString("time1"));
					// The first and last entries are taken as the range ends, so these limits
					// match the data only when the array is in time order.
					Date maxDate = sdf.parse(jsonArray.getJSONObject(jsonArray.length()-1).getString("time1"));
					double minX =  (double) (minDate.getTime() - THREEDAYS);
					double maxX =  (double) (maxDate.getTime() + THREEDAYS);
				    // Panning and zooming are enabled only along X, so the Y part of these limits
				    // has no practical effect.
				    renderer.setPanLimits(new double[]{minX, maxX, -0.5, 1.5});
                    renderer.setZoomLimits(new double[]{minX, maxX, -0.5, 1.5});
					
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			renderer.setMargins(new int[]{40, 40, 40, 60});
			
			XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
			TimeSeries series = new TimeSeries(deviceName);
			try {
				// An entry whose time fails to parse is skipped on its own, but a JSONException
				// stops adding any remaining entries.
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject object = jsonArray.getJSONObject(i);
					String timeStr = object.getString("time1");
					double fvalue = object.getDouble("value");
					try {
						Date newDate = sdf.parse(timeStr);
						series.add(newDate, fvalue);
					} catch (ParseException e) {
						e.printStackTrace();
					}			
				}
				} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The series is added even when it has no points, so an empty result still opens a
			// chart.
			dataset.addSeries(series);
			XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
			xyRenderer.setColor(Color.YELLOW);
			xyRenderer.setDisplayChartValues(false);
			xyRenderer.setPointStyle(PointStyle.CIRCLE);
			renderer.addSeriesRenderer( xyRenderer );
			
			// "H:m" formats the X labels; the chart is shown as a separate activity on top of this
			// one.
			Intent intent = ChartFactory.getTimeChartIntent(this, dataset, renderer, "H:m");
			startActivity(intent); 
	}
}

/*
 * Lets the user pick a start date and time, requests energy records from that point through the
 * shared MainThread, and charts the records it is given. onCreate hands this activity to
 * MainThread through setAct_energy_log. It also wires the two text fields to picker dialogs and
 * the search button to a request. onResume loads the device details from the extras and resets the
 * fields to today and 0:0. update turns a JSON array of records into an achartengine dataset and
 * renderer and starts the chart activity.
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

public class EnergyHistoryData extends Activity {
	
	private MainThread mainThread = null;
	
	//设备ID
	private String deviceID = null;
	//设备名称
	private String deviceName = null;
	//服务器IP
	private String server = null;
	//服务器端口
	private int port = 0;
	
	private EditText start_date;
	private EditText start_time;
	private Button button;
	
	//uuid
	private String clientID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		String uuid = deviceIDManager.getUUID(this);
		clientID = uuid;
		// Kept because inside the anonymous listeners this refers to the listener, while the
		// dialogs need the activity as context.
		final EnergyHistoryData data = this;
		mainThread = MainThread.getMainThread();
		mainThread.setAct_energy_log(this);
		
		setContentView(R.layout.energydata);
		
		start_date = (EditText)findViewById(R.id.dateText);
		start_time = (EditText)findViewById(R.id.timeText);
		start_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// If the field text plus " 0:0" fails to parse, the exception is printed and no
				// picker is shown.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d h:m");
				try {
					String dateStr = start_date.getText().toString() + " 0:0";
					// only validates the current text before opening the picker
					sdf.parse(dateStr);
					// The picker always starts at today's date, not at the date in the field.
					DatePickerDialog datePickerDialog = new DatePickerDialog((Activity) data, new DatePickerDialog.OnDateSetListener() {
						
						@Override
						public void onDateSet(DatePicker datePicker, int year, int month,
								int dayOfMonth) {
							// DatePicker months count from 0, so 1 is added. The text is unpadded,
							// in the same year-month-day form onResume writes.
							String date = year + "-" + (month + 1) + "-" + dayOfMonth;
							start_date.setText(date.toCharArray(), 0, date.length());
						}
					}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), 
					Calendar.getInstance().get(Calendar.DATE));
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
				// Today's date is prefixed so the time text fits the "yyyy-M-d H:m" pattern.
				// Only the parsed hours and minutes are used.
				int year = Calendar.getInstance().get(Calendar.YEAR);
				int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
				int dd = Calendar.getInstance().get(Calendar.DATE);
				String dateStr = year + "-" + month + "-" + dd + " ";
				
				// H takes hours 0 to 23, matching the 24-hour picker and the H:m text it writes
				// back.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m");
				try {
					dateStr += start_time.getText().toString();
					Date date = sdf.parse(dateStr);
					// The picker starts at the field's parsed hour and minute, and true selects
					// 24-hour mode. An unparseable field throws above, so no dialog appears.
					TimePickerDialog timePickerDialog = new TimePickerDialog((Activity) data, new TimePickerDialog.OnTimeSetListener() {
						
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Written unpadded, e.g. 9 and 5 become 9:5, which still parses with
							// H:m.
							String time = hourOfDay + ":" + minute;
							start_time.setText(time.toCharArray(), 0, time.length());
						}
					}, date.getHours(), date.getMinutes(), true);
					timePickerDialog.show();
					timePickerDialog.setTitle(R.string.item_di_data_set_stating_time);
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
		// Needs extras holding id, name, server and port, as EnergyDetail supplies.
		Bundle bundle = getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		
		// Both fields are reset on every resume, so returning here shows today at 0:0 rather than
		// the last search.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int dd = Calendar.getInstance().get(Calendar.DATE);
		String dateStr = year + "-" + month + "-" + dd;
		start_date.setText(dateStr.toCharArray(), 0, dateStr.length());
		
		String timeStr = "0:0";
		start_time.setText(timeStr.toCharArray(), 0, timeStr.length());
		
		this.setTitle(deviceName);
	}
	
	//按钮响应事件
	class ItemClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			String date_value = start_date.getText().toString().trim();
			String time_value = start_time.getText().toString().trim();
			// Nothing is sent unless both trimmed fields are non-empty. The text is only checked
			// by the picker listeners, not here.
			if (date_value.length() > 0 && time_value.length() > 0) {
				
				try {
					String date_time = date_value + " " + time_value;
					JSONObject json = new JSONObject();
					json.put("date", date_time);
					json.put("number", 300);
					// Sends the date text, a space and the time text, with number 300, under this
					// install's UUID and the server and port from the extras. No reply is handled
					// in this method.
					mainThread.energyLog(clientID, deviceID, json.toString(), server, port);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	private void displayToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	public void error(String error) {
		String toast = getResources().getString(R.string.error1);
		displayToast(toast + error);
	}

	/**
	 * Expects objects with "time1" in "yyyy-M-d H:m:s" form and "active_energy" in hundredths,
	 * then launches the chart activity.
	 */
	public void update(JSONArray jsonArray) {
		// Parses each record's time1 with this pattern, for the axis limits and for every chart
		// point.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m:s");	
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setChartTitle(deviceName);
		renderer.setChartTitleTextSize(50);
		renderer.setAxisTitleTextSize(30);
		renderer.setLabelsTextSize(20);
		renderer.setPointSize(3.0f);
		renderer.setShowAxes(true);
		renderer.setShowGridY(true);
		renderer.setShowGridX(true);
		renderer.setShowLegend(false);
		
		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.BLACK);

		renderer.setXTitle(getResources().getString(R.string.x_axex));
		renderer.setYTitle(getResources().getString(R.string.item_active_energy) + " " + getResources().getString(R.string.item_active_energy_unit));

		renderer.setZoomButtonsVisible(false);
		// Panning and zooming work only along the time axis.
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(true, false);
		
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		
		renderer.setXLabels(6);
		renderer.setYLabels(20);
		
		//设置XY轴
		try {
			// An empty array skips all limits, so the renderer keeps its defaults, and the chart
			// still opens with an empty series.
			if (jsonArray.length() > 0) {
				// The X range comes from the first and last records, so the array is expected in
				// ascending time order.
				Date earliest = sdf.parse(jsonArray.getJSONObject(0).getString("time1"));
				Date lastest = sdf.parse(jsonArray.getJSONObject(jsonArray.length() - 1).getString("time1"));
				// Widens each end of the range by this amount, in the milliseconds that getTime
				// returns.
				double THREEDAYS = 100;
				double minX = earliest.getTime() - THREEDAYS;
				double maxX = lastest.getTime() + THREEDAYS;
				
				renderer.setPanLimits(new double[] {minX, maxX, -0.5, 1.5});
				renderer.setZoomLimits(new double[] {minX, maxX, -0.5, 1.5});
				
				// The Y limits also come from the first and last records, scaled from hundredths,
				// e.g. 12345 becomes 123.45.
				int minEnergy = jsonArray.getJSONObject(0).getInt("active_energy");
				int maxEnergy = jsonArray.getJSONObject(jsonArray.length() - 1).getInt("active_energy");
				
				double minD = (float)minEnergy / 100.f;
				double maxD = (float)maxEnergy / 100.f;
				
				renderer.setYAxisMin(minD);
				renderer.setYAxisMax(maxD);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//设置边框的大小，(上,左,下,右)
		renderer.setMargins(new int[] { 40, 40, 40, 60 });
		
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		TimeSeries series = new TimeSeries(deviceName);
		// A JSON error ends the loop and drops all later records. A bad time string skips only its
		// own record.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				
				String timeStr = object.getString("time1");
				int value = object.getInt("active_energy");
				double fvalue = (float)value / 100.0f;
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
			
		dataset.addSeries(series);
		XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
		xyRenderer.setColor(Color.YELLOW);
		xyRenderer.setDisplayChartValues(false);
		xyRenderer.setPointStyle(PointStyle.CIRCLE);
		
		// Pairs the single series with this one series renderer, in the same order the dataset
		// holds it.
		renderer.addSeriesRenderer(xyRenderer);
	
		// X labels use the "M-d H:m:s" pattern, and the chart runs in its own activity.
		Intent intent = ChartFactory.getTimeChartIntent(this, dataset, renderer, "M-d H:m:s");
		
		startActivity(intent);
	}

}

/*
 * Lets the user pick a start date and time, requests a device's history through the MainThread
 * singleton, and draws the reply as a step chart in AChartEngine's chart activity. onResume reads
 * the device extras and resets both fields to today and 0:0. Tapping a field opens a date or time
 * picker that writes back in the same format. The search button sends a JSON query through
 * diDeviceData. update turns the returned array of time1/status records into a TimeSeries and
 * starts the chart intent.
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

public class DIDeviceHistoryData extends Activity {
	private EditText start_date = null;
	private EditText start_time = null;
	private Button button = null;

	private MainThread mainThread = null;

	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;

	private String clientID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		mainThread = MainThread.getMainThread();
		mainThread.setAct_di_history_data(this);

		setContentView(R.layout.didata);
		
		start_date = (EditText) findViewById(R.id.dateText);
		start_time = (EditText) findViewById(R.id.timeText);

		// Captured so the anonymous listeners below can pass the activity as dialog context, since
		// this inside them refers to the listener.
		final DIDeviceHistoryData data = this;

		start_date.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// The parse only validates the field; its result is discarded. Text that does not
				// fit yyyy-M-d raises ParseException, so no dialog opens, and a valid text still
				// opens the picker at today's date rather than at the field's value.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d h:m");
				try {
					String dateStr = start_date.getText().toString();
					dateStr += " 0:0";
					sdf.parse(dateStr);

					DatePickerDialog datePickerDialog = new DatePickerDialog(
							(Activity) data,
							new DatePickerDialog.OnDateSetListener() {

								public void onDateSet(DatePicker datePicker,
										int year, int month, int dayOfMonth) {
									// DatePicker months are zero-based, so 1 is added to match the
									// M in the parse pattern.
									String dateStr1 = year + "-" + (month + 1)
											+ "-" + dayOfMonth;
									start_date.setText(dateStr1.toCharArray(),
											0, dateStr1.length());
								}
							}, Calendar.getInstance().get(Calendar.YEAR),
							Calendar.getInstance().get(Calendar.MONTH),
							Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();
					datePickerDialog
							.setTitle(R.string.item_di_data_set_stating_date);

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		start_time.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Today's date is used as a prefix so the time text can be parsed with a full date
				// pattern. The parsed hour and minute then seed the picker, and text that is not
				// H:m raises ParseException and opens nothing.
				int year = Calendar.getInstance().get(Calendar.YEAR);
				int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
				int dd = Calendar.getInstance().get(Calendar.DATE);
				String dateStr = "" + year + "-" + month + "-" + dd + " ";

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m");
				try {
					dateStr += start_time.getText().toString();
					Date date = sdf.parse(dateStr);

					TimePickerDialog timePickerDialog = new TimePickerDialog(
							(Activity) data,
							new TimePickerDialog.OnTimeSetListener() {

								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) {
									// The time is written without zero padding, for example 9:5,
									// which the H:m pattern reads back.
									String time = hourOfDay + ":" + minute;
									start_time.setText(time.toCharArray(), 0,
											time.length());
								}
							}, date.getHours(), date.getMinutes(), true);
					timePickerDialog.show();
					timePickerDialog
							.setTitle(R.string.item_di_data_set_stating_time);

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});

		button = (Button) findViewById(R.id.search);
		button.setOnClickListener(new ItemClickEvent());
	}

	class ItemClickEvent implements
			android.view.View.OnClickListener {

		public void onClick(View v) {
			String date_value = start_date.getText().toString().trim();

			String time_value = start_time.getText().toString().trim();

			// The query is sent only when both fields are non-empty; otherwise the click does
			// nothing.
			if (date_value.length() > 0 && time_value.length() > 0) {
				try {

					// The request carries "date" as the date and time joined by one space, plus a
					// fixed "number" of 40.
					String s = date_value + " " + time_value;

					JSONObject jsonObj = new JSONObject();
					jsonObj.put("date", s);
					jsonObj.put("number", 40);

					mainThread.diDeviceData(clientID, deviceID,
							jsonObj.toString(), server, port);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		Bundle bundle = this.getIntent().getExtras();

		// The extras are read on every resume; "type" is not read on this screen.
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		this.setTitle(deviceName);

		String dateStr = "";
		String timeStr = "";

		// Every resume, including a return from the chart, resets the fields to today's date and
		// 0:0, overwriting the user's earlier choice.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int dd = Calendar.getInstance().get(Calendar.DATE);

		dateStr = year + "-" + month + "-" + dd;
		start_date.setText(dateStr.toCharArray(), 0, dateStr.length());

		timeStr = "0:0";
		start_time.setText(timeStr.toCharArray(), 0, timeStr.length());
	}

	private void displayToast(String msg) {
		Toast toast = Toast.makeText(DIDeviceHistoryData.this, msg,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	public void error(String errorMsg) {
		String s1 = this.getResources().getString(R.string.error1);
		this.displayToast(s1 + errorMsg);
	}

	public void update(JSONArray jsonArray) {

		// Every time1 value must match this pattern; a record that fails is skipped by the loop
		// below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m:s");

		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setChartTitle(deviceName);
		mRenderer.setChartTitleTextSize(50);

		mRenderer.setAxisTitleTextSize(30);
		mRenderer.setLabelsTextSize(20);
		mRenderer.setPointSize((float) 3); // 设置点的大小

		mRenderer.setShowAxes(true);
		mRenderer.setShowGridY(true);

		mRenderer.setShowLegend(false);

		mRenderer.setApplyBackgroundColor(true);
		mRenderer.setBackgroundColor(Color.BLACK);

		mRenderer.setXTitle(this.getResources().getString(R.string.x_axex));
		mRenderer.setYTitle(this.getResources().getString(R.string.y_axes));

		// The range -0.5 to 1.5 leaves space around the only two states, 0 and 1, which get text
		// labels below in place of numbers.
		mRenderer.setYAxisMin(-0.5); // 设置Y轴刻度最小值

		mRenderer.setYAxisMax(1.5); // 设置Y轴刻度最大值

		mRenderer.setZoomButtonsVisible(false);
		// Panning and zooming are allowed along the time axis only.
		mRenderer.setPanEnabled(true, false);
		mRenderer.setZoomEnabled(true, false);

		mRenderer.setYLabelsAlign(Paint.Align.LEFT); // y轴刻度坐标值的位置
		mRenderer.setXLabelsAlign(Paint.Align.LEFT); // x轴刻度坐标值的位置

		mRenderer.setXLabels(6);

		mRenderer.setYLabels(4);

		mRenderer.addYTextLabel(1, getResources().getString(R.string.y_value_H)); // 添加文本标签
		mRenderer.addYTextLabel(0, getResources().getString(R.string.y_value_L));

		int px = 40;
		int py = 40;

		try {
			// Pan and zoom limits come from the first and last records, widened by 100 ms on each
			// side, so they bound the data only if the array is in time order. If either time
			// fails to parse, no limits are set but the chart is still drawn.
			if (jsonArray.length() > 0) {
				JSONObject jsonObj = jsonArray.getJSONObject(0);
				String timeStr = jsonObj.getString("time1");
				Date date = sdf.parse(timeStr);

				JSONObject jsonObj2 = jsonArray.getJSONObject(jsonArray.length() - 1);
				String timeStr2 = jsonObj2.getString("time1");
				Date date2 = sdf.parse(timeStr2);

				double mintime = date.getTime() - 100;
				double maxtime = date2.getTime() + 100;
				mRenderer.setPanLimits(new double[] { mintime, maxtime, -0.5, 1.5 });
				mRenderer.setZoomLimits(new double[] { mintime, maxtime, -0.5, 1.5 });
			}

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The last margin gets 20 px more than the others.
		mRenderer.setMargins(new int[] { py, px, py, px + 20 });

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		final TimeSeries mSeries = new TimeSeries(deviceName); // 显示的系列名称

		// The chart is drawn as steps: when the status changes, a point with the old value is
		// added at the new time, so the line jumps straight up or down. For example, 0 at t1 then
		// 1 at t2 gives (t1,0), (t2,0), (t2,1). The -1 start value means the first record never
		// adds this extra point.
		int lastValue = -1;
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);

				Date date = null;
				try {
					String timeStr = jsonObj.getString("time1");
					int status = jsonObj.getInt("status");

					date = sdf.parse(timeStr);
					if (lastValue != -1 && lastValue != status) {
						mSeries.add(date, lastValue);
					}
					mSeries.add(date, status);
					lastValue = status;
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		dataset.addSeries(mSeries);

		XYSeriesRenderer mCurrentRenderer = new XYSeriesRenderer();
		mCurrentRenderer.setColor(Color.YELLOW);
		mCurrentRenderer.setDisplayChartValues(false); // 是否显示每个点上的实际值
		mCurrentRenderer.setPointStyle(PointStyle.CIRCLE); // 点的样式
		mRenderer.addSeriesRenderer(mCurrentRenderer);

		// Each call to update starts a new chart activity, with time labels formatted as M-d
		// H:m:s.
		Intent intent = ChartFactory.getTimeChartIntent(this, dataset,
				mRenderer, "M-d H:m:s");

		startActivity(intent);
	}
}

/*
 * Turns a JSON array of timer entries into list rows. Each row shows seven weekday cells
 * highlighted from a 0/1 flag array and the two time strings. getView follows the view-holder
 * pattern: a fresh row is inflated once and its TextView lookups are cached in the view's tag for
 * reuse when the row is recycled. Only timerArray and the inflater are read while drawing; the
 * other constructor arguments are just stored.
 */
package com.dranoro.arctictern.vmonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.holder.TimeListItemHolder;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerViewAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater layoutInflater;
	private JSONArray timerArray = null;
	private MainThread mainThread = null;

	private String clientID = null;

	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;

	public TimerViewAdapter(Context context, JSONArray timerArray, MainThread mainThread, final String clientID, final String name, 
			final String type, final String server, int port) {
		this.context = context;
		this.timerArray = timerArray;
		this.mainThread = mainThread;

		this.clientID = clientID;
		this.name = name;
		this.type = type;
		this.server = server;
		this.port = port;

		// Created once here so that every getView call can inflate rows from the same context.
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		// A null array yields zero rows, so the list just shows nothing.
		return timerArray != null ? timerArray.length() : 0;
	}

	/**
	 * Row data is not exposed through getItem or getItemId; it exists only inside timerArray.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TimeListItemHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and
		// every child is looked up once; otherwise the cached holder replaces those findViewById
		// calls.
		if (convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.validtimeitem, null);
			holder = new TimeListItemHolder();

			holder.repeat = (TextView)convertView.findViewById(R.id.repeat);
			
			holder.day1 = (TextView)convertView.findViewById(R.id.digit1);
			holder.day2 = (TextView)convertView.findViewById(R.id.digit2);
			holder.day3 = (TextView)convertView.findViewById(R.id.digit3);
			holder.day4 = (TextView)convertView.findViewById(R.id.digit4);
			holder.day5 = (TextView)convertView.findViewById(R.id.digit5);
			holder.day6 = (TextView)convertView.findViewById(R.id.digit6);
			holder.day7 = (TextView)convertView.findViewById(R.id.digit7);
			
			holder.on_label = (TextView)convertView.findViewById(R.id.turnon);
			holder.on_time = (TextView)convertView.findViewById(R.id.turnontime);
			holder.off_label = (TextView)convertView.findViewById(R.id.turnoff);
			holder.off_time = (TextView)convertView.findViewById(R.id.turnofftime);

			convertView.setTag(holder);
		} else {
			holder = (TimeListItemHolder)convertView.getTag();
		}
		
		try {
			if(timerArray != null) {
				// Each element must be an object with a weekday array of at least seven entries,
				// plus time1 and time2 strings. A missing key raises JSONException, which is only
				// logged, so a recycled row then keeps what it showed before.
				JSONObject item = (JSONObject)timerArray.get(position);
				
				JSONArray dayArray = item.getJSONArray("weekday");

				// The values are cast straight to Integer, so the flags must be stored as JSON
				// integers rather than strings or booleans.
				int day1 = (Integer)dayArray.get(0);
				int day2 = (Integer)dayArray.get(1);
				int day3 = (Integer)dayArray.get(2);
				int day4 = (Integer)dayArray.get(3);
				int day5 = (Integer)dayArray.get(4);
				int day6 = (Integer)dayArray.get(5);
				int day7 = (Integer)dayArray.get(6);

				String on_time = item.getString("time1");
				String off_time = item.getString("time2");

				// A flag of 1 highlights the cell and any other value clears it; e.g. weekday
				// [1,0,0,0,0,0,1] highlights cells 1 and 7. Both branches set a background, so a
				// recycled row never keeps an earlier row's highlighting.
				if(1 == day1) {
					holder.day1.setBackgroundResource(R.drawable.week_button_sel);
				} else {
					holder.day1.setBackgroundResource(R.drawable.week_button_nor);
				}
				if(1 == day2) {
					holder.day2.setBackgroundResource(R.drawable.week_button_sel);
				} else {
					holder.day2.setBackgroundResource(R.drawable.week_button_nor);
				}
				if(1 == day3) {
					holder.day3.setBackgroundResource(R.drawable.week_button_sel);
				} else {
					holder.day3.setBackgroundResource(R.drawable.week_button_nor);
				}
				if(1 == day4) {
					holder.day4.setBackgroundResource(R.drawable.week_button_sel);
				} else {
					holder.day4.setBackgroundResource(R.drawable.week_button_nor);
				}
				if(1 == day5) {
					holder.day5.setBackgroundResource(R.drawable.week_button_sel);
				} else {
					holder.day5.setBackgroundResource(R.drawable.week_button_nor);
				}
				if(1 == day6) {
					holder.day6.setBackgroundResource(R.drawable.week_button_sel);
				} else {
					holder.day6.setBackgroundResource(R.drawable.week_button_nor);
				}
				if(1 == day7) {
					holder.day7.setBackgroundResource(R.drawable.week_button_sel);
				} else {
					holder.day7.setBackgroundResource(R.drawable.week_button_nor);
				}

				// Shows the full strings as given, without any time formatting.
				holder.on_time.setText(on_time.toCharArray(), 0, on_time.length());

				holder.off_time.setText(off_time.toCharArray(), 0, off_time.length());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}
}

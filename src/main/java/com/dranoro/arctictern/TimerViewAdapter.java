/*
 * Adapter that turns each entry of a JSON "timer" array into a list row. Each row shows seven
 * weekday markers, an on time, an off time and an enable checkbox. The JSON and the connection
 * values (client id, device id, server, port) are fixed when the adapter is built. The list is
 * refreshed by building a new adapter. getCount sizes the list from the array. getView reuses row
 * views through a TimeListItemHolder tag and fills them from the entry at the same position.
 * Clicking a row's checkbox sends MainThread.enableDeviceTimer with that row's index and 1 or 0.
 */
package com.dranoro.arctictern;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranoro.arctictern.holder.TimeListItemHolder;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerViewAdapter extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private Context context;
	private JSONObject jsonObj = null;
	private MainThread mainThread = null;
	private String clientID = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;

	public TimerViewAdapter(Context context, JSONObject jsonObj, MainThread mainThread, String clientID, String deviceID, String deviceName, String server, int port) {
		super();
		this.context = context;
		this.jsonObj = jsonObj;
		this.mainThread = mainThread;
		this.clientID = clientID;
		this.deviceID = deviceID;
		this.deviceName = deviceName;
		this.server = server;
		this.port = port;
		
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Returns the length of the "timer" array. It returns 0 when no JSON was given or the key
		// is missing, because the exception is caught.
		if (null != jsonObj){
			try {
				JSONArray jsonArray = jsonObj.getJSONArray("timer");
				if (null != jsonArray){
					return jsonArray.length();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items. Callers read the JSON array directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, the same index used for timer requests.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TimeListItemHolder holder;
		// New views are inflated only when there is no recycled one. Their child views are looked
		// up once and stored in a holder tag, which the else branch reads back.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.timeritem, null);

			holder = new TimeListItemHolder();
			holder.repeat = (TextView) convertView.findViewById(R.id.repeat);
			holder.day1 = (TextView)convertView.findViewById(R.id.digit1);
			holder.day2 = (TextView)convertView.findViewById(R.id.digit2);
			holder.day3 = (TextView)convertView.findViewById(R.id.digit3);
			holder.day4 = (TextView)convertView.findViewById(R.id.digit4);
			holder.day5 = (TextView)convertView.findViewById(R.id.digit5);
			holder.day6 = (TextView)convertView.findViewById(R.id.digit6);
			holder.day7 = (TextView)convertView.findViewById(R.id.digit7);
			holder.on_label = (TextView) convertView.findViewById(R.id.turnon);
			holder.on_time = (TextView) convertView.findViewById(R.id.turnontime);
			holder.off_label = (TextView) convertView.findViewById(R.id.turnoff);
			holder.off_time = (TextView) convertView.findViewById(R.id.turnofftime);
			holder.enable = (CheckBox) convertView.findViewById(R.id.timeonoff);

			convertView.setTag(holder);
		} else {
			holder = (TimeListItemHolder) convertView.getTag();
		}
		
		if (null != jsonObj){
			try{
				JSONArray jsonArray = jsonObj.getJSONArray("timer");
				if (null != jsonArray){
					// The row position indexes the "timer" array directly, and each entry is cast
					// to a JSONObject.
					JSONObject obj1 = (JSONObject) jsonArray.get(position);
					
					// The "weekday" array must have at least seven elements. A shorter array
					// throws JSONException at get, which is caught below, before any view of this
					// row is updated.
					JSONArray jsonArray1 = obj1.getJSONArray("weekday");
					// Index 0 through 6 map in order to the digit1 through digit7 views.
					final int weekday1 = (Integer)jsonArray1.get(0);
					final int weekday2 = (Integer)jsonArray1.get(1);
					final int weekday3 = (Integer)jsonArray1.get(2);
					final int weekday4 = (Integer)jsonArray1.get(3);
					final int weekday5 = (Integer)jsonArray1.get(4);
					final int weekday6 = (Integer)jsonArray1.get(5);
					final int weekday7 = (Integer)jsonArray1.get(6);

					final String on_time = obj1.getString("time1");
					final String off_time = obj1.getString("time2");
					// An "enable" value of 1 means the timer is on. Any other value shows it as
					// off.
					final int timer_enable = obj1.getInt("enable");
					final int timerIndex = position;
					
					// The listener is set again on every bind because views are recycled. The
					// captured timerIndex must belong to the row now shown, not the one the view
					// was first made for.
					holder.enable.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							// The checkbox has already toggled when onClick runs, so the new state
							// decides whether to send 1 (checked) or 0.
							if (cb.isChecked()){
								mainThread.enableDeviceTimer(clientID, deviceID, timerIndex, 1, server, port);
							}else{
								mainThread.enableDeviceTimer(clientID, deviceID, timerIndex, 0, server, port);
							}
						}
					});

					// Only the value 1 selects a day. For example, [1,0,0,0,0,0,1] highlights the
					// first and last markers and shows the other five as normal.
					if (1 == weekday1){
						holder.day1.setBackgroundResource(R.drawable.week_button_sel);
					}else{
						holder.day1.setBackgroundResource(R.drawable.week_button_nor);
					}
					
					if (1 == weekday2){
						holder.day2.setBackgroundResource(R.drawable.week_button_sel);
					}else{
						holder.day2.setBackgroundResource(R.drawable.week_button_nor);
					}
					
					if (1 == weekday3){
						holder.day3.setBackgroundResource(R.drawable.week_button_sel);
					}else{
						holder.day3.setBackgroundResource(R.drawable.week_button_nor);
					}
					
					if (1 == weekday4){
						holder.day4.setBackgroundResource(R.drawable.week_button_sel);
					}else{
						holder.day4.setBackgroundResource(R.drawable.week_button_nor);
					}
					
					if (1 == weekday5){
						holder.day5.setBackgroundResource(R.drawable.week_button_sel);
					}else{
						holder.day5.setBackgroundResource(R.drawable.week_button_nor);
					}
					
					if (1 == weekday6){
						holder.day6.setBackgroundResource(R.drawable.week_button_sel);
					}else{
						holder.day6.setBackgroundResource(R.drawable.week_button_nor);
					}
					
					if (1 == weekday7){
						holder.day7.setBackgroundResource(R.drawable.week_button_sel);
					}else{
						holder.day7.setBackgroundResource(R.drawable.week_button_nor);
					}
					
					// The time strings are shown exactly as received, with no parsing or
					// reformatting.
					holder.on_time.setText(on_time.toCharArray(), 0, on_time.length());
					holder.off_time.setText(off_time.toCharArray(), 0, off_time.length());
					
					// setChecked does not fire the OnClickListener, so showing the stored state
					// here sends no request to the device.
					if (1 == timer_enable){
						holder.enable.setChecked(true);
					}else{
						holder.enable.setChecked(false);
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}
}

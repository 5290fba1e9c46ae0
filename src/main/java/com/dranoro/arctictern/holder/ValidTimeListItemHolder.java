/*
 * Turns a JSONArray of schedule entries into list rows for an Android ListView. getView inflates
 * the validtimeitem layout only when no row is recycled, caches its views in a TimeListItemHolder
 * stored as the view's tag, and reads the holder back from the tag on reuse. It then colours each
 * of the seven day cells from the entry's "weekday" array and writes its "time1" and "time2"
 * strings into the on and off time views.
 */
package com.dranoro.arctictern.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoro.arctictern.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidTimeListItemHolder extends BaseAdapter {
	/**
	 * Entries shown by the list; when null the list has no rows.
	 */
	private JSONArray jsonarray = null;
	private Context context;
	private LayoutInflater layoutInflater;

	public ValidTimeListItemHolder(Context context, JSONArray array) {
		this.context = context;
		this.jsonarray = array;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows, so getView is not called in that case.
		return (null != jsonarray) ? jsonarray.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id is only stable while the array is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeListItemHolder viewHolder = null; 
        // A recycled row already carries its holder in its tag, so inflation and the findViewById
        // lookups happen only for new rows.
        if (convertView == null) { 
        	convertView = layoutInflater.inflate(R.layout.validtimeitem, null);
            viewHolder = new TimeListItemHolder();
            viewHolder.repeat = (TextView) convertView.findViewById(R.id.repeat);
            viewHolder.day1 = (TextView) convertView.findViewById(R.id.digit1);
            viewHolder.day2 = (TextView) convertView.findViewById(R.id.digit2);
            viewHolder.day3 = (TextView) convertView.findViewById(R.id.digit3);
            viewHolder.day4 = (TextView) convertView.findViewById(R.id.digit4);
            viewHolder.day5 = (TextView) convertView.findViewById(R.id.digit5);
            viewHolder.day6 = (TextView) convertView.findViewById(R.id.digit6);
            viewHolder.day7 = (TextView) convertView.findViewById(R.id.digit7);
            viewHolder.on_label = (TextView) convertView.findViewById(R.id.turnon);
            viewHolder.on_time = (TextView) convertView.findViewById(R.id.turnontime);
            viewHolder.off_label = (TextView) convertView.findViewById(R.id.turnoff);
            viewHolder.off_time = (TextView) convertView.findViewById(R.id.turnofftime);
            // The tag must be set here, because the else branch casts getTag() to
            // TimeListItemHolder for every recycled row.
            convertView.setTag(viewHolder); 
        } else { 
            viewHolder = (TimeListItemHolder) convertView.getTag(); 
        } 
        
        try {
						if (null != jsonarray) {
								// Each entry must be a JSON object, because the cast to JSONObject
								// is not covered by the JSONException handler.
								JSONObject object = (JSONObject) jsonarray.get(position);
								
								{
										// All seven weekday values and both times are read before
										// any view changes, so a short array or a missing key
										// raises JSONException and a recycled row keeps what it
										// showed before.
										JSONArray array_1 = object.getJSONArray("weekday");
										int day1, day2, day3, day4, day5, day6, day7;
										// Each element must be stored as an Integer; a value held
										// as another number type fails the cast outside the
										// JSONException handler.
										day1=(Integer) array_1.get(0);
										day2=(Integer) array_1.get(1);
										day3=(Integer) array_1.get(2);
										day4=(Integer) array_1.get(3);
										day5=(Integer) array_1.get(4);
										day6=(Integer) array_1.get(5);
										day7=(Integer) array_1.get(6);
										
										String turnon_time;
										String turnoff_time;
										
										turnon_time = object.getString("time1");
										turnoff_time = object.getString("time2");
										
										// Only the value 1 selects a day, and anything else shows
										// the normal background; for example weekday
										// [1,0,0,0,0,0,1] selects only day1 and day7.
										if (true == (1 == day1)) {
												viewHolder.day1.setBackgroundResource(R.drawable.week_button_sel);
										} else {
												viewHolder.day1.setBackgroundResource(R.drawable.week_button_nor);
										}
										
										if (true == (1 == day2)) {
												viewHolder.day2.setBackgroundResource(R.drawable.week_button_sel);
										} else {
												viewHolder.day2.setBackgroundResource(R.drawable.week_button_nor);
										}
										
										if(true == (1 == day3)){
												viewHolder.day3.setBackgroundResource(R.drawable.week_button_sel);
										} else {
												viewHolder.day3.setBackgroundResource(R.drawable.week_button_nor);
										}
										
										if(true == (1 == day4)){
												viewHolder.day4.setBackgroundResource(R.drawable.week_button_sel);
										} else {
												viewHolder.day4.setBackgroundResource(R.drawable.week_button_nor);
										}
										
										if(true == (1 == day5)){
												viewHolder.day5.setBackgroundResource(R.drawable.week_button_sel);
										} else {
												viewHolder.day5.setBackgroundResource(R.drawable.week_button_nor);
										}
										
										if(true == (1 == day6)){
												viewHolder.day6.setBackgroundResource(R.drawable.week_button_sel);
										} else {
												viewHolder.day6.setBackgroundResource(R.drawable.week_button_nor);
										}
										
										if(true == (1 == day7)){
												viewHolder.day7.setBackgroundResource(R.drawable.week_button_sel);
										} else {
												viewHolder.day7.setBackgroundResource(R.drawable.week_button_nor);
										}
										
										// The whole string is copied as a char array, from offset
										// 0 to its full length.
										viewHolder.on_time.setText(turnon_time.toCharArray(), 0, turnon_time.length());
										viewHolder.off_time.setText(turnoff_time.toCharArray(), 0, turnoff_time.length());
								}
						}	
        } catch (JSONException e) {
        	// On a JSON error the row is still returned, with its views left as they were.
        	e.printStackTrace();
        }

		return convertView;
	}
}

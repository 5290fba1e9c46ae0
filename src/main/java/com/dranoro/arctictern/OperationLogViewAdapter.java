/*
 * Turns an array of operation log entries into list rows, each an image plus a four-line text
 * giving the time, operation, source and result. Rows are recycled through a holder stored in the
 * view's tag. Each entry's codes are mapped to localized strings before the text is built.
 */
package com.dranoro.arctictern;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoro.arctictern.holder.ImageNameItemHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationLogViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private JSONArray jsonArray = null;

	public OperationLogViewAdapter(Context context, JSONArray jsonArray) {
		this.context = context;
		this.jsonArray = jsonArray;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array gives an empty list instead of an error.
		return jsonArray != null ? jsonArray.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageNameItemHolder holder = null;

		// New rows inflate the head layout and cache their two views in a holder; recycled rows
		// fetch that holder back from the tag.
		if (convertView == null) {
			holder = new ImageNameItemHolder();
			convertView = layoutInflater.inflate(R.layout.head, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView)convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ImageNameItemHolder) convertView.getTag();
		}

		if (jsonArray != null) {
			try {
				// Each entry must have time1, from, requestCmd and result. A missing key throws,
				// the exception is caught below, and the row keeps whatever it last showed.
				JSONObject json = (JSONObject)jsonArray.get(position);
				if (json != null) {
					String dop = json.getString("time1");
					String from = json.getString("from");
					String requestCmd = json.getString("requestCmd");
					String result = json.getString("result");

					String rsc_time = context.getResources().getString(R.string.log_time);
					String rsc_log_operation = context.getResources().getString(R.string.log_operation);
					String rsc_from = context.getResources().getString(R.string.from);
					String rsc_result = context.getResources().getString(R.string.result);

					String s_reqeustCmd = requestCmd;
					String s_from = from;
					String s_result = result;

					// Codes are compared case-insensitively, and unknown values are shown as
					// received: on and off become the localized turn-on and turn-off texts, while
					// any other command appears raw.
					if (requestCmd != null && requestCmd.equalsIgnoreCase("on")) {
						s_reqeustCmd = context.getResources().getString(R.string.turnon1);
					} else if (requestCmd != null && requestCmd.equalsIgnoreCase("off")) {
						s_reqeustCmd = context.getResources().getString(R.string.turnoff1);
					}

					if (from != null && from.equalsIgnoreCase("manual")) {
						s_from = context.getResources().getString(R.string.from_manual);
					} else if (from != null && from.equalsIgnoreCase("timer")) {
						s_from = context.getResources().getString(R.string.from_timer);
					} else if (from != null && from.equalsIgnoreCase("delay")) {
						s_from = context.getResources().getString(R.string.from_delay);
					}

					// Only SUCCESS and TIMEOUT set the status image. Other results show their raw
					// text and leave the image background as it was.
					if (result != null && result.equalsIgnoreCase("SUCCESS")) {
						s_result = context.getResources().getString(R.string.result_success);
						holder.imageView.setBackgroundResource(R.drawable.checkmark_50);
					} else if (result != null && result.equalsIgnoreCase("TIMEOUT")) {
						s_result = context.getResources().getString(R.string.result_unknown);
						holder.imageView.setBackgroundResource(R.drawable.cancel_50);
					}

					// For time1 08:00, requestCmd off, from timer and result TIMEOUT, the lines
					// read: time label and 08:00, operation label and the turn-off text, source
					// label and the timer text, then result label and the unknown-result text.
					String title = rsc_time + " " + dop + "\n" +
					               rsc_log_operation + " " + s_reqeustCmd + "\n" +
					               rsc_from + " " + s_from + "\n" +
					               rsc_result + " " + s_result;

					holder.titleView.setText(title);
					holder.titleView.setTextSize(15);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

}

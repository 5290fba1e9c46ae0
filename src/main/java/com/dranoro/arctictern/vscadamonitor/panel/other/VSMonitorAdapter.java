/*
 * Turns a panel JSON object into list rows. Each entry of its "panel" array becomes one row, and
 * that row's reading is the element at the same position in its "value" array. getView switches on
 * the entry's "view.type" and inflates one of four layouts. It fills the layout from the view
 * definition and the reading, and starts DownLoadImage for any image URL. JSON errors are printed,
 * and the row is returned as far as it was built, or null.
 */
package com.dranoro.arctictern.vscadamonitor.panel.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.vscadamonitor.panel.DownLoadImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VSMonitorAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Expected shape: {"panel":[{"view":{...}},...],"value":[...]}, with "value" kept in step with
	 * "panel" by position.
	 */
	private JSONObject jsonObj = null;
	
	public VSMonitorAdapter(Context context, JSONObject jsonObj) {
		this.jsonObj = jsonObj;
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null object, or one without a "panel" array, yields no rows.
		if(null == jsonObj)
			return 0;
		
		try {
			JSONArray panelDef = jsonObj.getJSONArray("panel");
			return panelDef.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		String text = null;
		
		LayoutInflater inflater = this.layoutInflater;
		if (inflater != null) {
			try {
				JSONArray panelDef = jsonObj.getJSONArray("panel");
				JSONObject panel = panelDef.getJSONObject(position);
				JSONObject panelView = panel.getJSONObject("view");
				
				// Every type needs a "value" array, even the image-only label; without one the
				// method returns null before inflating anything.
				if(!jsonObj.has("value")) {
					return view;
				}
				JSONArray panelValue = jsonObj.getJSONArray("value");
				
				String type = panelView.getString("type");
				String name = panelView.getString("name");
				
				if(type.equalsIgnoreCase("label-img-view")) {
					view = this.layoutInflater.inflate(R.layout.panel_lable_img, null);
					
					ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
					TextView titleText = (TextView) view.findViewById(R.id.titleText);
					
					// With an empty name the title is set INVISIBLE, not GONE, so it still takes
					// up its space in the row.
					if(null != name && name.length() > 0) {
						titleText.setText(name);
						titleText.setVisibility(View.VISIBLE);
					} else {
						titleText.setVisibility(View.INVISIBLE);
					}
					
					String imageURL = panelView.getString("img");
					if(null != imageURL && imageURL.length() > 0) {
						new DownLoadImage(imageView).execute(imageURL);
					} else {
						imageView.setVisibility(View.INVISIBLE);
					}
					
				} else if(type.equalsIgnoreCase("text-view")) {
					view = this.layoutInflater.inflate(R.layout.panel_text, null);
					
					TextView titleText = (TextView) view.findViewById(R.id.titleText);
					String unit = panelView.getString("unit");
					
					double value = panelValue.getDouble(position);
					
					// Example: name "Temp", value 21.5, unit "C" show "Temp:21.5C"; a whole
					// reading still prints as a double, so 3 shows as 3.0.
					text = name+":"+value+unit;
					titleText.setText(text);
					
				} else if(type.equalsIgnoreCase("ai-view")) {
					view = this.layoutInflater.inflate(R.layout.panel_ai_progressbar, null);
					
					TextView titleText = (TextView) view.findViewById(R.id.titleText);
					SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
					TextView textValue = (TextView) view.findViewById(R.id.textValue);
					TextView textStart = (TextView) view.findViewById(R.id.textStart);
					TextView textEnd = (TextView) view.findViewById(R.id.textEnd);
					
					titleText.setText(name);
					
					String unit = panelView.getString("unit");
					// required field; throws if the panel definition lacks it
					panelView.getString("subtype");
		            double min = panelView.getDouble("min");
		            double max = panelView.getDouble("max");
					double value = panelValue.getDouble(position);
					// Scales the reading to 0-100 for the SeekBar; for example min 0, max 10 and
					// value 2.5 give 25. A reading outside min..max gives a percent outside that
					// range, which setProgress clamps.
					int percent = (int) (100 * (value-min)/(max-min));
					seekBar.setProgress(percent);
					
					textValue.setText(value+unit);
					textStart.setText(String.valueOf(min));
					textEnd.setText(String.valueOf(max));
					
				} else if(type.equalsIgnoreCase("di-view")) {
					view = this.layoutInflater.inflate(R.layout.panel_di, null);
					
					ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
					TextView titleText = (TextView) view.findViewById(R.id.titleText);
					titleText.setText(name);
					
					String imageURL = null;
					int value = panelValue.getInt(position);
					// Only readings 1 and 0 select an image; any other value leaves the URL null,
					// and the image view stays as inflated.
					if(1 == value) {
						imageURL = panelView.getString("img_1");
					} else if(0 == value) {
						imageURL = panelView.getString("img_0");
					} 
					
					if(null != imageURL && imageURL.length() > 0) {
						new DownLoadImage(imageView).execute(imageURL);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return view;
	}
}

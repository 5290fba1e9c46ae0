/*
 * Grid adapter over a JSONArray of objects with "name" and "url" fields, one cell per element.
 * getView inflates a fresh cell on each call, sets the title and hands a non-empty URL to
 * DownLoadImage, so each bind starts its own download with no caching.
 */
package com.dranoro.arctictern.vscadamonitor.panel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoro.arctictern.R;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	
	private JSONArray jsonArray = null;
	
	public ImageAdapter(Context context, JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		this.layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null array gives an empty grid rather than failing.
		return jsonArray != null ? jsonArray.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers read the element from the JSONArray by
		// position, as ImageGrid's click handler does.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View relativeLayout = null;
		LayoutInflater inflater = layoutInflater;
		// If an element lacks "name" or "url", getString throws before inflation and the caught
		// JSONException leaves this method returning null.
		try {
			if(inflater != null) {
				JSONObject json = jsonArray.getJSONObject(position);
				String title = json.getString("name");
				String imageURL = json.getString("url");  
	    		
				relativeLayout = inflater.inflate(R.layout.panel_lable_img2, null);
				
				ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.imageView);		
				TextView titleText = (TextView) relativeLayout.findViewById(R.id.titleText);
				
				if(title != null && title.length() >= 0) {
					titleText.setText(title);
					titleText.setVisibility(TextView.VISIBLE);	
				} else {
					titleText.setVisibility(TextView.INVISIBLE);	
				}
				
				// An empty URL hides the image while keeping its space, since INVISIBLE rather
				// than GONE is used.
				if(imageURL != null && imageURL.length() > 0) {
					loadURLImage(imageView, imageURL);
				} else {
					imageView.setVisibility(ImageView.INVISIBLE);
				}

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return relativeLayout;
	}

	private void loadURLImage(ImageView mImageView, String imageURL) {
		DownLoadImage task = new DownLoadImage(mImageView);
		task.execute(imageURL);
	}
	
	// download picture from the url
	private Drawable LoadImageFromWebOperations(String url) {
		Drawable drawable = null;
		try {
			InputStream is = (InputStream)new URL(url).getContent();
			drawable = Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
			System.out.println("Exc=" + e);
		}
		return drawable;
	}
	
	
}

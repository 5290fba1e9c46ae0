/*
 * Adapts a list of row maps to rows inflated from the head layout. Each new row view keeps an
 * ImageNameItemHolder in its tag, so the two child lookups run only when a view is first inflated;
 * recycled views reuse the holder. getCount, getItem and getView all read the same list, which the
 * caller owns.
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

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows each row as an icon ("image", a drawable id) and a title ("title").
 */
public class DeviceListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> data;

	public DeviceListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing, although getItem and getView still need a
		// list.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes when rows before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageNameItemHolder holder = null;

		if (convertView == null) {
			holder = new ImageNameItemHolder();
			// With no parent given, the root layout parameters of the head layout are not applied.
			convertView = layoutInflater.inflate(R.layout.head, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			// A recycled view already holds its holder, so the casts here depend on every view
			// coming from the branch above.
			holder = (ImageNameItemHolder) convertView.getTag();
		}

		HashMap<String, Object> row = data.get(position);
		// Rows of an unknown state carry no "image" and show no icon.
		holder.imageView.setBackgroundResource(row.containsKey("image") ? (Integer) row.get("image") : 0);
		holder.titleView.setText((String) row.get("title"));
		return convertView;
	}
}

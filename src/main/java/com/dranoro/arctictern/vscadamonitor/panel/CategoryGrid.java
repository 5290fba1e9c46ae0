/*
 * Shows image categories in a grid and opens the images of a tapped category. onCreate stores the
 * device UUID as clientID and registers the activity with the shared MainThread. Each onResume
 * calls reload, which saves the intent's key and asks MainThread.listCategory for categories of
 * type image. update takes a resulting array and fills the grid with folder-icon rows built by
 * getData. A tap reads the matching category's id and starts ImageGrid with it as cid, plus the
 * saved key.
 */
package com.dranoro.arctictern.vscadamonitor.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryGrid extends Activity {

	private GridView gridView;
	private JSONArray jsonArray = null;
	private MainThread mainThread;

	String clientID = null;
	String key = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		final String uuid = deviceIDManager.getUUID(this);
		this.clientID = uuid;

		this.setTitle(R.string.item_image);
		this.mainThread = MainThread.getMainThread();
		this.mainThread.setAct_category_grid(this);

		setContentView(R.layout.name_label_grid);

		this.gridView = (GridView) findViewById(R.id.gridview_main);
		this.gridView.setOnItemClickListener(new ItemListClickEvent());
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();

		this.reload();
	}

	public void reload() {
		final Bundle bundle = getIntent().getExtras();
		// The key is only passed on to ImageGrid. getExtras must not return null, so this screen
		// has to be started with extras.
		final String key = bundle.getString("key");
		this.key = key;

		try {
			// The request parameter is sent as the string {"type":"image"}.
			final JSONObject param = new JSONObject();
			param.put("type", "image");
			this.mainThread.listCategory(this.clientID, param.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * jsonArray and the grid's adapter are replaced together, so a null or empty result leaves
	 * both in place.
	 */
	public void update(JSONArray result) {
		if (result != null && result.length() > 0) {
			this.jsonArray = result;
			final ArrayList<HashMap<String, Object>> arrayList = this.getData(result);
			// Each row's image and title values fill the item's image view and text view, in that
			// order.
			final SimpleAdapter adapter = new SimpleAdapter(this, arrayList, R.layout.gridview_item,
					new String[] { "image", "title" }, new int[] { R.id.gridview_imageview, R.id.gridview_textview });

			this.gridView.setAdapter(adapter);
		}
	}

	/**
	 * Rows follow array order, so grid position i is jsonArray entry i. A JSONException on one
	 * entry ends the loop and keeps only the earlier rows. A null result gives an empty list.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONArray result) {
		final ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

		if (result != null) {
			try {
				for (int i = 0; i < result.length(); i++) {
					JSONObject obj_i = (JSONObject) result.get(i);
					if (obj_i != null) {
						String name = obj_i.getString("name");
						if (name != null) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("image", Integer.valueOf(R.drawable.opened_folder_32));
							map.put("title", name);
							arrayList.add(map);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}

	public void error(String errCode) {
		final String prefix = this.getResources().getString(R.string.error1);
		this.displayToast(prefix + errCode);
	}

	private void displayToast(String msg) {
		Toast.makeText(CategoryGrid.this, msg, Toast.LENGTH_SHORT).show();
	}

	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// position indexes jsonArray directly. This holds because update stores the array
				// and builds the adapter from that same array in one step.
				JSONObject obj = CategoryGrid.this.jsonArray.getJSONObject(position);
				final String category_id = obj.getString("id");
				final Bundle bundle = new Bundle();
				bundle.putString("cid", category_id);
				bundle.putString("key", CategoryGrid.this.key);

				final Intent intent = new Intent(CategoryGrid.this, ImageGrid.class);
				intent.putExtras(bundle);
				CategoryGrid.this.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}

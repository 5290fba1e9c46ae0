/*
 * Shows the images of one category in a grid and records the one the user taps. onResume reads the
 * "cid" and "key" extras and asks MainThread for the category's objects; update takes the
 * resulting array, builds an ImageAdapter from it and keeps the same array for clicks. A tap
 * stores the chosen element's "url" under the given key through MainThread.setKeyValue.
 */
package com.dranoro.arctictern.vscadamonitor.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageGrid extends Activity {
	//main thread for all networking parts
	private MainThread mainThread = null;	
	private JSONArray jsonArray = null;
	
	//user uuid
	String clientID = null;
	String category_id = null;
	String key = null;
		
	private GridView gridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		//get the client id
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		
		setTitle(R.string.item_image);

		//get the main thread object
		mainThread = MainThread.getMainThread();
		// Hands this activity to the shared MainThread before onResume sends any request.
		mainThread.setAct_image_grid(this);
		
		setContentView(R.layout.name_label_grid_xl);
		
		gridView = (GridView)super.findViewById(R.id.gridview_main);
		gridView.setOnItemClickListener(new ItemListClickEvent());
	}	
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener { 
		 @Override 
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			 	try {
			 		//extract the selected object image/icon
			 		JSONObject selectedObject = jsonArray.getJSONObject(position);
					String imageURL = selectedObject.getString("url");
					
					mainThread.setKeyValue(key, imageURL);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		 } 
	 }
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
 	@Override
 	public void onResume() {  
	    super.onResume(); 	
	    
		Bundle bundle = this.getIntent().getExtras();
		
		category_id = bundle.getString("cid");
		key = bundle.getString("key");
		
		reload();
	}   
 	
 	public void reload() {
		try {
			// A missing or empty cid sends no request and leaves the grid as it is; otherwise the
			// body is a JSON string such as {"category":"7"}.
			if(category_id != null && category_id.length() > 0){
				JSONObject rb = new JSONObject();
				rb.put("category", category_id);
				mainThread.listObjectInCategory(clientID, rb.toString());
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
 	}
  
	public void update(JSONArray objects) {
		jsonArray = objects;
		// Only a non-empty result installs a new adapter; otherwise the grid keeps whatever
		// adapter it had.
		if(jsonArray != null && jsonArray.length() > 0){		
	    	ImageAdapter adapter = new ImageAdapter(this, jsonArray);
	    	gridView.setAdapter(adapter);
		}
    }
    
    public void error(String info) {
    	String errorLabel = getResources().getString(R.string.error1);    	
		displayToast(errorLabel + info);
    }
    
    private void displayToast (String str) {
    	Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
    	toast.show();
    }
	
}

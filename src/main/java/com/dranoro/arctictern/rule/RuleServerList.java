/*
 * Lists the rule servers found in the user's advanced data and opens RuleList for the one tapped.
 * Each resume asks the shared MainThread for that data from a fixed host and port. update pulls
 * the "ruleServerList" array out of the reply and rebuilds the list, and error shows a prefixed
 * toast.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RuleServerList extends Activity {
	MainThread mainThread;
    private ListView listView;
    
    String clientID = null;
  
    private JSONArray jsonArray = null;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
    	clientID = deviceIDManager.getUUID(this);
    	
    	setTitle(R.string.item_rule);
    	
    	mainThread = MainThread.getMainThread();
    	mainThread.setAct_rule_server_list(this);
    	
    	setContentView(R.layout.activity_main); 
    	
    	listView = (ListView) findViewById(R.id.head);
    	listView.setOnItemClickListener(new ItemListClickEvent());
    }
    
    
    /**
     * Returns an empty list when no array has arrived or it is empty; a JSONException part way
     * keeps the rows built before it.
     */
    private ArrayList<HashMap<String, Object>> getData() {
    	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    	
    	if(jsonArray == null || jsonArray.length() <= 0 ){
    		return list ;
    	}
    	
    	try {
        	for(int i=0; i<jsonArray.length(); i++){
        		String title = jsonArray.getJSONObject(i).getString("name") ;
    			
        		HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
    			hashMap1.put("image", R.drawable.hatchet_50);
    			hashMap1.put("title", title);
    			list.add(hashMap1);
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	return list;
    }
    
    
    public void onResume(){
    	super.onResume();
    	// Sent on each resume, so the server list is requested again whenever the screen comes
    	// back.
    	mainThread.getUserAdvancedData(clientID, "registry.example", 5000);
    }
    
    
    public void update(JSONObject json){
    	try {
			// If the key is missing the exception fires before the assignment, so the previous
			// array and list stay in place.
			jsonArray = json.getJSONArray("ruleServerList");
			
			ArrayList<HashMap<String, Object>> list = getData();
			DeviceListAdapter deviceListAdapter = new DeviceListAdapter(this, list );
			listView.setAdapter(deviceListAdapter);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	
	
	private void displayToast(String s){
		Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
		toast.show(); 
	}
	
	
	
	public void error(String s){
		s = this.getResources().getString(R.string.error1) + s;
		displayToast(s);
	}
	
	
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View layout, int position, long id) {
			
			// Ignores positions with no matching array entry, including any tap before update has
			// stored an array.
			if(position < 0 || jsonArray == null || jsonArray.length() <= position ){
				return ;
			}
			
			try {
				JSONObject json =  jsonArray.getJSONObject(position);
				
				String name = json.getString("name");
				String type = json.getString("type");
				String server = json.getString("server");
				int port = json.getInt("port");
				
				// These four extras are the ones RuleList.onResume reads to choose the server it
				// queries.
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("type", type);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				Intent intent = new Intent();
				intent.setClass(RuleServerList.this, RuleList.class);
				intent.putExtras(bundle); 
				
				startActivity(intent); 
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
				
		}
	}
}

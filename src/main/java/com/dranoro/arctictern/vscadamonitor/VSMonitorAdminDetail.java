/*
 * Shows a read-only detail list for one virtual-device instance. onCreate registers this activity
 * with the shared MainThread and binds the ListView. onResume reads server, port, id and name from
 * the launching intent and asks MainThread for that instance's detail. The public update and error
 * methods take the reply and are not called from this file: update flattens the detail JSON into
 * icon-and-title rows through getData and installs a new DeviceListAdapter, while error shows a
 * short toast.
 */
package com.dranoro.arctictern.vscadamonitor;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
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

public class VSMonitorAdminDetail extends Activity{

	private ListView listView;

	private MainThread mainThread = null;
	
	private int port=0;
	private String server=null;
	private String instanceID=null;
	private String instanceName = null;
	String clientID = null;
	
	/**
	 * Last detail object passed to update; it is read only inside update.
	 */
	private JSONObject jsonObj = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		// clientID identifies this device in every MainThread request made here.
		clientID = deviceIDManager.getUUID(this);
		
		mainThread = MainThread.getMainThread();
		// Registration happens in onCreate, so it is already in place when onResume sends the
		// request.
		mainThread.setAct_vsmonitor_instance_detail(this);

		setContentView(R.layout.activity_main);
		// The list view is bound once here; update only swaps its adapter.
		this.listView = (ListView) this.findViewById(R.id.head);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Extras are read again on every resume, so the detail request is resent each time the
		// activity returns to the foreground.
		Bundle bundle = this.getIntent().getExtras();
		
		this.server= bundle.getString("server");
		this.port= bundle.getInt("port");
		this.instanceID= bundle.getString("id");
		this.instanceName = bundle.getString("name");
		
		setTitle(this.instanceName);
		
		mainThread.getVDeviceInstanceDetail(clientID, this.instanceID, this.server, this.port);
	}
	
	/**
	 * Rows come out in a fixed order: id, name, password, type, state, then rows for each IO
	 * entry, then a panel count and rows for each panel. Each row is a map with an "image"
	 * drawable id and a "title" string. The keys type, id, name, password, state, io and panel are
	 * read with throwing getters, so one missing key ends the build early. For example, a detail
	 * with no "panel" keeps all of its IO rows but gets no panel rows.
	 */
	private ArrayList<HashMap<String, Object>> getData(JSONObject jsonObj){
		
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String,Object>>();
		
		try {
			// Type is read before any row is added, so a detail without "type" produces an empty
			// list.
			String type = jsonObj.getString("type");

			HashMap<String, Object> map = new HashMap<String, Object>();
			String title = this.getResources().getString(R.string.item_deviceid) + jsonObj.getString("id");
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			map = new HashMap<String, Object>();
			title = this.getResources().getString(R.string.item_name) + jsonObj.getString("name");
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			map = new HashMap<String, Object>();
			title = this.getResources().getString(R.string.item_password) + jsonObj.getString("password");
			map.put("image", R.drawable.shield_50);
			map.put("title", title);
			data.add(map);

			// Any type other than "gsm-scada-monitor", compared case-insensitively, leaves
			// descType empty, so that row shows only its label.
			String descType ="";
			if(type.equalsIgnoreCase("gsm-scada-monitor"))
			{
				descType=this.getResources().getString(R.string.item_type_scada_vmonitor);
			}
			
			map = new HashMap<String, Object>();
			title = this.getResources().getString(R.string.item_type) + descType;
			map.put("image", R.drawable.info_50);
			map.put("title", title);
			data.add(map);
			
			map = new HashMap<String, Object>();
			title = this.getResources().getString(R.string.rule_detail_state) + jsonObj.getString("state");
			map.put("image", R.drawable.finish_flag_50);
			map.put("title", title);
			data.add(map);
			
			JSONArray IOArray = jsonObj.getJSONArray("io");
			
			// IO rows are prefixed with "IO" and the zero-based index. Each optional key that is
			// present adds its own row, so an entry with name "pump" and min 0 gives two rows,
			// "IO0 " plus the name label and "pump", and "IO0 " plus the min label and "0.0".
			if(IOArray != null && IOArray.length() >0 )
			{
				for(int i=0; i< IOArray.length(); i++)
				{
					JSONObject IO = IOArray.getJSONObject(i);
					
					if(IO.has("name"))
					{
						map = new HashMap<String, Object>();
						title = "IO"+i+" "+this.getResources().getString(R.string.item_name) + IO.getString("name");
						map.put("image", R.drawable.info_50);
						map.put("title", title);
						data.add(map);
					}
					
					if(IO.has("id"))
					{
						map = new HashMap<String, Object>();
						title = "IO"+i+" "+this.getResources().getString(R.string.item_id) + IO.getString("id");
						map.put("image", R.drawable.info_50);
						map.put("title", title);
						data.add(map);
					}
					
					if(IO.has("type"))
					{
						map = new HashMap<String, Object>();
						title = "IO"+i+" "+this.getResources().getString(R.string.item_type2) + IO.getString("type");
						map.put("image", R.drawable.info_50);
						map.put("title", title);
						data.add(map);
					}

					if(IO.has("min"))
					{
						map = new HashMap<String, Object>();
						// getDouble formats the number as a double, so a min of 5 is shown as
						// "5.0".
						title = "IO"+i+" "+this.getResources().getString(R.string.minvalue2) + IO.getDouble("min");
						map.put("image", R.drawable.info_50);
						map.put("title", title);
						data.add(map);
					}
					
					if(IO.has("max"))
					{
						map = new HashMap<String, Object>();
						title = "IO"+i+" "+this.getResources().getString(R.string.maxvalue2) + IO.getDouble("max");
						map.put("image", R.drawable.info_50);
						map.put("title", title);
						data.add(map);
					}
				}
			}
				
			JSONArray panelArray = jsonObj.getJSONArray("panel");
			
			// The count row is added only when the panel array is non-empty, and it comes before
			// the rows for each panel.
			if(panelArray != null && panelArray.length() > 0)
			{
				map = new HashMap<String, Object>();
				title = this.getResources().getString(R.string.item_view2) + panelArray.length();
				map.put("image", R.drawable.info_50);
				map.put("title", title);
				data.add(map);
				
				for(int i=0; i< panelArray.length(); i++)
				{
					JSONObject panel = panelArray.getJSONObject(i);
					
					if(panel.has("type"))
					{
						map = new HashMap<String, Object>();
						title = "V"+i + " " + this.getResources().getString(R.string.item_type_scada_vmonitor_view) + panel.getString("type");
						map.put("image", R.drawable.info_50);
						map.put("title", title);
						data.add(map);
					}
					
					if(panel.has("src"))
					{
						map = new HashMap<String, Object>();
						title = "v"+i + " " + this.getResources().getString(R.string.item_url) + panel.getString("src");
						map.put("image", R.drawable.info_50);
						map.put("title", title);
						data.add(map);
					}

					if(panel.has("name"))
					{
						map = new HashMap<String, Object>();
						title = "v"+i + " " + this.getResources().getString(R.string.item_name) + panel.getString("name");
						map.put("image", R.drawable.info_50);
						map.put("title", title);
						data.add(map);
					}
					
					if(panel.has("width"))
					{
						map = new HashMap<String, Object>();
						title = "v"+i + " " + this.getResources().getString(R.string.item_width) + panel.getString("width");
						map.put("image", R.drawable.info_50);
						map.put("title", title);
						data.add(map);
					}
					
					if(panel.has("height"))
					{
						map = new HashMap<String, Object>();
						title = "v"+i + " " + this.getResources().getString(R.string.item_height) + panel.getString("height");
						map.put("image", R.drawable.info_50);
						map.put("title", title);
						data.add(map);
					}
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
	
	/**
	 * Each call builds a new adapter from the whole object rather than refreshing the old one.
	 */
	public void update(JSONObject jsonObj) {
		this.jsonObj = jsonObj;
		
		ArrayList<HashMap<String, Object>> data = this.getData(this.jsonObj);
		
        DeviceListAdapter adapter = new DeviceListAdapter(this,data);
        listView.setAdapter(adapter);
	}
	
	/**
	 * The message is the R.string.error1 text followed directly by the given data.
	 */
	public void error(String data){
		String head = this.getResources().getString(R.string.error1);
		displayToast(head + data);
	}
	
	private void displayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}

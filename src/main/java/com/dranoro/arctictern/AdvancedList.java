/*
 * Menu of advanced features whose rows appear only after account data arrives. onResume asks the
 * shared MainThread for the user's advanced data. update copies the reply into fields, then builds
 * the eight rows through getData and a DeviceListAdapter. ItemListClickEvent opens a screen by row
 * position. The first two rows pass values that update stored, and on the first reply the adapter
 * is set only after every key has parsed.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.rule.AlarmLog;
import com.dranoro.arctictern.rule.MyAccount;
import com.dranoro.arctictern.rule.RuleServerList;
import com.dranoro.arctictern.socket.MainThread;
import com.dranoro.arctictern.vdevice.VDeviceServerList;
import com.dranoro.arctictern.vmonitor.VMonitorServerList;
import com.dranoro.arctictern.vscadamonitor.VSMonitorServerList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedList extends Activity {
	
	private ListView listView = null;
	
	MainThread mainThread = null;
	String clientID = null;
	
	/**
	 * The rule server and port are forwarded to the alarm log screen as "server" and "port".
	 */
	private String rule_server = null;
	private int rule_port = 0;
	/**
	 * These four values and messageLimit are forwarded unchanged to MyAccount under their own
	 * field names.
	 */
	private int ruleConcurrent = 0;
	private String ruleExpired = null;
	private int vDeviceConcurrent = 0;
	private String vDeviceExpired = null;
	private int messageLimit = 0;
	
	private String dashboard_server = null;
	private int dashboard_port = 0;
	private String report_server = null;
	private int report_port = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		
		mainThread = MainThread.getMainThread();
		// The activity is handed to the MainThread singleton here, before onResume makes its first
		// request.
		mainThread.setAct_advanced(this);
		
		setContentView(R.layout.activity_main);
		
		listView = (ListView) findViewById(R.id.head);
		// The listener is attached now, but the list has no adapter until update runs, so no row
		// can be clicked before the first reply.
		listView.setOnItemClickListener(new ItemListClickEvent());
	}
	
	/**
	 * The order of entries here must match the position checks in ItemListClickEvent (0 account, 1
	 * alarm log, 2 and 3 monitor lists, 4 rules, 5 virtual devices, 6 FAQ, 7 first steps).
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		// Each row is a map with "image" (a drawable resource id) and "title" (a localized
		// string). List order, not the title numbering, decides the position: for example title5,
		// the alarm log, is added second and so is position 1.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		
		String title1 = this.getResources().getString(R.string.item_my_accoount);
		HashMap<String, Object> tempHashMap1 = new HashMap<String, Object>();
		tempHashMap1.put("image", R.drawable.happy_50);
		tempHashMap1.put("title", title1);
		list.add(tempHashMap1);
		
		String title5 = this.getResources().getString(R.string.item_alarm_log);
		HashMap<String, Object> tempHashMap5 = new HashMap<String, Object>();
		tempHashMap5.put("image", R.drawable.error_50);
		tempHashMap5.put("title", title5);
		list.add(tempHashMap5);
		
		String title7 = this.getResources().getString(R.string.item_vmonitor);
		HashMap<String, Object> tempHashMap7 = new HashMap<String, Object>();
		tempHashMap7.put("image", R.drawable.video_camera_50);
		tempHashMap7.put("title", title7);
		list.add(tempHashMap7);
		
		String title8 = this.getResources().getString(R.string.item_vsmonitor);
		HashMap<String, Object> tempHashMap8 = new HashMap<String, Object>();
		tempHashMap8.put("image", R.drawable.video_camera_50);
		tempHashMap8.put("title", title8);
		list.add(tempHashMap8);
		
		String title2 = this.getResources().getString(R.string.item_rule);
		HashMap<String, Object> tempHashMap2 = new HashMap<String, Object>();
		tempHashMap2.put("image", R.drawable.engineering_50);
		tempHashMap2.put("title", title2);
		list.add(tempHashMap2);
		
		String title3 = this.getResources().getString(R.string.itme_vdevice);
		HashMap<String, Object> tempHashMap3 = new HashMap<String, Object>();
		tempHashMap3.put("image", R.drawable.virtual_mashine_50);
		tempHashMap3.put("title", title3);
		list.add(tempHashMap3);
		
		String title4 = this.getResources().getString(R.string.item_faq);
		HashMap<String, Object> tempHashMap4 = new HashMap<String, Object>();
		tempHashMap4.put("image", R.drawable.help_50);
		tempHashMap4.put("title", title4);
		list.add(tempHashMap4);
		
		String title6 = this.getResources().getString(R.string.item_first_step);
		HashMap<String, Object> tempHashMap6 = new HashMap<String, Object>();
		tempHashMap6.put("image", R.drawable.info_50);
		tempHashMap6.put("title", title6);
		list.add(tempHashMap6);
		
		return list;
	}

	/**
	 * Maps a clicked position to its target activity; a position outside 0 to 7 does nothing.
	 */
	class ItemListClickEvent implements
			AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {
			// Row 0 sends the account limits as they stood after the last successful parse in
			// update.
			if(position == 0){
				Bundle bundle = new Bundle(); 
				bundle.putInt("ruleConcurrent", ruleConcurrent);
				bundle.putString("ruleExpired", ruleExpired);
				bundle.putInt("vDeviceConcurrent", vDeviceConcurrent);
				bundle.putString("vDeviceExpired", vDeviceExpired);
				bundle.putInt("messageLimit", messageLimit);

				Intent intent = new Intent();
				intent.setClass(AdvancedList.this, MyAccount.class);
				intent.putExtras(bundle);
				AdvancedList.this.startActivity(intent);
			}else if(position == 1){
				Bundle bundle = new Bundle(); 
				bundle.putString("server", rule_server);
				bundle.putInt("port", rule_port);

				Intent intent = new Intent();
				intent.setClass(AdvancedList.this, AlarmLog.class);
				intent.putExtras(bundle);
				AdvancedList.this.startActivity(intent);
			}else if(position == 2){
				Intent intent = new Intent();
				intent.setClass(AdvancedList.this, VMonitorServerList.class);
				AdvancedList.this.startActivity(intent);
			}else if(position == 3){
				Intent intent = new Intent();
				intent.setClass(AdvancedList.this, VSMonitorServerList.class);
				AdvancedList.this.startActivity(intent);
			}else if(position == 4){
				Intent intent = new Intent();
				intent.setClass(AdvancedList.this, RuleServerList.class);
				AdvancedList.this.startActivity(intent);
			}else if(position == 5){
				Intent intent = new Intent();
				intent.setClass(AdvancedList.this, VDeviceServerList.class);
				AdvancedList.this.startActivity(intent);
			}else if(position == 6){
				Intent intent = new Intent();
				intent.setClass(AdvancedList.this, FAQ.class);
				AdvancedList.this.startActivity(intent);
			}else if(position == 7){
				Intent intent = new Intent();
				intent.setClass(AdvancedList.this, FirstStep.class);
				AdvancedList.this.startActivity(intent);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The request is repeated on every resume, so the stored values and the list are refreshed
		// whenever the screen returns; the host and port 5000 are fixed here.
		mainThread.getUserAdvancedData(clientID, "reg1.server.example", 5000);
	};
	
	/**
	 * Keys are read in order, and a missing or mistyped key throws JSONException, which is only
	 * logged. For example, if "n2" is absent, rule_server through ruleExpired take the new values,
	 * the later fields keep their old ones, and the adapter is not rebuilt.
	 */
	public void update(JSONObject jsonObj){	
		
		try {
			rule_server = jsonObj.getString("ruleServer");
			rule_port = jsonObj.getInt("rulePort");
			ruleConcurrent = jsonObj.getInt("ruleConcurrent");
			ruleExpired = jsonObj.getString("ruleExpired");
			vDeviceConcurrent = jsonObj.getInt("n2");
			vDeviceExpired = jsonObj.getString("s2");
			messageLimit = jsonObj.getInt("message");
		
			dashboard_server = jsonObj.getString("dashboardServer");
			dashboard_port = jsonObj.getInt("dashboardPort");
			report_server = jsonObj.getString("reportServer");
			report_port = jsonObj.getInt("reportPort");
			
			// The whole adapter is rebuilt on each successful reply rather than updating existing
			// rows.
			ArrayList<HashMap<String, Object>> list = getData();
			DeviceListAdapter adapter = new DeviceListAdapter(this, list);
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void displayToast(String msg) {
		Toast toast = Toast.makeText(AdvancedList.this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * An error only shows a toast; the list and stored values stay as they were.
	 */
	public void error(String errorMsg) {
		String s1 = this.getResources().getString(R.string.error1);
		this.displayToast(s1 + errorMsg);
	}
}

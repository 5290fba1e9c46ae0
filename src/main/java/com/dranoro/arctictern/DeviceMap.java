/*
 * An Android activity that shows the user's devices both as a list and as markers on a Baidu map,
 * and pops up status text above a tapped marker. onResume registers the activity with the shared
 * MainThread and asks it to list devices. update takes a device-list JSON, rebuilds the list and,
 * once initialized is set, redraws the markers. Tapping a marker stores its id, name, type and
 * position in fields and asks MainThread for detail or value data. updateDeviceDetail,
 * updateDeviceDetailDouble and updateDeviceValue read those fields to place an InfoWindow. List
 * taps center the map on a device, and the first location fix centers it on the phone.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dranoro.arctictern.socket.MainThread;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceMap extends Activity{
	private ListView listView;
	
	/**
	 * Shared singleton from MainThread.getMainThread(); every network request in this activity
	 * goes through it.
	 */
	private MainThread mainThread = null;
	String clientID = null;
	MapView mMapView = null;
	BaiduMap map = null;

	/**
	 * Last device-list JSON passed to update; getDeviceName and ItemListClickEvent both read its
	 * "device" array.
	 */
	private JSONObject jsonObj = null;
	/**
	 * Position of the last tapped marker; the three update*Detail/Value methods return early while
	 * it is null, so nothing is shown before a marker tap.
	 */
	private LatLng markerLatLng = null;
	
	/**
	 * These three fields are filled together by the marker click listener and read by
	 * updateDeviceDetail and updateDeviceDetailDouble.
	 */
	private String selectedDeviceID = null;
	private String selectedDeviceName = null;
	private String selectedDeviceType = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 获得全局的属性
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		String uuid = deviceIDManager.getUUID(this);
		clientID = uuid;
		
		mainThread = MainThread.getMainThread();
		
		setContentView(R.layout.devicemap);
		
        // 获取地图控件引用  
        mMapView = (MapView) findViewById(R.id.bmapView);  
  
        // 获取到地图  
        map = mMapView.getMap();
        
		// Reads back the Bundle that update attaches to each marker, so the keys here must match
		// the ones written there; "port" was stored as an int and is unboxed from Integer.
		map.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
	        public boolean onMarkerClick(final Marker marker){
	            String deviceID = (String)marker.getExtraInfo().get("id");
	            String name = (String)marker.getExtraInfo().get("name");
	            String server = (String)marker.getExtraInfo().get("server");
	            int port = (Integer)marker.getExtraInfo().get("port");
	            String type = (String)marker.getExtraInfo().get("type");
	            
	            selectedDeviceID = deviceID;
	            selectedDeviceName = name;
	            selectedDeviceType = type;
	            markerLatLng = marker.getPosition();
				
	            // IDs without a dot go to deviceDetail; a dotted ID such as "A1.2" is sent to
	            // deviceValue with an empty JSON object, i.e. the string "{}".
	            if(-1 == deviceID.indexOf(".")){
	            	mainThread.deviceDetail(clientID, deviceID, server, port);
				}else{
					JSONObject json = new JSONObject();
					mainThread.deviceValue(clientID, deviceID, json.toString(), server, port);
				}
	            
				// Returning true marks the click as handled by this listener.
				return true;
	        }
	    });
		
		listView = (ListView)findViewById(R.id.deviceitem);
		
		// 监听列表项上的点击
		listView.setOnItemClickListener(new ItemListClickEvent());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		initialized = 0;
		mMapView.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 0 and 1 are the values onOptionsItemSelected switches on; any other id changes
		// nothing.
		menu.add(0, 0, 0, R.string.map_mode_normal);
		menu.add(0, 1, 1, R.string.map_mode_satellite);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 0){
			map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		}else if(item.getItemId() == 1){
			map.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
		}
		return true;
	}
	
	/**
	 * Stays 0 until the first onResume; update draws markers only when this is non-zero.
	 */
	private int initialized = 0;
	
	@Override
	protected void onResume() {
		super.onResume();
        // 在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
		mMapView.onResume();
		
		mainThread.setPopup(false);
		// The activity registers itself with MainThread before the device list is requested.
		mainThread.setAct_device_map(this);
		mainThread.listDevice(clientID);
		
        initialized = 1;
        
        // Centers the map on the phone only until the first successful fix; later resumes return
        // at once.
        getCurrentPoint();
	}
	
	/**
	 * State -2 means "not connected" for any type; states 0 and 1 pick open/closed text by device
	 * type, e.g. type "gsmdi" with state 1 gives the name followed by the input_opened string. Any
	 * other state or type leaves textInfo null, and no window is shown.
	 */
	public void updateDeviceDetail(JSONObject json, int state){
		if(selectedDeviceName == null)
			return;
		
		if(selectedDeviceType == null)
			return;
		
		if(markerLatLng == null)
			return;
		
		String textInfo = null;
		
		if(-2 == state){
			textInfo = selectedDeviceName + " " + getResources().getString(R.string.divice_not_connected);
		}else if(selectedDeviceType.equalsIgnoreCase("gsmswitch")){
			if(state == 0){
				textInfo = selectedDeviceName + " " + getResources().getString(R.string.output_closed);
			}else if(1 == state){
				textInfo = selectedDeviceName + " " + getResources().getString(R.string.output_opened);
			}
		}else if(selectedDeviceType.equalsIgnoreCase("gsmdi-monitor")){
			if(state == 0){
				textInfo = selectedDeviceName + " " + getResources().getString(R.string.item_value_0_vmonitor);
			}else if(1 == state){
				textInfo = selectedDeviceName + " " + getResources().getString(R.string.item_value_1_vmonitor);
			}
		}else if(selectedDeviceType.equalsIgnoreCase("gsmdi")){
			if(state == 0){
				textInfo = selectedDeviceName + " " + getResources().getString(R.string.input_closed);
			}else if(1 == state){
				textInfo = selectedDeviceName + " " + getResources().getString(R.string.input_opened);
			}
		}
		
		if(textInfo != null){
			//创建InfoWindow展示的view  
			final TextView location = new TextView(getApplicationContext());  
				  
			location.setBackgroundColor(Color.WHITE);  
			location.setPadding(30, 30, 30, 30);  
			location.setText(textInfo);  
			location.setTextSize(16);
				 
			LatLng ll = markerLatLng;  
			//将marker所在的经纬度的信息转化成屏幕上的坐标  
			Point p = map.getProjection().toScreenLocation(ll);  
			// Moves the anchor 67 pixels up on screen so the window sits above the marker icon. A
			// marker drawn at y=500 gets its window at y=433, converted back to a LatLng because
			// InfoWindow takes a map position.
			p.y -= 67; 
				 
			LatLng llInfo = map.getProjection().fromScreenLocation(p);  
			// Tapping the window hides it again.
			InfoWindow mInfoWindow = new InfoWindow(location, llInfo, new InfoWindow.OnInfoWindowClickListener() {	
				@Override	
				public void onInfoWindowClick() {	
					map.hideInfoWindow();	
				}
			});  
			map.showInfoWindow(mInfoWindow);
		}
	}
	
	/**
	 * The unit comes from the "s4" key; if it is missing, the exception is printed and the unit
	 * stays empty. Only the two gsm-v-ai types produce text, e.g. state 12.5 with unit "V" gives
	 * "name 12.5V".
	 */
	public void updateDeviceDetailDouble(JSONObject json, final double state){
		if(selectedDeviceName == null)
			return;
		
		if(selectedDeviceType == null)
			return;
		
		if(markerLatLng == null)
			return;
		
		String textInfo = null;
		String unit = "";
		
		try {
			unit = json.getString("s4");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if(-2 == state){
			textInfo = selectedDeviceName + " " + getResources().getString(R.string.divice_not_connected);
		}else if(selectedDeviceType.equalsIgnoreCase("gsm-v-ai")
				|| selectedDeviceType.equalsIgnoreCase("gsm-v-ai_integral")){
			textInfo = selectedDeviceName + " " + state + unit;
		}
		
		if(textInfo != null){
			//创建InfoWindow展示的view  
			final TextView location = new TextView(getApplicationContext());  
				  
			location.setBackgroundColor(Color.WHITE);  
			location.setPadding(30, 30, 30, 30);  
			location.setText(textInfo);  
			location.setTextSize(16);
				 
			LatLng ll = markerLatLng;  
			//将marker所在的经纬度的信息转化成屏幕上的坐标  
			Point p = map.getProjection().toScreenLocation(ll);  
			p.y -= 67; 
				 
			LatLng llInfo = map.getProjection().fromScreenLocation(p);  
			InfoWindow mInfoWindow = new InfoWindow(location, llInfo, new InfoWindow.OnInfoWindowClickListener() {	
				@Override	
				public void onInfoWindowClick() {	
					map.hideInfoWindow();	
				}
			});  
			map.showInfoWindow(mInfoWindow);
		}
	}
	
	/**
	 * Case-insensitive linear search of jsonObj's "device" array for the given id. It returns the
	 * id itself when jsonObj is null, no entry matches, or any entry throws a JSONException, which
	 * ends the search early.
	 */
	private String getDeviceName(String deviceID){
		String name;
		try {
			if(jsonObj != null){
				JSONArray deviceArray = jsonObj.getJSONArray("device");
				if(deviceArray != null){
					for(int i = 0; i < deviceArray.length(); i++){
						JSONObject item = (JSONObject)deviceArray.get(i);
						if(item != null){
							String _deviceID = item.getString("id");
							name = item.getString("name");
							if(_deviceID != null){
								if(_deviceID.equalsIgnoreCase(deviceID)){
									return name;
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceID;
	}
	
	/**
	 * Builds multi-line text for a device that has several channels; the channel names come from
	 * getDeviceName(id + "." + index). The JSONException catch at the end covers any missing key,
	 * and in that case no window is shown.
	 */
	public void updateDeviceValue(JSONObject json){
		if(markerLatLng == null)
			return;
		
		try {
			String deviceType = json.getString("deviceType");
			JSONArray value = json.getJSONArray("value");
			
			String textInfo = "";
			// For "gsm-do-di-n", n1 outputs come first in "value", followed by n2 inputs. With
			// n1=2 and n2=3, indices 0 and 1 are outputs, a blank line follows, and indices 2 to 4
			// are inputs. Text is added only when the array has at least n1+n2 entries.
			if(deviceType.equalsIgnoreCase("gsm-do-di-n")){
				int output_number = json.getInt("n1");
				int input_number = json.getInt("n2");
				
				if(value.length() >= output_number + input_number){
					for(int i = 0; i < output_number; i++){
						int state = (Integer)value.getInt(i);
						if(-2 == state){
							textInfo += getDeviceName(json.getString("id") + "." + i) + " " + getResources().getString(R.string.divice_not_connected);
						}else if(state == 0){
							textInfo += getDeviceName(json.getString("id") + "." + i) + " " + getResources().getString(R.string.output_closed);
						}else if(1 == state){
							textInfo += getDeviceName(json.getString("id") + "." + i) + " " + getResources().getString(R.string.output_opened);
						}
						textInfo += "\n";
					}
					
					textInfo += "\n";
					for(int i = output_number; i < output_number + input_number; i++){
						int state = (Integer)value.getInt(i);
						if(-2 == state){
							textInfo += getDeviceName(json.getString("id") + "." + i) + " " + getResources().getString(R.string.divice_not_connected);
						}else if(state == 0){
							textInfo += getDeviceName(json.getString("id") + "." + i) + " " + getResources().getString(R.string.input_closed);
						}else if(1 == state){
							textInfo += getDeviceName(json.getString("id") + "." + i) + " " + getResources().getString(R.string.input_opened);
						}
						textInfo += "\n";
					}
				}
			}else if(deviceType.equalsIgnoreCase("gsm-ao-ai-n")){
				// For "gsm-ao-ai-n" the counts are n3 and n4, and "sparam" and "setting" must both
				// be at least as long as "value" needs, because they are indexed by the same
				// channel position.
				int output_number = json.getInt("n3");
				int input_number = json.getInt("n4");
				
				JSONArray sparam = json.getJSONArray("sparam");
				JSONArray setting = json.getJSONArray("setting");
				
				if((value.length() >= output_number + input_number)
					&& (sparam.length()) >= output_number + input_number
					&& (setting.length()) >= output_number + input_number){
					for(int i = 0; i < output_number; i++){
						int state = (Integer)value.getInt(i);
					}
					
					// Each input reads its range type from sparam and its minValue, maxValue and
					// unit from setting. A state below zero other than -2 adds only the trailing
					// newline.
					for(int i = output_number; i < output_number + input_number; i++){
						int state = (Integer)value.getInt(i);
						String type = sparam.getString(i);
						JSONObject itemSetting = setting.getJSONObject(i);
						
						double minValue = (Double)itemSetting.getDouble("minValue");
						double maxValue = (Double)itemSetting.getDouble("maxValue");
						
						String unit = itemSetting.getString("unit");
						
						if((-2) == state){
							textInfo += json.getString("id") + "." + i + " "
								+ getResources().getString(R.string.divice_not_connected);
						}else if(state >= 0){
							// Formats with two decimals, e.g. 37.5 becomes "37.50".
							DecimalFormat fnum = new DecimalFormat("##0.00");
							
							// The 12-bit count is scaled to 0–20 mA (20*raw/4096), then 4–20 mA is
							// mapped linearly onto minValue..maxValue. For raw 2048 the current is
							// 10 mA, and with min 0 and max 100 this gives 100/16*6 = 37.50.
							if(type.equalsIgnoreCase("gsmai-4ma-20ma-12bit")){
								double valuef = (double)state;
								
								valuef = (20 * valuef / 4096);
								
								double k = (maxValue - minValue) / (20 - 4) * (valuef - 4) + minValue;
								textInfo += getDeviceName(json.getString("id") + "." + i)
									+ " " + getResources().getString(R.string.input_value)
									+ " " + fnum.format(k) + unit;
							}else if(type.equalsIgnoreCase("gsmai-0ma-20ma-12bit")){
								double valuef = (double)state;
								
								valuef = (20 * valuef / 4096);
								
								double k = (maxValue - minValue) / (20 - 0) * (valuef - 0) + minValue;
								textInfo += getDeviceName(json.getString("id") + "." + i)
									+ " " + getResources().getString(R.string.input_value)
									+ " " + fnum.format(k) + unit;
							}else if(type.equalsIgnoreCase("gsmai-0v-5v-12bit")){
								double valuef = (double)state;
								
								valuef = (5 * valuef / 4096);
								
								double k = (maxValue - minValue) / (5 - 0) * (valuef - 0) + minValue;
								textInfo += getDeviceName(json.getString("id") + "." + i)
									+ " " + getResources().getString(R.string.input_value)
									+ " " + fnum.format(k) + unit;
							}else if(type.equalsIgnoreCase("gsmai-0v-10v-12bit")){
								double valuef = (double)state;
								
								valuef = (10 * valuef / 4096);
								
								double k = (maxValue - minValue) / (10 - 0) * (valuef - 0) + minValue;
								textInfo += getDeviceName(json.getString("id") + "." + i)
									+ " " + getResources().getString(R.string.input_value)
									+ " " + fnum.format(k) + unit;
							}
						}
						
						textInfo += "\n";
					}
				}
			}
			
			if(textInfo != null){
				//创建InfoWindow展示的view  
				final TextView location = new TextView(getApplicationContext());  
					  
				location.setBackgroundColor(Color.WHITE);  
				location.setPadding(30, 30, 30, 30);  
				location.setText(textInfo);  
				location.setTextSize(16);
					 
				LatLng ll = markerLatLng;  
				//将marker所在的经纬度的信息转化成屏幕上的坐标  
				Point p = map.getProjection().toScreenLocation(ll);  
				// Same 67-pixel upward offset as in updateDeviceDetail, so every popup sits above
				// its marker.
				p.y -= 67; 
					 
				LatLng llInfo = map.getProjection().fromScreenLocation(p);  
				InfoWindow mInfoWindow = new InfoWindow(location, llInfo, new InfoWindow.OnInfoWindowClickListener() {	
					@Override	
					public void onInfoWindowClick() {	
						map.hideInfoWindow();	
					}
				});  
				map.showInfoWindow(mInfoWindow);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Case-insensitive membership test that skips null entries; update uses it to collapse
	 * sub-channels of one device.
	 */
	private boolean checkInList(ArrayList<String> list, String element){
		Iterator<String> list_it = list.iterator();
		while(list_it.hasNext()){
			String item = list_it.next();
			if(item != null){
				if(item.equalsIgnoreCase(element)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * jsonObj is stored first so getDeviceName and list clicks see this list. The list adapter is
	 * always rebuilt, but the map is redrawn only after onResume has set initialized.
	 */
	public void update(JSONObject json){
		this.jsonObj = json;
		
		ArrayList<HashMap<String, Object>> data = getData(json);
		
		DeviceListAdapter adapter = new DeviceListAdapter(this, data);
		
		listView.setAdapter(adapter);
		
		if(0 == initialized)
			return;
		
		// Clears all existing overlays, so markers reflect only this JSON.
		map.clear();
		if(json != null){
			try {
				ArrayList<String> deviceList = new ArrayList<String>();
				
				JSONArray deviceArray = json.getJSONArray("device");
				if(deviceArray != null){
					// Counts devices skipped for missing port, id, name, type or coordinates.
					int no_location = 0;
					
					for(int i = 0; i < deviceArray.length(); i++){
						JSONObject item = (JSONObject)deviceArray.get(i);
						if(item != null){
							String deviceID = item.getString("id");
							String name = item.getString("name");
							String type = item.getString("flag");
							String server = item.getString("server");
							// Checked before getInt, which would throw for a missing key and abort
							// the loop for every remaining device.
							if(!item.has("port")){
								no_location++;
								continue;
							}
							int port = item.getInt("port");
							// optString gives an empty string for a missing key, so the length
							// check below is what filters out devices without coordinates.
							String longitude = item.optString("longitude");
							String latitude = item.optString("latitude");
							
							if(deviceID == null
									|| name == null
									|| type == null){
								no_location++;
								continue;
							}
							
							if(longitude == null || latitude == null){
								no_location++;
								continue;
							}
							
							if(longitude.length() <= 0
									|| latitude.length() <= 0){
								no_location++;
								continue;
							}
							
							// Only the first dotted ID with a given prefix gets a marker, e.g.
							// "A1.0" but not "A1.1", and that marker keeps the full ID, so tapping
							// it calls deviceValue. An undotted "A1" listed earlier also
							// suppresses later "A1.x" entries, while repeated undotted IDs are
							// each drawn.
							if(-1 != deviceID.indexOf(".")){
								String major = deviceID.substring(0, deviceID.indexOf("."));
								
								if(checkInList(deviceList, major))
									continue;

								deviceList.add(major);
							}else{
								deviceList.add(deviceID);
							}
							
							// A non-numeric coordinate makes parseDouble throw
							// NumberFormatException, which the JSONException catch below does not
							// handle.
							double longd = Double.parseDouble(longitude);
							double latid = Double.parseDouble(latitude);
							
							BitmapDescriptor bitmap = null;
							// marker_2 is used for gsmdi, gsmevent and the analog-input types;
							// gsmswitch and every unlisted type get marker_1.
							if(type.equalsIgnoreCase("gsmswitch")){
								bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_1);
							}else if(type.equalsIgnoreCase("gsmdi")){
								bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_2);
							}else if(type.equalsIgnoreCase("gsmevent")){
								bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_2);
							}else if(type.equalsIgnoreCase("gsmai-4ma-20ma-12bit")
									|| type.equalsIgnoreCase("gsmai-0ma-20ma-12bit")
									|| type.equalsIgnoreCase("gsmai-0v-5v-12bit")
									|| type.equalsIgnoreCase("gsmai-0v-10v-12bit")
									|| type.equalsIgnoreCase("gsm-v-ai_integral")
									|| type.equalsIgnoreCase("gsm-v-ai")){
								bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_2);
							}else{
								bitmap = BitmapDescriptorFactory.fromResource(R.drawable.marker_1);
							}
							
							LatLng point = new LatLng(latid, longd);
							// 构建Marker图标
							if(bitmap != null) {
								// 构建MarkerOption，用于在地图上添加Marker  
								OverlayOptions option = new MarkerOptions() 
									.position(point)
									.icon(bitmap);
								// 在地图上添加Marker，并显示  
								Marker marker = (Marker) map.addOverlay(option);
								
								// These keys and value types are what the marker click listener
								// casts back, so changing either side alone breaks the click
								// handling.
								Bundle bundle = new Bundle();
								bundle.putSerializable("id", deviceID);
								bundle.putSerializable("name", name);
								bundle.putSerializable("server", server);
								bundle.putSerializable("port", port);
								bundle.putSerializable("type", type);
								marker.setExtraInfo(bundle);
								
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//绑定布局的键值对
	private ArrayList<HashMap<String, Object>> getData(JSONObject json) {
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		
		try {
			if(json != null){
				JSONArray deviceArray = json.getJSONArray("device");
				if(deviceArray != null){
					for(int i = 0; i < deviceArray.length(); i++){
						JSONObject item = (JSONObject)deviceArray.get(i);
						if(item != null){
							String name = item.getString("name");
							String type = item.getString("flag");
							
							if(name == null
									|| type == null) continue;
							
							if(type.equalsIgnoreCase("gsmswitch")){
								// 新建一个集合类，用于存入图片ID，列表标题
								HashMap<String, Object> itemMap = new HashMap<String, Object>();
								// 添加图片ID
								itemMap.put("image", R.drawable.relay_32);
								// 添加列表标题
								itemMap.put("title", name);
								// 添加到数组中
								arrayList.add(itemMap);
								continue;
							}else if(type.equalsIgnoreCase("gsmdi")){
								// 新建一个集合类，用于存入图片ID，列表标题
								HashMap<String, Object> itemMap = new HashMap<String, Object>();
								// 添加图片ID
								itemMap.put("image", R.drawable.multiple_inputs_32);
								// 添加列表标题
								itemMap.put("title", name);
								// 添加到数组中
								arrayList.add(itemMap);
								continue;
							}else if(type.equalsIgnoreCase("gsmevent")){
								// 新建一个集合类，用于存入图片ID，列表标题
								HashMap<String, Object> itemMap = new HashMap<String, Object>();
								// 添加图片ID
								itemMap.put("image", R.drawable.button_32);
								// 添加列表标题
								itemMap.put("title", name);
								// 添加到数组中
								arrayList.add(itemMap);
								continue;
							}else if(type.equalsIgnoreCase("gsmai-4ma-20ma-12bit")
									|| type.equalsIgnoreCase("gsmai-0ma-20ma-12bit")
									|| type.equalsIgnoreCase("gsmai-0v-5v-12bit")
									|| type.equalsIgnoreCase("gsmai-0v-10v-12bit")
									|| type.equalsIgnoreCase("gsm-v-ai_integral")
									|| type.equalsIgnoreCase("gsm-v-ai")){
								// 新建一个集合类，用于存入图片ID，列表标题
								HashMap<String, Object> itemMap = new HashMap<String, Object>();
								// 添加图片ID
								itemMap.put("image", R.drawable.infrared_beam_sensor_32);
								// 添加列表标题
								itemMap.put("title", name);
								// 添加到数组中
								arrayList.add(itemMap);
								continue;
							}else if(type.equalsIgnoreCase("gsmdi-monitor")){
								// 新建一个集合类，用于存入图片ID，列表标题
								HashMap<String, Object> itemMap = new HashMap<String, Object>();
								// 添加图片ID
								itemMap.put("image", R.drawable.video_camera_50);
								// 添加列表标题
								itemMap.put("title", name);
								// 添加到数组中
								arrayList.add(itemMap);
								continue;
							}else if(type.equalsIgnoreCase("group")){
								// 新建一个集合类，用于存入图片ID，列表标题
								HashMap<String, Object> itemMap = new HashMap<String, Object>();
								// 添加图片ID
								itemMap.put("image", R.drawable.opened_folder_32);
								// 添加列表标题
								itemMap.put("title", name);
								// 添加到数组中
								arrayList.add(itemMap);
								continue;
							}else{
								// 新建一个集合类，用于存入图片ID，列表标题
								HashMap<String, Object> itemMap = new HashMap<String, Object>();
								// 添加图片ID
								itemMap.put("image", R.drawable.tabbar_smartplug_sel);
								// 添加列表标题
								itemMap.put("title", name);
								// 添加到数组中
								arrayList.add(itemMap);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return arrayList;
	}
	
	/**
	 * Looks up the tapped row by the same index in jsonObj's "device" array. Unlike update, it
	 * uses getString, so a missing coordinate key throws and is only printed, while an empty value
	 * shows the reminder toast.
	 */
	class ItemListClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			try {
				String longitude = ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("longitude");
				String latitude = ((JSONObject)jsonObj.getJSONArray("device").get(position)).getString("latitude");
				
				if(longitude != null && latitude != null){
					if(longitude.length() > 0 && latitude.length() > 0){
						//定义地图状态
						double longd = Double.parseDouble(longitude);
						double latid = Double.parseDouble(latitude);
						
						LatLng point = new LatLng(latid, longd);
						// Zoom 18 is closer than the zoom 15 used when centering on the phone's
						// position.
						MapStatus mMapStatus = new MapStatus.Builder()
							.target(point).zoom(18).build();
						//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
						MapStatusUpdate	mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
						//改变地图状态
						map.setMapStatus(mMapStatusUpdate);
					}else{
						String promptInfo = getResources().getString(R.string.reminder)
								+ " " + getResources().getString(R.string.location_not_set_2);
							
						displayToast(promptInfo);
					}
				}else{
					String promptInfo = getResources().getString(R.string.reminder)
							+ " " + getResources().getString(R.string.location_not_set_2);
						
					displayToast(promptInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Kept in a field so onPause can remove the location listener registered by getCurrentPoint.
	 */
	LocationManager locationManager = null;
	/**
	 * Uses the "network" provider's last known fix. If there is none, it registers
	 * locationListener with zero minimum time and distance and tries again. If both fail, the map
	 * is left unchanged and mapLocationInit stays 0, so the next onResume tries again.
	 */
	private void getCurrentPoint(){
		if(mapLocationInit == 1) return;
		
		// 获取地理位置管理器  
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
		// 获取位置服务  
		String provider = "network";  
		
		Location location = locationManager.getLastKnownLocation(provider);
		
		if(location == null){
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
			
			location = locationManager.getLastKnownLocation(provider);
		}
		
		//获得当前位置  
		if(location == null){
			LatLng point = new LatLng(37.422006, -122.084095);
		}else{
			LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
			//定义地图状态  
			MapStatus mMapStatus = new MapStatus.Builder()  
				.target(point)  
				.zoom(15)  
				.build();  
			//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化  
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);  
			//改变地图状态  
			map.setMapStatus(mMapStatusUpdate);
			
			mapLocationInit = 1;
		}
    }
	
	/**
	 * Becomes 1 once the map has been centered on the phone; both getCurrentPoint and the listener
	 * check it so that centering happens only once.
	 */
	private int mapLocationInit = 0;
	
    //定义一个监听器，用于监听地理变化
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
			// Fixes after the first return here, although the listener stays registered until
			// onPause removes it.
			if(mapLocationInit == 1) return;
			
			LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
			//定义地图状态  
			MapStatus mMapStatus = new MapStatus.Builder()  
				.target(point)  
				.zoom(15)  
				.build();  
			//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化  
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);  
			//改变地图状态  
			map.setMapStatus(mMapStatusUpdate);
			
			mapLocationInit = 1;
        }

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

    };
	
	@Override
	protected void onPause() {
		super.onPause();
        // 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
		mMapView.onPause();
		// locationManager is null only if getCurrentPoint has never run, for example when pausing
		// before the first resume.
		if(locationManager != null){
			locationManager.removeUpdates(locationListener);
		}
	}
	
	private void displayToast(String s){
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Shows the error1 string immediately followed by the error text, with no separator added.
	 */
	public void error(String error){
		String toast = getResources().getString(R.string.error1);
		displayToast(toast + error);
	}
}

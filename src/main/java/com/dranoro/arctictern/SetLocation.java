/*
 * Lets the user pick a device's position by tapping a map and save it. A tap places a single
 * marker, chosen by device type, and records the tap's coordinates as strings. The save button
 * sends them to MainThread as a JSON request, and the outcome comes back through update or error.
 * The activity forwards its own lifecycle calls to the map view.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONException;
import org.json.JSONObject;

public class SetLocation extends Activity implements BaiduMap.OnMapClickListener {
	private MainThread mainThread = null;

	String clientID = null;
	MapView mMapView=null;
	BaiduMap map = null;

	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	private Button button;

	/**
	 * Both stay null until a tap on the map with a known device type, so pressing save before that
	 * sends nothing.
	 */
	private String longitude=null;
	private String latitude=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		mainThread = MainThread.getMainThread();

		setContentView(R.layout.setlocation);


		mMapView = (MapView)findViewById(R.id.bmapView);
		mMapView.setClickable(true);
		map = mMapView.getMap();
		map.setOnMapClickListener(this);

		button = (Button)findViewById(R.id.save);
		button.setOnClickListener(new ItemClickEvent());
	}

	class ItemClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The request body is {"longitude": ..., "latitude": ...}, with both values as
			// strings, sent for this client and device to a fixed host on port 5000.
			if (longitude !=null && longitude.length()>0
					&& latitude != null && latitude.length()>0) {
				try {
					JSONObject request = new JSONObject();
					request.put("longitude", longitude);
					request.put("latitude", latitude);
					mainThread.updateDeviceLocation(clientID, deviceID, request.toString(), "reg1.registry.example", 5000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is destroyed, resumed and paused together with this activity, following its
		// host's lifecycle.
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mainThread.setAct_set_location(this);
		mMapView.onResume();

		// type is read here, before any tap can arrive, and onMapClick uses it to choose the
		// marker icon.
		Bundle bundle = this.getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");

		setTitle(deviceName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onMapClick(LatLng point) {
		BitmapDescriptor bitmap=null;
		// gsmswitch gets one marker icon and the other listed types share a second one. Any other
		// type leaves bitmap null, so the tap is ignored and no coordinates are stored.
		if(type.equalsIgnoreCase("gsmswitch")){
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.marker_1);
		}else if(type.equalsIgnoreCase("gsmdi") || type.equalsIgnoreCase("gsmdi-monitor") ){
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.marker_2);
		}else if(type.equalsIgnoreCase("gsmevent") ){
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.marker_2);
		}else if(type.equalsIgnoreCase("gsmai-4ma-20ma-12bit") || type.equalsIgnoreCase("gsmai-0ma-20ma-12bit") 
				|| type.equalsIgnoreCase("gsmai-0v-5v-12bit") || type.equalsIgnoreCase("gsmai-0v-10v-12bit") 
				|| type.equalsIgnoreCase("gsm-v-ai") || type.equalsIgnoreCase("gsm-v-ai_integral")
				|| type.equalsIgnoreCase("gsm-v-int")){
			bitmap=BitmapDescriptorFactory.fromResource(R.drawable.marker_2);
		}
		
		
		if(bitmap!=null){
			// Clearing first keeps at most one marker on the map. For example, a tap at longitude
			// 116.4 and latitude 39.9 stores the strings 116.4 and 39.9.
			map.clear();
			OverlayOptions option = new MarkerOptions()
					.position(point)
					.icon(bitmap);
			map.addOverlay(option);

			longitude= ""+point.longitude;
			latitude= ""+point.latitude;

		}
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		// Returning false leaves point-of-interest taps unhandled here.
		return false;
	}

	private void displayToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void error(String msg) {
		String rsc = getResources().getString(R.string.error1);
		displayToast(rsc + msg);
	}

	public void update() {
		// Shows the localized save-success message in a short toast.
		String rsc = this.getResources().getString(R.string.set_location_success);
		displayToast(rsc);
	}
}

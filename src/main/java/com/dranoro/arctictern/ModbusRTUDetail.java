/*
 * Shows a summary of one Modbus RTU device as counts of networks, buses, I/O points and monitors,
 * and opens the network list, monitor list or device settings screen from three images. Each
 * resume reloads the device fields from the launching intent, registers this activity with the
 * shared MainThread and asks it for the device detail. The reply arrives through update, and a
 * failure arrives through error. update switches between the summary layout and a not-running
 * layout, so the summary's root view is kept and can be put back.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.modbus_rtu.ModbusDeviceSetting;
import com.dranoro.arctictern.modbus_rtu.ModbusMonitorList;
import com.dranoro.arctictern.modbus_rtu.ModbusNetworkList;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModbusRTUDetail extends Activity implements DeviceDetail {
	private MainThread mainThread = null;
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	private ImageView serverImg;
	private ImageView monitorImg;
	private ImageView systemImg;
	private TextView networkText;
	private TextView busText;
	private TextView ioText;
	private TextView monitorText;
	/**
	 * Root of the summary layout, kept so update can put it back after showing the not-running
	 * layout; the text view fields below stay attached to it the whole time.
	 */
	private View rtuView;
	private int state = -2;

	String clientID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		mainThread = MainThread.getMainThread();

		setContentView(R.layout.modbus_rtu);
		rtuView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

		serverImg = (ImageView) findViewById(R.id.rtuImage);
		monitorImg = (ImageView) findViewById(R.id.monitorImage);
		systemImg = (ImageView) findViewById(R.id.systemImage);
		networkText = (TextView) findViewById(R.id.textNetwork);
		busText = (TextView) findViewById(R.id.textBus);
		ioText = (TextView) findViewById(R.id.textIO);
		monitorText = (TextView) findViewById(R.id.textMonitor);

		serverImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The device fields are filled in onResume, so a tap does nothing until then, or
				// if any field is missing or the port is 0. The three handlers pass the same five
				// extras and differ only in the screen they open.
				if (clientID == null || deviceID == null || server == null
						|| port == 0 || type == null) {
					return;
				}

				Bundle bundle = new Bundle();

				bundle.putString("id", deviceID);
				bundle.putString("name", deviceName);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				bundle.putString("type", type);

				Intent intent = new Intent();
				intent.setClass(ModbusRTUDetail.this, ModbusNetworkList.class);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});

		monitorImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clientID == null || deviceID == null || server == null
						|| port == 0 || type == null) {
					return;
				}

				Bundle bundle = new Bundle();

				bundle.putString("id", deviceID);
				bundle.putString("name", deviceName);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				bundle.putString("type", type);

				Intent intent = new Intent();
				intent.setClass(ModbusRTUDetail.this, ModbusMonitorList.class);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});

		systemImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clientID == null || deviceID == null || server == null
						|| port == 0 || type == null) {
					return;
				}

				Bundle bundle = new Bundle();

				bundle.putString("id", deviceID);
				bundle.putString("name", deviceName);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				bundle.putString("type", type);

				Intent intent = new Intent();
				intent.setClass(ModbusRTUDetail.this, ModbusDeviceSetting.class);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});
	}

	public void onResume() {
		super.onResume();

		// Registering on every resume points MainThread's replies at this instance before the
		// detail request below is sent.
		mainThread.setAct_device_detail(this);

		// Fields are re-read from the launching intent on every resume, so the click handlers use
		// the values this screen was opened with.
		Bundle bundle = this.getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");

		setTitle(deviceName);

		mainThread.deviceDetail(clientID, deviceID, server, port);
	}

	private void displayToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void update(JSONObject json, int state) {
		jsonObj = json;
		this.state = state;

		try {
			// A null reply, or one lacking any of the three keys, replaces the screen with the
			// not-running layout; the value key is only checked for presence and never read.
			if (jsonObj == null || jsonObj.has("value") == false
					|| jsonObj.has("network") == false || jsonObj.has("monitor") == false) {
				setContentView(R.layout.device_not_running);

				return;
			}

			JSONArray networkArray = json.getJSONArray("network");
			JSONArray monitorArray = json.getJSONArray("monitor");

			int networkSize = networkArray.length();
			int busSize = 0;
			int ioSize = 0;
			int monitorSize = monitorArray.length();

			// Buses are summed over all networks and I/O points over all buses. For example, two
			// networks holding one and two buses, whose io arrays have 3, 0 and 4 entries, give 2
			// networks, 3 buses and 7 I/O points.
			for (int i=0; i<networkArray.length(); i++) {
				JSONArray busArray = networkArray.getJSONObject(i).getJSONArray("bus");
				busSize += busArray.length();

				for (int j=0; j<busArray.length(); j++) {
					JSONArray ioArray = busArray.getJSONObject(j).getJSONArray("io");
					ioSize += ioArray.length();
				}
			}

			// While the not-running layout is showing, the summary text view is not in the current
			// content, so the saved root is restored before the counts are written into it.
			if (findViewById(R.id.textNetwork) != networkText) {
				setContentView(rtuView);
			}
			networkText.setText(""+networkSize);
			busText.setText(""+busSize);
			ioText.setText(""+ioSize);
			monitorText.setText(""+monitorSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateStatus(JSONObject json) {
	}

	@Override
	public void error(String msg) {
		// The message is shown after a localized error prefix in a short toast.
		String rsc = getResources().getString(R.string.error1);
		displayToast(rsc + msg);
	}

}

/*
 * Detail screen for one device, whose state is drawn as an open, closed or loading image. onResume
 * reads id, name, server, port and type from the intent extras, hands this activity to the
 * MainThread singleton and requests deviceDetail. update and updateStatus then set the state and
 * swap the image. Two image views forward the same five extras to DIDeviceHistoryData or
 * SetLocation.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONException;
import org.json.JSONObject;

public class DIDeviceDetail extends Activity implements DeviceDetail {
	private ImageView onOff = null;
	private ImageView image_log = null;
	private ImageView image_log2 = null;

	private MainThread mainThread = null;
	private JSONObject jsonObj = null;

	private String deviceID = null;
	private String deviceName = null;
	private String server = null;

	private int port = 0;
	private String type = null;

	/**
	 * -2 is neither 0 nor 1, so until a reply arrives any state check falls into the loading-image
	 * branch.
	 */
	private int state = -2;

	String clientID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		mainThread = MainThread.getMainThread();

		setContentView(R.layout.di);

		// The loading overlay and progress bar start hidden.
		hideLoading();

		onOff = (ImageView) findViewById(R.id.image);

		image_log = (ImageView) findViewById(R.id.image_log);
		image_log2 = (ImageView) findViewById(R.id.image_log2);

		image_log.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The guard lets the screen open only after onResume has filled deviceID and
				// server and set a nonzero port.
				if (clientID != null && deviceID != null && server != null
						&& port != 0) {
					Bundle bundle = new Bundle();

					bundle.putString("id", deviceID);
					bundle.putString("name", deviceName);
					bundle.putString("server", server); // 服务地址
					bundle.putInt("port", port); // 服务端口
					bundle.putString("type", type); // 类型

					Intent intent = new Intent();
					intent.setClass(DIDeviceDetail.this,
							DIDeviceHistoryData.class);
					intent.putExtras(bundle);
					DIDeviceDetail.this.startActivity(intent);
				}
			}
		});

		image_log2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (clientID != null && deviceID != null && server != null
						&& port != 0) {
					Bundle bundle = new Bundle();

					bundle.putString("id", deviceID);
					bundle.putString("name", deviceName);
					bundle.putString("server", server); // 服务地址
					bundle.putInt("port", port); // 服务端口
					bundle.putString("type", type); // 类型

					Intent intent = new Intent();
					intent.setClass(DIDeviceDetail.this, SetLocation.class);
					intent.putExtras(bundle);
					DIDeviceDetail.this.startActivity(intent);
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Registering in onResume rather than onCreate repeats the hand-off every time this screen
		// comes back, for example after the history or location screen closes.
		mainThread.setAct_device_detail(this);

		// The launching intent must carry these extras; if the bundle were null, the next line
		// would throw a NullPointerException.
		Bundle bundle = this.getIntent().getExtras();

		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");

		this.setTitle(deviceName);

		mainThread.deviceDetail(clientID, deviceID, server, port);
	}

	private void displayToast(String msg) {
		Toast toast = Toast.makeText(DIDeviceDetail.this, msg,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Mapping: 0 shows close_button, 1 shows open_button, and any other value shows
	 * loading_button.
	 */
	public void update(JSONObject jsonObject, int state1) {
		jsonObj = jsonObject;
		state = state1;
		if (state == 0) {
			onOff.setImageResource(R.drawable.close_button);
		} else if (1 == state) {
			onOff.setImageResource(R.drawable.open_button);
		} else {
			onOff.setImageResource(R.drawable.loading_button);
		}
	}

	/**
	 * A null object is ignored. A reply without an integer "status" is logged and leaves both
	 * state and image unchanged; otherwise the overlay is hidden and the image is updated with the
	 * same mapping as in update.
	 */
	public void updateStatus(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				int state1 = jsonObject.getInt("status");
				state = state1;
				hideLoading();

				if (state == 0) {
					onOff.setImageResource(R.drawable.close_button);
				} else if (1 == state) {
					onOff.setImageResource(R.drawable.open_button);
				} else {
					onOff.setImageResource(R.drawable.loading_button);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void error(String error) {
		String s = this.getResources().getString(R.string.error1);
		this.displayToast(s + error);
	}

	private void showLoading() {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		findViewById(R.id.ProgressBar).setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		findViewById(R.id.loading).setVisibility(View.INVISIBLE);
		findViewById(R.id.ProgressBar).setVisibility(View.INVISIBLE);
	}
}

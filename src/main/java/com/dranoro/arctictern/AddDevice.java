/*
 * Screen for adding a device by ID and password. onCreate gets this install's client ID from
 * UUIDManager and hands this activity to the shared MainThread singleton. The button sends the ID
 * and password through MainThread.addDevice. The public update and error methods show the outcome
 * in the result line.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

public class AddDevice extends Activity {
	private Button btn = null;
	private EditText deviceIDText = null;
	private EditText passwordText = null;
	private TextView result = null;
	MainThread mainThread = null;
	String clientID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		this.setTitle(R.string.title_discover_device);

		mainThread = MainThread.getMainThread();
		mainThread.setAct_add_device(this);

		setContentView(R.layout.adddevice);

		deviceIDText = (EditText) findViewById(R.id.deviceID);
		passwordText = (EditText) findViewById(R.id.password);
		result = (TextView) findViewById(R.id.adddeviceresult);
		btn = (Button) findViewById(R.id.btnLogin);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both values are trimmed but not checked, so empty strings are sent as they are.
				String deviceID = deviceIDText.getText().toString().trim();
				String password = passwordText.getText().toString().trim();
				mainThread
						.addDevice(clientID, deviceID, password);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Clearing all three fields on every resume keeps a previous ID, password or result from
		// showing when the user comes back.
		deviceIDText.setText("".toCharArray(), 0, 0);
		passwordText.setText("".toCharArray(), 0, 0);
		result.setText("".toCharArray(), 0, 0);
	};

	private void displayToast(String msg) {
		Toast toast = Toast.makeText(AddDevice.this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public void update() {
		result.setText(R.string.add_success);
	}

	/**
	 * A failure is shown twice: as a short toast prefixed with error1, and as a result line
	 * prefixed with add_failure that stays until the next resume.
	 */
	public void error(String errorMsg) {
		String s1 = this.getResources().getString(R.string.error1);
		this.displayToast(s1 + errorMsg);

		String s = this.getResources().getString(R.string.add_failure);
		s += errorMsg;
		result.setText(s.toCharArray(), 0, s.length());
	}
}

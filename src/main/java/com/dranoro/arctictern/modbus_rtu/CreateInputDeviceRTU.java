/*
 * Activity implementing DeviceDetail whose update, error and updateStatus callbacks have empty
 * bodies, so calls to them have no effect.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;

import com.dranoro.arctictern.DeviceDetail;

import org.json.JSONObject;

public class CreateInputDeviceRTU extends Activity implements DeviceDetail {
	@Override
	public void update(JSONObject jo, int type) {
		
	}

	@Override
	public void error(String err) {
		
	}

	@Override
	public void updateStatus(JSONObject jo) {
		
	}
}

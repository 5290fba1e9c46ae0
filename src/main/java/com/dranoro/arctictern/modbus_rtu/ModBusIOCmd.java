/*
 * Callback contract for a Modbus IO command, with one method for a JSON reply and one for an error
 * message.
 */
package com.dranoro.arctictern.modbus_rtu;

import org.json.JSONObject;

public interface ModBusIOCmd {
	public void updateResponse(JSONObject jsonObject);
	public void error(String errmsg);
}

/*
 * Callbacks a device detail screen implements for state and error reports.
 */
package com.dranoro.arctictern;

import org.json.JSONObject;

public interface DeviceDetail {
	public void update(JSONObject obj,int power);
	public void updateStatus(JSONObject obj);
	public void error(String prompt);
}

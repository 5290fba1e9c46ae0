package com.dranoro.arctictern;

import org.json.JSONObject;

/**
 * Listener that gets a JSON object reply, or an error message instead.
 */
public interface InputDevice {

	
	/**
	 * Notifies the listener that data is received
	 */
	void update(JSONObject json);
	
	/**
	 * Notifies the listener that error message is received
	 */
    void error(String s);
    
}

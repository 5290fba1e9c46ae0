package com.dranoro.arctictern;

import org.json.JSONArray;

/**
 * Listener that gets a JSON array reply, or an error message instead.
 */
public interface HistoryData {

	/**
	 * Notifies the listener that data is received
	 */
	void update(JSONArray array);
	
	/**
	 * Notifies the listener that error message is received
	 */
    void error(String s);
    
}

/*
 * Collects a monitor definition for a Modbus RTU device and sends it as an add request through the
 * shared MainThread. Input devices, actions and timers are not edited here: each image tap opens
 * its own screen, and this screen reads the three lists back from MainThread under a key built
 * from the device id, type, server and port, then shows their counts. On save, the lists and the
 * formula are checked in a fixed order, device-id prefixes are stripped from copies, and the
 * request is sent. The three stored lists are then cleared for that key. Failures are shown as
 * toasts through the ResponseError callbacks.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.ResponseError;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;
import com.dranoro.arctictern.vmonitor.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as MainThread's error handler in onResume, so error callbacks surface as toasts on
 * this screen.
 */
public class CreateModbusMonitor extends Activity implements ResponseError
{
    private EditText deviceNameInput = null;
    private EditText devicePasswordInput = null;
    private EditText deviceFormulaInput = null;
    private ImageView InputDeviceImage = null;
    private TextView InputDeviceText = null;
    private ImageView actionImage = null;
    private TextView actionText = null;
    private ImageView timerImage = null;
    private TextView timerText = null;
    private Button saveButton = null;
    private TextView resultText = null;

    /**
     * Shared singleton fetched in onCreate; it holds the staged lists and carries the update
     * request.
     */
    private MainThread mainThread = null;
    /**
     * Per-install id from UUIDManager, passed with the configuration update.
     */
    String clientID = null;
    /**
     * deviceID, name, type, server and port are reloaded from the launching intent in each
     * onResume and are passed unchanged to the list screens.
     */
    private String deviceID = null;
    private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;

    /**
     * Save-button handler; the rule checks gate createDevice, and only the first failing check is
     * reported.
     */
    class ItemClickEvent implements View.OnClickListener
    {
    	/**
    	 * True only when the array has at least one entry and every entry's type is exactly
    	 * modbus_rtu_io. A null or empty array gives false, and the loop stops at the first other
    	 * type.
    	 */
    	private boolean rule1CheckOK(JSONArray inputDeviceArray)
    	{
    		boolean ok = false;
    		
    		try
    		{
	    		if (inputDeviceArray != null && inputDeviceArray.length() != 0)
	    		{
		    		for (int i = 0; i < inputDeviceArray.length(); i++)
		    		{
			    		JSONObject deviceObject = inputDeviceArray.getJSONObject(i);
		    			String id = deviceObject.getString("type");
		    			if (!id.equals("modbus_rtu_io"))
		    			{
		    				ok = false;
		    				break;
		    			}
		    			else
		    				ok = true;
		    		}
	    		}
	    	}
	    	catch(JSONException e)
	    	{
	    		e.printStackTrace();
	    	}
    		
    		return ok;
    	}
    	
    	/**
    	 * Returns true when c is allowed in a formula: a digit, '.', one of + - * / ( ) > < = # &
    	 * |, a space or a lower-case d. Otherwise indexOf gives -1 and the result is false.
    	 */
    	private boolean inValidCharacter(char c)
		{
			String s = String.valueOf(c);
			
		    if ("0123456789.+-*/()><=#&| d".indexOf(s) < 0)
		        return false;
		  
		    return true;
		}
    	
    	/**
    	 * True only for a non-empty formula made entirely of allowed characters. For example, "d1
    	 * > 30" passes, while "temp>30" stops at 't' and fails. An empty formula fails as well.
    	 */
    	private boolean rule2CheckOK(String formula)
    	{
    		boolean ok = false;
    		
    		if (formula != null && formula.length() > 0)
    		{
	    		for (int i = 0; i < formula.length(); i++)
	    		{
	    			char c = formula.charAt(i);
	    			if (!inValidCharacter(c))
	    			{
	    				ok = false;
	    				break;
	    			}
	    			else
	    				ok = true;
	    		}
    		}
    		
    		return ok;
    	}
    	
    	/**
    	 * True only for a non-empty array in which every entry has type io or delay, compared
    	 * case-sensitively.
    	 */
    	private boolean rule3CheckOK(JSONArray actionArray)
    	{
    		boolean ok = false;
    		
    		try
    		{
	    		if (actionArray != null && actionArray.length() != 0)
	    		{
		    		for (int i = 0; i < actionArray.length(); i++)
		    		{
			    		JSONObject actionObject = actionArray.getJSONObject(i);
		    			String type = actionObject.getString("type");
		    			if (!type.equals("io") &&
		    					!type.equals("delay"))
		    			{
		    				ok = false;
		    				break;
		    			}
		    			else
		    				ok = true;
		    		}
	    		}
	    	}
	    	catch(JSONException e)
	    	{
	    		e.printStackTrace();
	    	}
    		
    		return ok;
    	}
    	
    	/**
    	 * Any non-null array passes, an empty one included. createDevice replaces a null list with
    	 * an empty one before calling it.
    	 */
    	private boolean rule4CheckOK(JSONArray timerArray)
    	{
    		boolean ok = false;
    		
    		if (timerArray != null)
    			ok = true;
    		
    		return ok;
    	}
    	
    	/**
    	 * Reads the three trimmed fields and the staged lists, then validates and sends. The order
    	 * is input types, input ids, formula, action types, action ids, then the timer list. The
    	 * first failure shows its toast and returns before anything is sent. If every check passes
    	 * but name, password or formula is empty, nothing is sent and no toast appears.
    	 */
    	private void createDevice()
    	{
    		try
    		{
	    		//create device
	    		String devName = deviceNameInput.getText().toString().trim();
	    		String devPwd = devicePasswordInput.getText().toString().trim();
	    		String devFormula = deviceFormulaInput.getText().toString().trim();
	    		// Must match the key built in onResume. For example, id 7, type rtu, server host
	    		// and port 502 give "7|rtu|host|502".
	    		String key = deviceID + "|" + type + "|" + server + "|" + port;
	        	JSONArray inputDeviceArray = mainThread.getInputDeviceArray(key);
	        	JSONArray actionArray = mainThread.getActionArray(key);
	        	JSONArray timerArray = mainThread.getTimerArray(key);
	        	// Having no timers staged is allowed; an empty list is sent instead.
	        	if (timerArray == null)
		        {
		        	timerArray = new JSONArray();
		        }
	        	
	        	if (rule1CheckOK(inputDeviceArray) == true)
	        	{
	        		// A copy, so that the ids stripped below stay prefixed in the stored list
	        		// when a later check fails and the user saves again.
	        		inputDeviceArray = new JSONArray(inputDeviceArray.toString());
	        		for (int i = 0; i < inputDeviceArray.length(); i++)
	        		{
		        		JSONObject deviceObject = inputDeviceArray.getJSONObject(i);
		    			String id = deviceObject.getString("id");
		    			String prefix = deviceID + ".";
		    			// The id must begin with the device id and a dot. With deviceID 7, "7.3"
		    			// passes, while "8.3" and "17.3" fail, since indexOf is 1 for the latter.
		    			if (id.indexOf(prefix) != 0)
		    			{
		    				error(getResources().getString(R.string.itme_input_device_data_invalid));
		    				return ;
		    			}
		    			
		    			// Strips the device prefix from the copy, so "7.3" becomes "3".
		    			String newId = id.substring(prefix.length());
		    			deviceObject.put("id", newId);
		        	}
	        		
	        		if (rule2CheckOK(devFormula) == false)
		        	{
		        		error(getResources().getString(R.string.item_formula_invalid));
		        		return ;
		        	}
	        		
		        	if (rule3CheckOK(actionArray) == false)
		        	{
		        		error(getResources().getString(R.string.item_action_invalid));
		        		return ;
		        	}
		        	
		        	// Only "io" actions carry a device id that needs its prefix stripped. "delay"
		        	// entries pass through unchanged. Stripped on a copy, as the inputs are.
		        	actionArray = new JSONArray(actionArray.toString());
		        	for (int i = 0; i < actionArray.length(); i++)
	        		{
		        		JSONObject actionObject = actionArray.getJSONObject(i);
		        		String type = actionObject.getString("type");
		        		if (type.equalsIgnoreCase("io"))
		        		{
			    			String id = actionObject.getString("id");
			    			String prefix = deviceID + ".";
			    			// Same prefix rule as for input devices, reported with the
			    			// output-device message.
			    			if (id.indexOf(prefix) != 0)
			    			{
			    				error(getResources().getString(R.string.itme_output_device_data_invalid));
			    				return ;
			    			}
			    			
			    			String newId = id.substring(prefix.length());
			    			actionObject.put("id", newId);
		        		}
		        	}
		        	
		        	if (rule4CheckOK(timerArray) == false)
		        	{
		        		error(getResources().getString(R.string.item_timer_invalid));
		        		return ;
		        	}
		        	
		        	// Final gate: the trimmed text fields and the two checked lists must be
		        	// non-empty, while the timer list may be empty.
		        	if (devName != null && devName.length() > 0 &&
		        			devPwd != null && devPwd.length() > 0 && 
		        			devFormula != null && devFormula.length() > 0 &&
		        			inputDeviceArray != null && inputDeviceArray.length() > 0 &&
		        			actionArray != null && actionArray.length() > 0 &&
		        			timerArray != null && timerArray.length() >= 0)
			    	{
		        		JSONObject jsonObject = new JSONObject();
		        		jsonObject.put("name", devName);
		        		jsonObject.put("password", devPwd);
		        		jsonObject.put("formula", devFormula);
		        		jsonObject.put("inputDevice", inputDeviceArray);
		        		jsonObject.put("action", actionArray);
		        		jsonObject.put("timer", timerArray);
		        		
		        		// Wraps the monitor data in an envelope marked flag monitor and flag2 add.
		        		JSONObject json = new JSONObject();
		        		json.put("flag", "monitor");
		        		json.put("flag2", "add");
		        		json.put("data", jsonObject);
		        		
		        		mainThread.updateRTUConfiguration(clientID, deviceID, json.toString(), server, port);
		        		// The stored lists are cleared right after the request is handed to
		        		// MainThread, without waiting for an ok or error callback.
		        		mainThread.setInputDeviceArray(key, null);
			        	mainThread.setActionArray(key, null);
			        	mainThread.setTimerArray(key, null);	
		        	}
	        	}
	        	else
        		{
        			error(getResources().getString(R.string.itme_input_device_data_invalid));
        		}
    		}
    		catch (JSONException e)
    		{
    			// Reached, for example, when an entry lacks its id or type key; the save stops
    			// without a toast.
    			e.printStackTrace();
    		}
    	}
    	
		@Override
		public void onClick(View view)
		{
			createDevice();
		}
    }
    
	/**
	 * Binds the views and wires up the three list screens and the save handler. The device fields
	 * are still null at this point and get filled in onResume, which runs before any tap can
	 * happen.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        UUIDManager uuidManager = UUIDManager.getDeviceIDManager();
        clientID = uuidManager.getUUID(this);
        mainThread = MainThread.getMainThread();
        
        setTitle(R.string.item_rtu_add_monitor);
        setContentView(R.layout.define_rtu_monitor);
        
        deviceNameInput = (EditText)findViewById(R.id.deviceName);
        devicePasswordInput = (EditText)findViewById(R.id.devicePassword);
        deviceFormulaInput = (EditText)findViewById(R.id.deviceFormula);
        InputDeviceImage = (ImageView)findViewById(R.id.inputDeviceImageView);
        InputDeviceText = (TextView)findViewById(R.id.inputDeviceLabel);
        actionImage = (ImageView)findViewById(R.id.actionImageView);
        actionText = (TextView)findViewById(R.id.actionLabel);
        timerImage = (ImageView)findViewById(R.id.timerImageView);
        timerText = (TextView)findViewById(R.id.timerLabel);
        saveButton = (Button)findViewById(R.id.saveButton);
        resultText = (TextView)findViewById(R.id.resultLabel);
        
        // Each list screen receives the same five extras this screen was started with.
        InputDeviceImage.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("id", deviceID);
				bundle.putString("name", name);
				bundle.putString("type", type);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				
	    		Intent intent = new Intent();
	    		intent.setClass(CreateModbusMonitor.this, InputDeviceListModbus.class);
	    		intent.putExtras(bundle);

	    		startActivity(intent);
			}
        });
        
        actionImage.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("id", deviceID);
				bundle.putString("name", name);
				bundle.putString("type", type);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				
	    		Intent intent = new Intent();
	    		intent.setClass(CreateModbusMonitor.this, ActionListModbus.class);
	    		intent.putExtras(bundle);

	    		startActivity(intent);
			}
        });
        
        timerImage.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString("id", deviceID);
				bundle.putString("name", name);
				// Unlike the other two screens, the timer screen receives type as deviceID|type,
				// for example "7|rtu".
				bundle.putString("type", deviceID + "|" + type);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				
	    		Intent intent = new Intent();
	            intent.setClass(CreateModbusMonitor.this, Timer.class);
	    		intent.putExtras(bundle);

	    		startActivity(intent);
			}
        });
        
        saveButton.setOnClickListener(new ItemClickEvent());
    }
	
	/**
	 * Runs on first display and again on every return from a list screen, so the three counts
	 * reflect what MainThread holds under the key at that moment.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
        // Re-registers this activity for error callbacks each time it comes to the front.
        mainThread.setAct_response_error(this);
      
        Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
        deviceID = bundle.getString("id");
        name = bundle.getString("name");
        type = bundle.getString("type");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        
        String key = deviceID + "|" + type + "|" + server + "|" + port;
        JSONArray inputDeviceArray = mainThread.getInputDeviceArray(key);
        // A missing list is shown as 0, the same as an empty one.
        if (inputDeviceArray != null)
        {
        	String text = getResources().getString(R.string.item_device_input_device) + ": " + inputDeviceArray.length();
        	InputDeviceText.setText(text.toCharArray(), 0, text.length());
        }
        else
        {
        	String text = getResources().getString(R.string.item_device_input_device) + ": " + "0";
        	InputDeviceText.setText(text.toCharArray(), 0, text.length());
        }
        
        JSONArray actionArray = mainThread.getActionArray(key);
        if (actionArray != null)
        {
        	String text = getResources().getString(R.string.item_rule_action) + ": " + actionArray.length();
        	actionText.setText(text.toCharArray(), 0, text.length());
        }
        else
        {
        	String text = getResources().getString(R.string.item_rule_action) + ": " + "0";
        	actionText.setText(text.toCharArray(), 0, text.length());
        }
        
        JSONArray timerArray = mainThread.getTimerArray(key);
        if (timerArray != null)
        {
        	String text = getResources().getString(R.string.item_valid_timer) + ": " + timerArray.length();
        	timerText.setText(text.toCharArray(), 0, text.length());
        }
        else
        {
        	String text = getResources().getString(R.string.item_valid_timer) + ": " + "0";
        	timerText.setText(text.toCharArray(), 0, text.length());
        }
	}
	
	/**
	 * Prepends the error1 text to the message and shows the result as a short toast.
	 */
	@Override
	public void error(String error)
	{
		displayToast(getResources().getString(R.string.error1) + error);
	}
	
	private void displayToast(String info)
	{
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Success callbacks need no handling on this screen.
	 */
	@Override
	public void ok(String info)
	{
	}
}

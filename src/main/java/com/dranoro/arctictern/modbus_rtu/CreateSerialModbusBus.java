/*
 * Collects RS485 serial settings for a new Modbus bus and sends them as a bus add request through
 * the shared MainThread. Each onResume reads the target device from the intent and asks MainThread
 * for its details. The reply arrives through update and is kept in jsonObj. On save, the form is
 * validated, and the network entry at index in that reply supplies the bus id, so a save made
 * before any reply has arrived sends nothing.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceDetail;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.ResponseError;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateSerialModbusBus extends Activity implements DeviceDetail, ResponseError
{
    private EditText nameEdit = null;
    private EditText passwordEdit = null;
    private RadioButton dev0Radio = null;
    private RadioButton dev1Radio = null;
    private RadioButton dev2Radio = null;
    private RadioButton dev3Radio = null;
    private EditText baudrateEdit = null;
    private RadioButton databits7Edit = null;
    private RadioButton databits8Edit = null;
    private RadioButton stopbits1Edit = null;
    private RadioButton stopbits2Edit = null;
    private RadioButton parityNoneEdit = null;
    private RadioButton parityOddEdit = null;
    private RadioButton parityEvenEdit = null;
    private Button saveButton = null;
    
    private MainThread mainThread = null;
    /**
     * Latest device-detail reply; stays null until update runs.
     */
    private JSONObject jsonObj = null;
    private String deviceID = null;
    private String deviceName = null;
    private String server = null;
    private int port = 0;
    private String type = null;
    /**
     * Position in the reply's network array. It is -1 until onResume reads it, and Bundle.getInt
     * gives 0 when the extra is absent.
     */
    private int index = -1;
    
    String clientID = null;
    
    class ItemClickEvent implements View.OnClickListener
    {
		/**
		 * Empty text fields are reported with a toast. The radio groups and the parsed baud rate
		 * are checked later, and a failure there sends nothing without a toast.
		 */
		private void createDevice()
		{
    		String name = nameEdit.getText().toString().trim();
    		String password = passwordEdit.getText().toString().trim();
    		String baudrate = baudrateEdit.getText().toString().trim();
    		// Name, password and baud rate are required. Every other field is checked again below.
    		if (name != null && name.length() > 0 &&
    				password != null && password.length() > 0 &&
    				baudrate != null && baudrate.length() > 0)
    		{
	    		// These initial values stay in place when no radio in a group is checked, and they
	    		// then fail the positive or non-empty check below.
	    		String dev = "";
	    		int dev_baudrate = -1;
	    		int dev_databits = -1;
	    		int dev_stopbits = -1;
	    		String dev_parity = "";
	    		
	    		if (dev0Radio.isChecked())
	    		{
	    			dev = "/dev/ttyUSB0";
	    		}
	    		else if (dev1Radio.isChecked())
	    		{
	    			dev = "/dev/ttyUSB1";
	    		}
	    		else if (dev2Radio.isChecked())
	    		{
	    			dev = "/dev/ttyUSB2";
	    		}
	    		else if (dev3Radio.isChecked())
	    		{
	    			dev = "/dev/ttyUSB3";
	    		}
	    		
	    		try
	    		{
	    			// For example, "9600" gives 9600, while "96k" throws and shows the
	    			// invalid-input toast. "0" or "-1" parse fine but fail the positive check
	    			// below.
	    			dev_baudrate = Integer.parseInt(baudrate);
	    		}
	    		catch (NumberFormatException e)
	    		{
	    			error(getResources().getString(R.string.itme_input_data_invalid));
	    			return;
	    		}
	    		
	    		if (databits7Edit.isChecked())
	    		{
	    			dev_databits = 7;
	    		}
	    		else if (databits8Edit.isChecked())
	    		{
	    			dev_databits = 8;
	    		}
	    		
	    		if (stopbits1Edit.isChecked())
	    		{
	    			dev_stopbits = 1;
	    		}
	    		else if (stopbits2Edit.isChecked())
	    		{
	    			dev_stopbits = 2;
	    		}
	    		
	    		if (parityNoneEdit.isChecked())
	    		{
	    			dev_parity = "none";
	    		}
	    		else if (parityOddEdit.isChecked())
	    		{
	    			dev_parity = "odd";
	    		}
	    		else if (parityEvenEdit.isChecked())
	    		{
	    			dev_parity = "even";
	    		}
    			
	    		if (index >= 0 &&
	    				name != null && name.length() > 0 &&
					    dev != null && dev.length() > 0 &&
					    dev_baudrate > 0 &&
					    dev_databits > 0 &&
						dev_stopbits > 0 &&
						dev_parity != null && dev_parity.length() > 0)
	        	{
	        		try
				    {
			    		// Null when no reply is stored, when index is outside the network array or
			    		// when the entry lacks a numeric id.
			    		String id = getFullNetworkID(index);
			    		
			    		if (id != null && id.length() > 0)
			    		{
				    		JSONObject paramObject = new JSONObject();
				    		paramObject.put("name", name);
				    		paramObject.put("password", password);
				    		paramObject.put("dev", dev);
				    		paramObject.put("baudrate", dev_baudrate);
				    		paramObject.put("parity", dev_parity);
				    		paramObject.put("stopbits", dev_stopbits);
				    		paramObject.put("databits", dev_databits);
				    		
				    		// Sent as flag bus and flag2 add, carrying the bus id, type rs485 and
				    		// the serial parameters under param.
				    		JSONObject jsonObject = new JSONObject();
					    	jsonObject.put("id", id);
					    	jsonObject.put("type", "rs485");
					    	jsonObject.put("param", paramObject);
					    	
					    	JSONObject json = new JSONObject();
			        		json.put("flag", "bus");
			        		json.put("flag2", "add");
			        		json.put("data", jsonObject);
					    	
					    	mainThread.updateRTUConfiguration(clientID, deviceID, json.toString(), server, port);
			    		}
				    }
				    catch (JSONException e)
				    {
					    e.printStackTrace();
				    }
	        	}
    		}
    		else
    		{
    			error(getResources().getString(R.string.itme_input_data_invalid));
    		}
		}
    	
		@Override
		public void onClick(View v)
		{
			createDevice();
		}
    }
    
	/**
	 * Reads network[index].id from the stored reply and returns it as a string; for example, id 3
	 * gives "3". A JSON error is logged and null is returned.
	 */
	public String getFullNetworkID(int index)
	{
		String id = null;
		
		if (jsonObj != null && index >= 0)
		{
			try
		    {
				JSONArray networkArray = jsonObj.getJSONArray("network");
				JSONObject networkObject = networkArray.getJSONObject(index);
				id = networkObject.getInt("id") + "";
		    }
		    catch (JSONException e)
		    {
			    e.printStackTrace();
		    }
		}
		
		return id;
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        UUIDManager uuidManager = UUIDManager.getDeviceIDManager();
        clientID = uuidManager.getUUID(this);
        mainThread = MainThread.getMainThread();
        
        setTitle(R.string.title_define_serial_modbus_bus);
        setContentView(R.layout.define_modbus_serial_bus);
        
        nameEdit = (EditText)findViewById(R.id.deviceName);
        passwordEdit = (EditText)findViewById(R.id.devicePassword);
        dev0Radio = (RadioButton)findViewById(R.id.dev0);
        dev1Radio = (RadioButton)findViewById(R.id.dev1);
        dev2Radio = (RadioButton)findViewById(R.id.dev2);
        dev3Radio = (RadioButton)findViewById(R.id.dev3);
        baudrateEdit = (EditText)findViewById(R.id.deviceBaudrate);
        databits7Edit = (RadioButton)findViewById(R.id.databits7);
        databits8Edit = (RadioButton)findViewById(R.id.databits8);
        stopbits1Edit = (RadioButton)findViewById(R.id.stopbits1);
        stopbits2Edit = (RadioButton)findViewById(R.id.stopbits2);
        parityNoneEdit = (RadioButton)findViewById(R.id.parityNone);
        parityOddEdit = (RadioButton)findViewById(R.id.parityOdd);
        parityEvenEdit = (RadioButton)findViewById(R.id.parityEven);
        saveButton = (Button)findViewById(R.id.saveButton);
        
        saveButton.setOnClickListener(new ItemClickEvent());
    }
    
    @Override
	public void onResume()
	{
		super.onResume();
		
		// Registers for detail and error callbacks before the details are requested below.
		mainThread.setAct_device_detail(this);
		mainThread.setAct_response_error(this);
      
        Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
        deviceID = bundle.getString("id");
        deviceName = bundle.getString("name");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        type = bundle.getString("type");
        index = bundle.getInt("index");
		
		// The answer reaches this screen only through update, which stores it for
		// getFullNetworkID.
		mainThread.deviceDetail(clientID, deviceID, server, port);
	}
	
	/**
	 * The result code is not looked at; each reply replaces jsonObj.
	 */
	@Override
	public void update(JSONObject jsonObject, int result)
	{
		jsonObj = jsonObject;
	}
	
	/**
	 * Status updates are ignored on this screen.
	 */
	@Override
	public void updateStatus(JSONObject jsonObject)
	{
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

	@Override
	public void ok(String info)
	{
	}
}

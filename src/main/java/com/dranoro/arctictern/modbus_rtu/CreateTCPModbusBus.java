/*
 * Collects a name, a password, an IP address and a port for a Modbus TCP bus and submits them as a
 * "bus"/"add" request under one network of a device. onCreate binds the form; onResume reads the
 * device and network position from the extras, registers callbacks and calls
 * mainThread.deviceDetail. update stores the returned JSON, and the save handler resolves the
 * network id from it before sending.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceDetail;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.ResponseError;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTCPModbusBus extends Activity implements DeviceDetail, ResponseError{
	private EditText nameEdit = null;
	private EditText passwordEdit = null;
	private EditText ipEdit = null;
	private EditText portEdit = null;
	private Button saveButton = null;
	private MainThread mainThread = null;
	/**
	 * Device description from update; null until that callback runs, and getFullNetworkID returns
	 * null while it is.
	 */
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
    private int index = -1;
    /**
     * Client identifier from UUIDManager, sent with both MainThread requests.
     */
    String clientID = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);

		this.mainThread = MainThread.getMainThread();
		
		this.setTitle(R.string.title_define_tcp_modbus_bus);
		setContentView(R.layout.define_modbus_tcp_bus);
		
		nameEdit = (EditText)findViewById(R.id.deviceName);
		passwordEdit = (EditText)findViewById(R.id.devicePassword);
		ipEdit = (EditText)findViewById(R.id.IP);
		portEdit = (EditText)findViewById(R.id.port);
		saveButton = (Button)findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new ItemClickEvent());
		
	}
	/**
	 * Reads jsonObj["network"][index]["id"] and returns it as text, e.g. id 3 gives "3". Returns
	 * null when no document is present, the index is negative, or a key or position is missing.
	 */
	public String getFullNetworkID(int index)
	{
		String ret = null;
		if(jsonObj!=null&&index>=0) 
		{
			try 
			{
				JSONArray networkArray = jsonObj.getJSONArray("network");
				JSONObject network = networkArray.getJSONObject(index);
				
				ret = network.getInt("id")+"";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	public void onResume()
	{
		super.onResume();
		
    	this.mainThread.setAct_device_detail(this);
    	this.mainThread.setAct_response_error(this);
    	
        Bundle bundle = this.getIntent().getExtras();
        deviceID = bundle.getString("id");
        deviceName = bundle.getString("name");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        type = bundle.getString("type");
        // Only a network position is needed here; getInt gives 0 when the extra is absent.
        index =  bundle.getInt("index");
        
        // jsonObj is filled only when update is called, so a save must come after that callback.
        mainThread.deviceDetail(clientID, deviceID, server, port);
	}
		
    @Override
    public void update(JSONObject json,int state)
    {
    	jsonObj = json;
    }
   
    @Override
    public void updateStatus(JSONObject json)
    {
    }
    
  
    @Override
    public void ok(String desc)
    {

    }

    
    @Override
    public void error(String error) 
    {
    	String prefix = getResources().getString(R.string.error1);
    	displayToast(prefix+error);
    }
    
    private void displayToast(String s) 
    {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
    
	class ItemClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) 
		{
			createDevice();
		}
		private void createDevice()
		{
			String devName = nameEdit.getText().toString().trim();
			String devPassword = passwordEdit.getText().toString().trim();
			String devIP = ipEdit.getText().toString().trim();
			String portStr = portEdit.getText().toString().trim();
			// All four fields must be non-empty after trimming, or the invalid-input toast
			// appears.
			if((devName==null||devName.length()<=0)||
			   (devPassword==null||devPassword.length()<=0)||
			   (devIP==null||devIP.length()<=0)||
			   (portStr==null||portStr.length()<=0))
	        {
	        	error(getResources().getString(R.string.itme_input_data_invalid));
	        	return;
	        }
			int devPort;
			try
			{
				// Non-numeric or out-of-int-range port text ends here with the same toast.
				devPort = Integer.parseInt(portStr);
			}
			catch (NumberFormatException e)
			{
				error(getResources().getString(R.string.itme_input_data_invalid));
				return;
			}
			// Rejects a port of zero or less and an unset index, returning without a toast.
			if(index<0||devName==null||devName.length()<=0||devIP==null||devIP.length()<=0||
					devPort<=0)
			{
				return;
			}
			try{
				String fullNetworkID = getFullNetworkID(index);
				if(fullNetworkID==null||fullNetworkID.length()<=0)
					return;
			    
	            // "server" and "port" here are the new bus's endpoint from the form. They differ
	            // from the activity's server and port fields, which address the device in the call
	            // below.
	            JSONObject param = new JSONObject();
		        param.put("name", devName);
		        param.put("password", devPassword);
		        param.put("server", devIP);
		        param.put("port", devPort);
		        
			    JSONObject data = new JSONObject();
			    data.put("id", fullNetworkID);
			    data.put("type", "tcp");
			    data.put("param",param);
			    
			    // The envelope is flag "bus", flag2 "add", with data {id: network id, type: "tcp",
			    // param}.
			    JSONObject json = new JSONObject();
			    json.put("flag", "bus");
			    json.put("flag2", "add");
			    json.put("data", data);
			    	
			    
	            mainThread.updateRTUConfiguration(clientID,deviceID,json.toString(),server,port);
				 
			 }catch (JSONException e) {
		        // A JSON failure is only printed; nothing is sent or shown.
		        e.printStackTrace();
			 }
			
		}
	}
	
}

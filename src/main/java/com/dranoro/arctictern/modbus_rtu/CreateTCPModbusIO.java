/*
 * Collects the settings for one Modbus I/O point on a TCP bus and submits them as an "io"/"add"
 * request. It follows the same flow as the serial variant: onCreate binds the form, and onResume
 * reads the device and the network and bus positions and requests device details. update stores
 * the reply, and the save handler resolves "networkId.busId" from it. Unlike the serial form there
 * is no slave ID; the request carries a fixed MBAP header instead.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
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

public class CreateTCPModbusIO extends Activity implements DeviceDetail, ResponseError{
	private EditText nameEdit = null;
	private EditText passwordEdit = null;
	
	private RadioButton function01Radio = null;
	private RadioButton function02Radio = null;
	private RadioButton function03Radio = null;
	private RadioButton function04Radio = null;
	private RadioButton function05Radio = null;
	private RadioButton function06Radio = null;
	private EditText addrEdit = null;
	private EditText lengthValueEdit = null;
	private EditText thresholdEdit = null;
	private Button saveButton = null;
	private MainThread mainThread = null;
	/**
	 * Device description from update; getFullBusID reads it and returns null while it is still
	 * null.
	 */
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
    /**
     * Positions in the "network" array and in that network's "bus" array, set from the intent
     * extras in onResume.
     */
    private int index = -1;
    private int index2 = -1;
    
    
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
		
		this.setTitle(R.string.title_define_tcp_modbus_io);
		setContentView(R.layout.define_modbus_tcp_io);
		
		nameEdit = (EditText)findViewById(R.id.deviceName);
		passwordEdit = (EditText)findViewById(R.id.devicePassword);
		function01Radio = (RadioButton)findViewById(R.id.function1);
		function02Radio = (RadioButton)findViewById(R.id.function2);
		function03Radio = (RadioButton)findViewById(R.id.function3);
		function04Radio = (RadioButton)findViewById(R.id.function4);
		function05Radio = (RadioButton)findViewById(R.id.function5);
		function06Radio = (RadioButton)findViewById(R.id.function6);
		
		
		addrEdit = (EditText)findViewById(R.id.addr);
		lengthValueEdit = (EditText)findViewById(R.id.length_value);
		thresholdEdit = (EditText)findViewById(R.id.threshold);
		saveButton = (Button)findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new ItemClickEvent());
		
	}
	/**
	 * Joins jsonObj["network"][index]["id"] and that network's ["bus"][index2]["id"] with a dot,
	 * e.g. 1 and 4 give "1.4". Returns null when there is no document, an index is negative, or
	 * the lookup throws.
	 */
	public String getFullBusID(int index,int index2)
	{
		String ret = null;
		if(jsonObj!=null&&index>=0&&index2>=0) 
		{
			try 
			{
				JSONArray networkArray = jsonObj.getJSONArray("network");
				JSONObject network = networkArray.getJSONObject(index);
				JSONArray busArray = network.getJSONArray("bus");
				JSONObject bus  = busArray.getJSONObject(index2);
				ret = network.getInt("id")+"."+bus.getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public void onResume()
	{
		super.onResume();
		
    	// Registering in onResume renews this activity as the callback target each time it returns
    	// to the foreground.
    	this.mainThread.setAct_device_detail(this);
    	this.mainThread.setAct_response_error(this);
    	
        Bundle bundle = this.getIntent().getExtras();
        deviceID = bundle.getString("id");
        deviceName = bundle.getString("name");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        type = bundle.getString("type");
        // Absent extras read as 0 from getInt, not -1.
        index =  bundle.getInt("index");
        index2 =  bundle.getInt("index2");
        // jsonObj is set only by update, so saving must come after that callback.
        mainThread.deviceDetail(clientID, deviceID, server, port);
	}
		
    @Override
    public void update(JSONObject json,int state)
    {
    	// The state is ignored; each call replaces the stored document.
    	jsonObj = json;
    }
    
    @Override
    public void ok(String desc){}
    @Override
    public void updateStatus(JSONObject json){}
    

   
    @Override
    public void error(String error) 
    {
    	// Shows the error1 string resource followed by the text as a short toast; createDevice
    	// uses this for input errors.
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
			
        	String addrStr =  addrEdit.getText().toString().trim();
        	String lengthValueStr =  lengthValueEdit.getText().toString().trim();
        	String thresholdStr =  thresholdEdit.getText().toString().trim();
        	
			// Name, password, address, length and threshold must all be non-empty after trimming.
			if((devName==null||devName.length()<=0)||
			   (devPassword==null||devPassword.length()<=0)||
			   (addrStr==null||addrStr.length()<=0)||
			   (lengthValueStr==null||lengthValueStr.length()<=0)||
			   (thresholdStr==null||thresholdStr.length()<=0))
	        {
	        	error(getResources().getString(R.string.itme_input_data_invalid));
	        	return;
	        }
	        
        	// The first checked button, in order 1 to 6, sets the function code; with none checked
        	// it stays -1 and the range check below stops the save.
        	int function = -1;
        	if(function01Radio.isChecked())
        	{
        		function = 1;
        	}
        	else if(function02Radio.isChecked())
        	{
        		function = 2;
        	}
        	else if(function03Radio.isChecked())
        	{
        		function = 3;
        	}
        	else if(function04Radio.isChecked())
        	{
        		function = 4;
        	}
        	else if(function05Radio.isChecked())
        	{
        		function = 5;
        	}
        	else if(function06Radio.isChecked())
        	{
        		function = 6;
        	}
        	
			int addr;
			int length_value;
			int threshold_value;
			// Text that is not a valid int triggers the invalid-input toast; negative numbers
			// parse and are caught below.
			try
			{
				addr = Integer.parseInt(addrStr);
				length_value = Integer.parseInt(lengthValueStr);
				threshold_value = Integer.parseInt(thresholdStr);
			}
			catch (NumberFormatException e)
			{
				error(getResources().getString(R.string.itme_input_data_invalid));
				return;
			}
			
			// Function must be positive, numeric fields non-negative and both indexes set;
			// otherwise it returns without a toast.
			if(index<0||index2<0||devName==null||devName.length()<=0||devPassword==null||devPassword.length()<=0||
					function<=0||addr<0||length_value<0||threshold_value<0)
			{
				return;
			}
			try{
				String fullBusID = getFullBusID(index,index2);
				// Null means the bus id could not be resolved, for example before update has
				// supplied jsonObj.
				if(fullBusID==null||fullBusID.length()<=0)
					return;
				// MBAP header: transaction id, protocol id, length 6, unit id
	            JSONArray dev_mbap = new JSONArray();
	            dev_mbap.put(0x000000);
	            dev_mbap.put(0x000000);
	            dev_mbap.put(0x000000);
	            dev_mbap.put(0x000000);
	            dev_mbap.put(0x000000);
	            dev_mbap.put(0x000006);
	            dev_mbap.put(0);
	            
	            JSONArray dev_func = new JSONArray();
	            dev_func.put(function);
	            
	            // high byte first
	            JSONArray data_addr = new JSONArray();
	            // Example: addr 300 becomes [1, 44]; bits above the low 16 are dropped.
	            data_addr.put((addr>>8)&0xff);
	            data_addr.put(addr&0xff);
	            
	            JSONArray data_size = new JSONArray();
	            // The quantity is split the same way, e.g. 2 becomes [0, 2].
	            data_size.put((length_value>>8)&0xff);
	            data_size.put(length_value&0xff);
	            
			    // Same layout as the serial request, except dev_mbap stands where dev_addr would
			    // carry a slave ID.
			    JSONObject data2 = new JSONObject();
			    data2.put("dev_mbap", dev_mbap);
			    data2.put("dev_func", dev_func);
			    data2.put("data_addr", data_addr); 
			    data2.put("data_size", data_size);
			    
	            JSONObject param = new JSONObject();
		        param.put("name", devName);
		        param.put("password", devPassword);
		        param.put("threshold", threshold_value);
		        param.put("data", data2);
		        
			    JSONObject data = new JSONObject();
			    data.put("id", fullBusID);
			    data.put("type", "modbus");
			    data.put("param",param);
			    
			    // The envelope is flag "io", flag2 "add", with data {id: fullBusID, type:
			    // "modbus", param}.
			    JSONObject json = new JSONObject();
			    json.put("flag", "io");
			    json.put("flag2", "add");
			    json.put("data", data);
			    	
			    
	            // Sends the serialized request with the client, device and connection values
	            // captured in onResume.
	            mainThread.updateRTUConfiguration(clientID,deviceID,json.toString(),server,port);
				 
			 }catch (JSONException e) {
		        // A JSON failure is only printed; nothing is sent or shown.
		        e.printStackTrace();
			 }
			
		}
	}
	
}

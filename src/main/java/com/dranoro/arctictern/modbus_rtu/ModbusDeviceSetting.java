/*
 * Sends two device commands, an "update_code" request and a "restart" request, to one RTU device
 * through the shared MainThread, and shows the result as a toast. onCreate fetches the client UUID
 * and wires the two buttons. onResume reads the device's id, name, server, port and type from the
 * launching Intent's extras and registers this activity with MainThread to receive error and ok
 * callbacks, which onPause clears. Button presses are ignored until onResume has filled in those
 * fields.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.ResponseError;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONException;
import org.json.JSONObject;

public class ModbusDeviceSetting  extends Activity implements ResponseError{
	private Button updateCodeButton = null;
	private Button restartButton = null;
	private MainThread mainThread = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server=null;
	private int port=0;
	private String type=null;
	/**
	 * UUID from UUIDManager, set once in onCreate and sent as the client identity with every
	 * command.
	 */
	String clientID = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    UUIDManager idManager = UUIDManager.getDeviceIDManager();
        String uuid = idManager.getUUID(this);
        clientID = uuid;
        
        mainThread = MainThread.getMainThread();
        
		setContentView(R.layout.modbus_rtu_setting);

		updateCodeButton = (Button) findViewById(R.id.updateCodeButton);
		restartButton = (Button) findViewById(R.id.restartButton);
		updateCodeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					// Any field still at its initial value means onResume has not supplied it. For
					// port, a missing "port" extra also reads back as 0 from getInt, so it counts
					// as unset too. type is checked here although it is not sent.
					if(clientID==null || deviceID==null || server==null || port==0 || type==null){
						return ;
					}
					try{
					// The packet sent is {"flag":"device","flag2":"update_code","data":{}}, with
					// an empty data object.
					JSONObject data = new JSONObject( );
					JSONObject pck = new JSONObject();
					pck.put("flag","device");
					pck.put("flag2", "update_code");
					pck.put("data", data);
					mainThread.updateRTUConfiguration(clientID, deviceID,pck.toString(), server, port);
					}catch(JSONException je){
						je.printStackTrace();
					}
			}
		});
		
		restartButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					if(clientID==null || deviceID==null || server==null || port==0 || type==null){
						return ;
					}
					try{
					// Same packet shape as the update button, but with flag2 set to "restart".
					JSONObject data = new JSONObject( );
					JSONObject pck = new JSONObject();
					pck.put("flag","device");
					pck.put("flag2", "restart");
					pck.put("data", data);
					mainThread.updateRTUConfiguration(clientID, deviceID,pck.toString(),server, port);
					}catch(JSONException je){
						je.printStackTrace();
					}
			}
		});
    }
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // While this activity is registered, MainThread delivers error() and ok() to it, so
	    // results only show while the screen is in front.
	    mainThread.setAct_response_error(this);
	    
	    // The extras are read again on every resume, so the button guards only pass once this has
	    // run.
	    Bundle bundle = this.getIntent().getExtras();
		deviceID=bundle.getString("id");
		deviceName=bundle.getString("name");
		server =bundle.getString("server");
		port=bundle.getInt("port");
		type=bundle.getString("type");
		setTitle(deviceName);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Registered again in onResume.
		mainThread.setAct_response_error(null);
	}
	
	private void displayToast(String msg) {
		CharSequence text = msg;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
	}
	
	@Override
	public void error(String details) {
		// Message format is item_request_fail, a space, error1, then the details with no
		// separator.
		String err = getResources().getString(R.string.error1);
		String message = getResources().getString(R.string.item_request_fail)+" "+err+details;
    	displayToast(message);
	}
	
	@Override
	public void ok(String details) {
		String message = getResources().getString(R.string.item_request_ok)+" "+details;
    	displayToast(message);
	}

	
}

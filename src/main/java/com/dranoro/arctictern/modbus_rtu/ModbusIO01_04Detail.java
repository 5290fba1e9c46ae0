/*
 * Shows the detail of one Modbus IO point, picked by three positions passed in the Intent:
 * network, bus within that network, and io within that bus. onResume stores those positions,
 * registers this activity with MainThread for device-detail and IO-command callbacks, and requests
 * the device's full detail. The reply arrives in update(), which finds the chosen io object, sets
 * the title and fills the list through getData. The save button sends an io "read" command for the
 * dotted IO id, and new values arrive either as a read reply in updateResponse or as a pushed
 * status in updateStatus. Each path rebuilds the list only when the reply names this same IO.
 * Nothing is sent or refreshed until update() has stored jsonObj and ioObj.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceDetail;
import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModbusIO01_04Detail extends Activity implements DeviceDetail,ModBusIOCmd {
	private Button saveButton = null;
	private ListView listView = null;
	private MainThread mainThread = null;
	/**
	 * Whole device JSON from the last update(); getFullIOID walks it, so IO ids resolve to null
	 * until the first reply.
	 */
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server=null;
	private int port=0;
	private String type=null;
	/**
	 * The three positions start at -1, meaning not chosen. onResume overwrites them from the
	 * extras, where a missing key reads back as 0.
	 */
	private int index=-1;
	private int index2=-1;
	private int index3=-1;
	/**
	 * The selected network's "flag" value. It chooses the serial layout or the ethernet/wifi
	 * layout in both the title and getData.
	 */
	private String networkFlag = null;
	/**
	 * Holds the state argument from the last update() call.
	 */
	private int state = -2;
	String clientID = null;
	
	/**
	 * The selected io object from the last update(). It is reused by updateStatus and
	 * updateResponse, which supply only new values.
	 */
	private JSONObject ioObj=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    UUIDManager idManager = UUIDManager.getDeviceIDManager();
        String uuid = idManager.getUUID(this);
        clientID = uuid;
        
        mainThread = MainThread.getMainThread();
        
		setContentView(R.layout.modbus_io_01_04);
		
		listView= (ListView) findViewById(R.id.head);
		saveButton = (Button) findViewById(R.id.saveButton);

		saveButton.setOnClickListener(new ItemClickEvent());
	}
	
	/**
	 * Click handler for the save button. A click sends a read request for the current IO.
	 */
	class ItemClickEvent implements View.OnClickListener {	
		private void readValue() {
			// The positions must be set, and getFullIOID must succeed, before a request goes out.
			// The reply comes back through updateResponse.
			if(index>=0 && index2>=0&&index3>=0){
				try{
					String ioid = getFullIOID(index,index2,index3);
					if(ioid!=null && ioid.length()>0){
						JSONObject data = new JSONObject();
						data.put("id", ioid);
						JSONObject json = new JSONObject();
						json.put("flag", "io");
						json.put("flag2", "read");
						json.put("data", data);
						mainThread.executeRTUCmd(clientID, deviceID, json.toString(),server, port);
					}
				}catch(JSONException je){
					je.printStackTrace();
				}
			}
		}

		@Override
		public void onClick(View v) {
			readValue();
		}
	}
	
	/**
	 * Walks network[index].bus[index2].io[index3] and joins the three objects' "id" values with
	 * dots. For example, network id 1, bus id 2 and io id 5 give "1.2.5". It returns null if no
	 * device JSON has arrived yet, if any position is negative, or if a lookup fails.
	 */
	public String getFullIOID(int index,int index2,int index3){
		String ioid = null;
		if(jsonObj!=null&&index>=0&&index2>=0&&index3>=0){
			try{
				JSONArray net_array = jsonObj.getJSONArray("network");
				JSONObject networkObj = net_array.getJSONObject(index);
				JSONArray bus_array = networkObj.getJSONArray("bus");
				JSONObject bus = bus_array.getJSONObject(index2);
				JSONArray io_array = bus.getJSONArray("io");
				// This local ioObj hides the field of the same name.
				JSONObject ioObj = io_array.getJSONObject(index3);
				
				// The leading "" makes every + a string concatenation, so the ids are not added
				// together as numbers.
				ioid = ""+networkObj.getInt("id")+"."+bus.getInt("id")+"."+ioObj.getInt("id");
			}catch(JSONException je){
				je.printStackTrace();
			}
		}
		return ioid;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    mainThread.setAct_device_detail(this);
	    mainThread.setAct_modbus_io_cmd(this);
	    
	    Bundle bundle = this.getIntent().getExtras();
		deviceID=bundle.getString("id");
		deviceName=bundle.getString("name");
		server =bundle.getString("server");
		port=bundle.getInt("port");
		type=bundle.getString("type");
		index=bundle.getInt("index");
		index2=bundle.getInt("index2");
		index3=bundle.getInt("index3");
		
		// Asks for the full device detail on every resume. MainThread answers through update().
		mainThread.deviceDetail(clientID, deviceID, server, port);
	}
	
	private void displayToast(String msg) {
		CharSequence text = msg;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
	}
	
	/**
	 * Builds the adapter rows. Each row is a map with an "image" drawable id and a "title" string.
	 * Rows come in this order: one per element of the value array, then id, name, password and
	 * threshold, then the rows for the network type. On a missing key or resource it stops, and
	 * the rows built so far are returned.
	 */
	private ArrayList<HashMap<String,Object>> getData(JSONObject ioObj,JSONArray  array){
    	ArrayList<HashMap<String,Object>> arrayList=new ArrayList<HashMap<String,Object> >();
    	HashMap<String,Object>tempHashMap = null;
		try{
			for(int y=0;y<array.length();++y){
				int value=array.getInt(y);
				// Value rows are numbered from 0. A value array [7, 0] gives "<item_value2> 0: 7"
				// and "<item_value2> 1: 0".
				String title=""+getResources().getString(R.string.item_value2)+" "+y+": "+value;
				tempHashMap=new HashMap<String,Object> ();
				tempHashMap.put("image", R.drawable.info_50);
		    	tempHashMap.put("title", title);
		    	arrayList.add(tempHashMap);
			}
			String id=""+getResources().getString(R.string.item_id)+ioObj.getInt("id");
	    	tempHashMap=new HashMap<String,Object> ();
	    	tempHashMap.put("image", R.drawable.info_50);
	    	tempHashMap.put("title", id);
	    	arrayList.add(tempHashMap);
	    	String io_name=""+getResources().getString(R.string.item_name)+ioObj.getString("name");
	    	tempHashMap=new HashMap<String,Object> ();
	    	tempHashMap.put("image", R.drawable.info_50);
	    	tempHashMap.put("title", io_name);
	    	arrayList.add(tempHashMap);
	    	String password=""+getResources().getString(R.string.item_password)+ioObj.getString("password");
	    	tempHashMap=new HashMap<String,Object> ();
	    	tempHashMap.put("image", R.drawable.info_50);
	    	tempHashMap.put("title", password);
	    	arrayList.add(tempHashMap);
	    	String threshold=""+getResources().getString(R.string.item_threshold2)+ioObj.getInt("threshold");
	    	tempHashMap=new HashMap<String,Object> ();
	    	tempHashMap.put("image", R.drawable.info_50);
	    	tempHashMap.put("title", threshold);
	    	arrayList.add(tempHashMap);
			
			// Serial layout: the slave id is dev_addr[0] in hex. data_addr and data_size need two
			// elements each, and each element is shown in hex, so [0, 16] becomes "0x0 0x10". A
			// network flag that is neither serial, ethernet nor wifi gets only the common rows.
			if(networkFlag.equalsIgnoreCase("serial")){
				String device_addr_str = "0x"+Integer.toHexString(ioObj.getJSONObject("data").getJSONArray("dev_addr").getInt(0));
				String dev_func_str = "0x"+Integer.toHexString(ioObj.getJSONObject("data").getJSONArray("dev_func").getInt(0));
				String data_addr_str = "0x"+Integer.toHexString(ioObj.getJSONObject("data").getJSONArray("data_addr").getInt(0))
						+" 0x"+Integer.toHexString(ioObj.getJSONObject("data").getJSONArray("data_addr").getInt(1));
				String data_size_str = " 0x"+Integer.toHexString(ioObj.getJSONObject("data").getJSONArray("data_size").getInt(0))
						+" 0x"+Integer.toHexString(ioObj.getJSONObject("data").getJSONArray("data_size").getInt(1));
				
				String slave_id=""+getResources().getString(R.string.item_slave_id)+device_addr_str;
				tempHashMap=new HashMap<String,Object> ();
				tempHashMap.put("image", R.drawable.info_50);
		    	tempHashMap.put("title", slave_id);
		    	arrayList.add(tempHashMap);
		    	
		    	String function=""+getResources().getString(R.string.item_function)+dev_func_str;
				tempHashMap=new HashMap<String,Object> ();
				tempHashMap.put("image", R.drawable.info_50);
		    	tempHashMap.put("title", function);
		    	arrayList.add(tempHashMap);
		    	
		    	String addr=""+getResources().getString(R.string.item_addr)+data_addr_str;
				tempHashMap=new HashMap<String,Object> ();
				tempHashMap.put("image", R.drawable.info_50);
		    	tempHashMap.put("title", addr);
		    	arrayList.add(tempHashMap);
		    	
		    	String length_data="";
		    	// The function code chooses the label for the size row: codes 1 to 4 (reads) use
		    	// item_length, and codes 5 and 6 (writes) use item_data. For any other code the
		    	// row is still added, with an empty title.
		    	final int functionID=ioObj.getJSONObject("data").getJSONArray("dev_func").getInt(0);
		    	switch(functionID){
		    		case 1: //MB_FC_READ_COILS:
		    		case 2: //MB_FC_READ_DISCRETE:
		    		case 3: //MB_FC_READ_HOLDING:
		    		case 4: //MB_FC_READ_INPUT:
		    			length_data = ""+getResources().getString(R.string.item_length)+data_size_str;
		    			break;
		    		case 5: //MB_FC_WRITE_SINGLE_COIL:
		    		case 6: //MB_FC_WRITE_SINGLE_REGISTER:
		    			length_data = ""+getResources().getString(R.string.item_data)+data_size_str;
		    			break;
		    		default:
		    			break;
		    	};
		    	
		    	tempHashMap=new HashMap<String,Object> ();
				tempHashMap.put("image", R.drawable.info_50);
		    	tempHashMap.put("title", length_data);
		    	arrayList.add(tempHashMap);	
			}else if(networkFlag.equalsIgnoreCase("ethernet")||networkFlag.equalsIgnoreCase("wifi")){
				// TCP layout: the slave id row lists all seven dev_mbap elements in hex, so a
				// shorter array throws and ends the list after the function row.
				JSONArray dev_mbap = ioObj.getJSONObject("data").getJSONArray("dev_mbap");
				String mbap_str=""+"0x"+ Integer.toHexString(dev_mbap.getInt(0))+" 0x";
				mbap_str+=Integer.toHexString(dev_mbap.getInt(1))+" 0x"+
						Integer.toHexString(dev_mbap.getInt(2))+" 0x"+
						Integer.toHexString(dev_mbap.getInt(3))+" 0x"+
						Integer.toHexString(dev_mbap.getInt(4))+" 0x"+
						Integer.toHexString(dev_mbap.getInt(5))+" 0x"+
						Integer.toHexString(dev_mbap.getInt(6));
				
				String dev_func_str = "0x"+Integer.toHexString(ioObj.getJSONObject("data").getJSONArray("dev_func").getInt(0));
				String data_addr_str = "0x"+Integer.toHexString(ioObj.getJSONObject("data").getJSONArray("data_addr").getInt(0))
						+" 0x"+Integer.toHexString(ioObj.getJSONObject("data").getJSONArray("data_addr").getInt(1));
				String data_size_str = " 0x"+Integer.toHexString(ioObj.getJSONObject("data").getJSONArray("data_size").getInt(0))
						+" 0x"+Integer.toHexString(ioObj.getJSONObject("data").getJSONArray("data_size").getInt(1));
				
				String slave_id=""+getResources().getString(R.string.item_slave_id)+mbap_str;
				tempHashMap=new HashMap<String,Object> ();
				tempHashMap.put("image", R.drawable.info_50);
		    	tempHashMap.put("title", slave_id);
		    	arrayList.add(tempHashMap);
		    	
		    	String function=""+getResources().getString(R.string.item_function)+dev_func_str;
				tempHashMap=new HashMap<String,Object> ();
				tempHashMap.put("image", R.drawable.info_50);
		    	tempHashMap.put("title", function);
		    	arrayList.add(tempHashMap);
		    	
		    	String addr=""+getResources().getString(R.string.item_addr)+data_addr_str;
				tempHashMap=new HashMap<String,Object> ();
				tempHashMap.put("image", R.drawable.info_50);
		    	tempHashMap.put("title", addr);
		    	arrayList.add(tempHashMap);
		    	
		    	String length_data="";
		    	final int functionID=ioObj.getJSONObject("data").getJSONArray("dev_func").getInt(0);
		    	switch(functionID){
		    		case 1: //MB_FC_READ_COILS:
		    		case 2: //MB_FC_READ_DISCRETE:
		    		case 3: //MB_FC_READ_HOLDING:
		    		case 4: //MB_FC_READ_INPUT:
		    			length_data = ""+getResources().getString(R.string.item_length)+data_size_str;
		    			break;
		    		case 5: //MB_FC_WRITE_SINGLE_COIL:
		    		case 6: //MB_FC_WRITE_SINGLE_REGISTER:
		    			length_data = ""+getResources().getString(R.string.item_data)+data_size_str;
		    			break;
		    		default:
		    			break;
		    	};
		    	
		    	tempHashMap=new HashMap<String,Object> ();
				tempHashMap.put("image", R.drawable.info_50);
		    	tempHashMap.put("title", length_data);
		    	arrayList.add(tempHashMap);		
			}
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}catch(JSONException je){
			je.printStackTrace();
		}
		return arrayList;
    }
	
	@Override
	public void update(JSONObject obj,int state) {
		this.jsonObj = obj;
		this.state = state;
		
		try{
			if(jsonObj!=null&&index>=0&&index2>=0&&index3>=0){
				JSONArray net_array = obj.getJSONArray("network");
				JSONObject networkObj = net_array.getJSONObject(index);
				networkFlag = networkObj.getString("flag");
				JSONArray bus_array = networkObj.getJSONArray("bus");
				JSONObject bus = bus_array.getJSONObject(index2);
				JSONArray io_array = bus.getJSONArray("io");
				ioObj = io_array.getJSONObject(index3);
				
				// Starts empty, so the detail rows still appear when the "value" object has no
				// entry for this IO.
				JSONArray valueArray=new JSONArray();
				// A missing "value" object throws before the title is set, so nothing on screen
				// changes.
				JSONObject valueObj = jsonObj.getJSONObject("value");
				String ioid = getFullIOID(index,index2,index3);
				if(ioid!=null && ioid.length()>0 && valueObj.has(ioid)){
					valueArray = valueObj.getJSONArray(ioid);
				}
				
				String title = "";
				// The title starts with item_serial or item_tcp plus the network id, then adds the
				// bus and io ids.
				if(networkFlag.equalsIgnoreCase("serial")){
					title += ""+getResources().getString(R.string.item_serial)+networkObj.getInt("id");
				}else if(networkFlag.equalsIgnoreCase("ethernet")||networkFlag.equalsIgnoreCase("wifi")){
					title += ""+getResources().getString(R.string.item_tcp)+networkObj.getInt("id");
				}
				title += " "+getResources().getString(R.string.item_bus)+bus.getInt("id");;
				title+=" "+getResources().getString(R.string.item_io)+ioObj.getInt("id");
				setTitle(title);
				
				if(ioObj!=null && valueArray!=null){
			    	ArrayList<HashMap<String,Object>> arrayList=getData(ioObj,valueArray);
			    	
					DeviceListAdapter deviceListAdapter=new DeviceListAdapter(this,arrayList);
					listView.setAdapter(deviceListAdapter);
				}
			}	
		}catch(JSONException json){
			json.printStackTrace();
		}
	}
	
	@Override
	public void updateStatus(JSONObject pck) {
		try{
			JSONObject dataObj = pck.getJSONObject("data");
			String io_type = dataObj.getString("type");
			String io_deviceID = dataObj.getString("deviceID");
			String io_ioid = dataObj.getString("ioid");
			// optJSONArray gives null when "value" is absent, so such a status refreshes nothing
			// but can still report an error.
			final JSONArray  valueArray = dataObj.optJSONArray("value");
			
			String ioid = getFullIOID(index,index2,index3);
			if(ioid!=null && ioid.length()>0&&
					io_type.equalsIgnoreCase(type)&&
					io_deviceID.equalsIgnoreCase(deviceID)&&
					io_ioid.equalsIgnoreCase(ioid)&&
					ioObj!=null && valueArray!=null){
				final ArrayList<HashMap<String,Object>> arrayList=getData(ioObj,valueArray);
				DeviceListAdapter deviceListAdapter=new DeviceListAdapter(this,arrayList);
				listView.setAdapter(deviceListAdapter);
			}
			
			// The first "err" entry is shown whether or not the status is for this IO.
			if(dataObj.has("err")){
				JSONArray errArray = dataObj.getJSONArray("err");
				if(errArray.length()>0){
					String errName = errArray.getString(0);
					error(errName);
				}
			}
		}catch(JSONException json){
			json.printStackTrace();
		}
	}
	
	@Override
	public void error(String details) {
		String err = getResources().getString(R.string.error1);
		// The message is error1 followed directly by the details, with no space.
		String message = err+details;
    	displayToast(message);
	}
	
	@Override
	public void updateResponse(JSONObject pck) {
		try{
			final String flag = pck.getString("flag");
			String flag2 = pck.getString("flag2");
			JSONObject dataObj = pck.getJSONObject("data");
			String io_id=dataObj.getString("id");
			String ioid = getFullIOID(index,index2,index3);
			if(ioid!=null && ioid.length()>0&&flag.equalsIgnoreCase("io")&&flag2.equalsIgnoreCase("read")&&io_id.equalsIgnoreCase(ioid)){
				JSONArray valueArray = dataObj.getJSONArray("result");
				if(ioObj!=null && valueArray!=null){
			    	ArrayList<HashMap<String,Object>> arrayList=getData(ioObj,valueArray);
					DeviceListAdapter deviceListAdapter=new DeviceListAdapter(this,arrayList);
					listView.setAdapter(deviceListAdapter);
				}
			}
		}catch(JSONException json){
			json.printStackTrace();
		}
	}
}

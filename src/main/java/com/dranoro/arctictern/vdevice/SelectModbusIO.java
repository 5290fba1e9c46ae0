/*
 * Lists every Modbus IO point of one selected device and passes the chosen point on to
 * SelectModbusIOIndex. On each resume it registers itself with MainThread as the DeviceDetail
 * receiver and calls deviceDetail with the selected device's id, server and port. The reply comes
 * back through update, which flattens the network, bus and io tree into jsonArray, tags each io
 * with a dotted fullId and shows the points in that order. A click looks up jsonArray by position,
 * so list rows and jsonArray entries must stay in step. The input-list extras and the
 * selected-device extras are passed forward unchanged.
 */
package com.dranoro.arctictern.vdevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class SelectModbusIO extends Activity implements DeviceDetail{
    private MainThread mainThread = null;
    private ListView listView;
    private String clientID = null;
    private JSONObject jsonObj = null;
    /**
     * The flattened io list in row order; it stays null until the first update, so clicks before
     * then are ignored.
     */
    private JSONArray jsonArray = null;
    
    private String selectedDeviceID = null;
    private String selectedDeviceName = null;
    private String selectedDeviceType = null;
    private String selectedDeviceServer = null;
    private int selectedDevicePort = -1;
    
    private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mainThread = MainThread.getMainThread();
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        clientID = deviceIDManager.getUUID(this);
        
        setContentView(R.layout.activity_main);
        listView = (ListView) findViewById(R.id.head);
        listView.setOnItemClickListener(new ItemListClickEvent());
    }
    
    public void displayToast(String info){
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void error(String info){
        String error = getResources().getString(R.string.error1);
        displayToast(error + info);
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        // Registered before the request, so the reply can reach this activity's update.
        mainThread.setAct_device_detail(this);
        
        Bundle bundle = this.getIntent().getExtras();
        name = bundle.getString("name");
        type = bundle.getString("type");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        
        selectedDeviceID = bundle.getString("selectedDeviceID");
        selectedDeviceName = bundle.getString("selectedDeviceName");
        selectedDeviceType = bundle.getString("selectedDeviceType");
        selectedDeviceServer = bundle.getString("selectedDeviceServer");
        // Bundle.getInt returns 0 when the key is absent.
        selectedDevicePort = bundle.getInt("selectedDevicePort");
        
        setTitle(selectedDeviceName);
        
        // The list is not filled here; it is filled only when update is called.
        mainThread.deviceDetail(clientID, selectedDeviceID, selectedDeviceServer, selectedDevicePort);
    }
    
    @Override
    public void update(JSONObject array, int accessLevel) {
        jsonObj = array;
        // Collects io objects from all networks and buses into one flat array, in nesting order.
        JSONArray io_array = new JSONArray();
        try {
            JSONArray network_array = array.getJSONArray("network");
            for(int i = 0; i < network_array.length(); i++){
                JSONObject network_obj = network_array.getJSONObject(i);
                JSONArray bus_array = network_obj.getJSONArray("bus");
                for(int j = 0; j < bus_array.length(); j++){
                    JSONObject bus_obj = bus_array.getJSONObject(j);
                    JSONArray bus_io_array = bus_obj.getJSONArray("io");
                    for(int k = 0; k < bus_io_array.length(); k++){
                        JSONObject io_obj = bus_io_array.getJSONObject(k);
                        // Joins the three numeric ids with dots, so network 1, bus 2, io 5 becomes
                        // "1.2.5".
                        String fullId = network_obj.getInt("id") + "." + bus_obj.getInt("id") + "." + io_obj.getInt("id");
                        // Adds fullId to the io object itself, so jsonArray entries and the list
                        // titles carry the same id.
                        io_obj.put("fullId", fullId);
                        io_array.put(io_obj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray = io_array;
        ArrayList<HashMap<String, Object>> arrayList = getData(io_array);
        DeviceListAdapter adapter = new DeviceListAdapter(this,arrayList);
        listView.setAdapter(adapter);
    }
    
    @Override
    public void updateStatus(JSONObject array) {
    }
    
    /**
     * Makes one row per io, titled name plus fullId. A missing field stops the loop at that entry
     * and keeps the rows built before it.
     */
    private ArrayList<HashMap<String, Object>> getData(JSONArray array){
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        if(array != null){
            try{
                for(int i = 0; i < array.length(); i++){
                    JSONObject obj = (JSONObject)array.get(i);
                    String name = obj.getString("name");
                    String id = obj.getString("fullId");
                    HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
                    tempHashMap.put("image",R.drawable.server_32);
                    tempHashMap.put("title", name + " " + id);
                    arrayList.add(tempHashMap);
                }
                
            }catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return arrayList;
    }
    
    class ItemListClickEvent implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            try{
                // Positions past the end and clicks before any reply are ignored.
                if(jsonArray != null && jsonArray.length() > 0 && arg2 < jsonArray.length()){
                    JSONObject obj = (JSONObject)jsonArray.get(arg2);
                    String name = obj.getString("name");
                    String fullId = obj.getString("fullId");
                    // Reads the first value of data.dev_func; only values 1 to 6 move on to the
                    // next screen, and other IO points do nothing when clicked.
                    int io_func = obj.getJSONObject("data").getJSONArray("dev_func").getInt(0);
                    if(io_func >= 1 && io_func <= 6){
                        int io_data_size_hi = obj.getJSONObject("data").getJSONArray("data_size").getInt(0);
                        int io_data_size_low = obj.getJSONObject("data").getJSONArray("data_size").getInt(1);
                        // Joins two bytes, high byte first, into the count of data items. Example:
                        // [0, 10] gives 10 and [1, 2] gives 258.
                        int io_data_size = ((io_data_size_hi << 8) | io_data_size_low);
                        // For function values 5 and 6 the stated size is ignored and exactly one
                        // index is offered.
                        if(io_func >= 5 && io_func <= 6){
                            io_data_size = 1;
                        }
                        Bundle bundle = new Bundle();
                        // The local name holds the io name, so the outer field is qualified to
                        // pass the input-list name forward.
                        bundle.putString("name", SelectModbusIO.this.name);
                        bundle.putString("type", type);
                        bundle.putString("server", server);
                        bundle.putInt("port", port);
                        
                        bundle.putString("selectedDeviceID", selectedDeviceID);
                        bundle.putString("selectedDeviceName", selectedDeviceName);
                        bundle.putString("selectedDeviceType", selectedDeviceType);
                        bundle.putString("selectedDeviceServer", selectedDeviceServer);
                        bundle.putInt("selectedDevicePort", selectedDevicePort);
                        
                        bundle.putString("selectedIOName", name);
                        bundle.putString("selectedIOID", fullId);
                        bundle.putInt("selectedIODataSize", io_data_size);
                        
                        Intent intent = new Intent(SelectModbusIO.this,SelectModbusIOIndex.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                
            }catch (JSONException e1) {
                e1.printStackTrace();
            }
            
        }
    }
}

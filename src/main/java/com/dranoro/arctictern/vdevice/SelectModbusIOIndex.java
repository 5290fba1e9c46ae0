/*
 * Lets the user pick one data index within the chosen IO point and save it as a new input device.
 * onResume reads the forwarded extras and lists the indexes 0 to selectedIODataSize-1. A row click
 * stores the index and previews the name and the dotted ID. The save button builds a modbus_rtu_io
 * JSON object and pushes it to MainThread under the type|server|port key of the device list that
 * began the chain, where InputDeviceList will show it. Save does nothing until an index has been
 * picked and the selected device is of type modbus_rtu with every other field filled.
 */
package com.dranoro.arctictern.vdevice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectModbusIOIndex extends Activity{
    private MainThread mainThread = null;
    private ListView listView;
    private String clientID = null;
    private JSONObject jsonObj = null;
    private JSONArray jsonArray = null;
    
    private String selectedDeviceID = null;
    private String selectedDeviceName = null;
    private String selectedDeviceType = null;
    private String selectedDeviceServer = null;
    private int selectedDevicePort = -1;
    private String selectedIOName = null;
    private String selectedIOID = null;
    private int selectedIODataSize = -1;
    /**
     * Stays -1 until a row is clicked, and the save check needs it to be at least 0.
     */
    private int selectedIODataIndex = -1;
    
    private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;
    private TextView selectedDeviceText;
    private Button saveButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mainThread = MainThread.getMainThread();
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        clientID = deviceIDManager.getUUID(this);
        
        setContentView(R.layout.modebus_io_index_selector);
        listView = (ListView) findViewById(R.id.head);
        listView.setOnItemClickListener(new ItemListClickEvent());
        selectedDeviceText = (TextView) findViewById(R.id.io_index_label);
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(new ItemClickEvent());
    }
    
    public void displayToast(String info){
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }
    
    public void error(String info){
        String error = getResources().getString(R.string.error1);
        displayToast(error + info);
    }
    
    @Override
    public void onResume(){
        super.onResume();
        
        Bundle bundle = this.getIntent().getExtras();
        name = bundle.getString("name");
        type = bundle.getString("type");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        
        selectedDeviceID = bundle.getString("selectedDeviceID");
        selectedDeviceName = bundle.getString("selectedDeviceName");
        selectedDeviceType = bundle.getString("selectedDeviceType");
        selectedDeviceServer = bundle.getString("selectedDeviceServer");
        selectedDevicePort = bundle.getInt("selectedDevicePort");
        selectedIOName = bundle.getString("selectedIOName");
        selectedIOID = bundle.getString("selectedIOID");
        // getInt gives 0 if the extra is absent, which yields an empty list.
        selectedIODataSize = bundle.getInt("selectedIODataSize");
        
        setTitle(selectedDeviceName + " " + selectedIOName);
        
        ArrayList<HashMap<String, Object>> arrayList = getData(selectedIODataSize);
        DeviceListAdapter adapter = new DeviceListAdapter(this,arrayList);
        listView.setAdapter(adapter);
    }
    
    private ArrayList<HashMap<String, Object>> getData(int dataSize){
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        // A size of 0 or less makes no rows; otherwise row i is titled with i, so the list
        // position equals the data index.
        for(int i = 0; i < dataSize; i++){
            HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
            tempHashMap.put("image",R.drawable.server_32);
            tempHashMap.put("title", "" + i);
            arrayList.add(tempHashMap);
        }
        return arrayList;
    }
    
    class ItemListClickEvent implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            
            // The position is used directly as the data index because rows are 0 to n-1 in order.
            selectedIODataIndex = arg2;
            String name = selectedDeviceName + " " + selectedIOName;
            // Appends the IO id and the index to the device id. Example: device "7", IO "1.2.5"
            // and index 3 give "7.1.2.5.3".
            String fullDeviceID = selectedDeviceID + "." + selectedIOID + "." + selectedIODataIndex;
            selectedDeviceText.setText(name + "\n" + fullDeviceID);
        }
    }
    
    class ItemClickEvent implements View.OnClickListener{
        @Override
        public void onClick(View arg0) {
            try{
                // Saves only if every forwarded field is present, the device type is modbus_rtu
                // ignoring case, the port and data size are positive, and an index has been
                // chosen.
                if(selectedDeviceID != null && selectedDeviceID.length() > 0 &&
                        selectedDeviceName != null && selectedDeviceName.length() > 0 &&
                        selectedDeviceType != null && selectedDeviceType.length() > 0 &&
                        selectedDeviceType.equalsIgnoreCase("modbus_rtu") &&
                        selectedDeviceServer != null && selectedDeviceServer.length() > 0 &&
                        selectedDevicePort > 0 &&
                        selectedIOName != null && selectedIOName.length() > 0 &&
                        selectedIOID != null && selectedIOID.length() > 0 &&
                        selectedIODataSize > 0 && selectedIODataIndex >=0 ){
                
                    String name = selectedDeviceName + " " + selectedIOName + " " + selectedIODataIndex;
                    String fullDeviceID = selectedDeviceID + "." + selectedIOID + "." + selectedIODataIndex;
                    JSONObject inputDevice = new JSONObject();
                    inputDevice.put("id", fullDeviceID);
                    inputDevice.put("name", name);
                    // This type is one of those InputDeviceList accepts, so the saved device shows
                    // up in that list.
                    inputDevice.put("type", "modbus_rtu_io");
                    // Built the same way as in InputDeviceList, so the device goes into the array
                    // that list reads.
                    String number = type + "|" + server + "|" + port;
                    // Nothing closes the screen or confirms the save, so pressing save twice
                    // pushes the same device twice.
                    mainThread.pushInputDevice(number, inputDevice);  
                }
                
            }catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}

/*
 * Shows the input devices that MainThread keeps for one server, found under the key
 * type|server|port built from the intent extras on each resume. getData puts two fixed create rows
 * first, then adds one row for each array entry whose type is in an accepted set, and records that
 * entry's array index in deviceIndexes. Tapping row 0 or 1 opens the matching create screen with
 * the same extras. A long press records the row position; choosing delete then rebuilds the array
 * without that entry, stores it back and reruns onResume to redraw the list. Rows are found only
 * by position, so getData, the delete path and the click handler all rely on the same row order.
 */
package com.dranoro.arctictern.vdevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputDeviceList extends Activity {
    private final static int CONTEXT_MENU_DELETE = 0;
    private final static int CONTEXT_MENU_CANCEL = 1;
    private ListView listView;
    private MainThread mainThread = null;
    /**
     * List position of the last long-pressed row, set by the long-click listener before the
     * context menu opens and read in onContextItemSelected.
     */
    private int itemLongClickSelected = 0;
    /**
     * This must equal the number of fixed rows added at the top of getData. Deletion subtracts it
     * from the list position to get the device row, which deviceIndexes maps to the array index.
     */
    int dummyItemNumber = 2;
    /**
     * Holds, for each device row in list order, the index of its entry in the MainThread array;
     * skipped types leave gaps. Example: entries typed [gsmdi, other, gsmswitch] give
     * deviceIndexes [0, 2], so the second device row maps to array index 2, not 1.
     */
    private ArrayList<Integer> deviceIndexes = new ArrayList<Integer>();
    
    /**
     * Filled from the extras on every resume; type, server and port together form the key used to
     * read and write this server's device array.
     */
    private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainThread = MainThread.getMainThread();
        setTitle(R.string.item_vdevice_input_device);
        setContentView(R.layout.activity_main);
        listView = (ListView) findViewById(R.id.head);
        listView.setOnItemClickListener(new ItemListClickEvent());
        /* 长按列表事件 */
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
                itemLongClickSelected = arg2;
                // Returning false leaves the long click unconsumed, so the context menu listener
                // below still builds the menu.
                return false;
            }
        });
        
        /* 长按菜单响应函数 */
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(R.string.item_vdevice_input_device_context_menu_name);
                menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
                menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
            }
        });
        
    }
    
    /**
     * Builds the adapter rows and refills deviceIndexes in step with them; device rows start at
     * position dummyItemNumber.
     */
    private ArrayList<HashMap<String, Object>> getData() {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
        // Cleared first because getData runs again after each delete and resume; stale indexes
        // would map rows to the wrong entries.
        deviceIndexes.clear();
        
        /* 创建输入设备 */
        {
            String title = getResources().getString(R.string.item_vdevice_input_device_create);
            HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
            tempHashMap.put("image",R.drawable.plus_50);
            tempHashMap.put("title", title);
            arrayList.add(tempHashMap);
        }
        
        /* 创建modbus输入设备 */
        {
            String title = getResources().getString(R.string.item_vdevice_modbus_input_device_create);
            HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
            tempHashMap.put("image",R.drawable.plus_50);
            tempHashMap.put("title", title);
            arrayList.add(tempHashMap);
        }
        
        String number = type + "|" + server + "|" + port;
        JSONArray InputDeviceArray = mainThread.getInputDeviceArray(number);
        // A null or empty array leaves only the two create rows.
        if(InputDeviceArray != null && InputDeviceArray.length() > 0){
            for(int i = 0; i < InputDeviceArray.length(); i++){
                try {
                    JSONObject inputDevice = InputDeviceArray.getJSONObject(i);
                    
                    /* 各个输入设备 */
                    String inputDeviceType = inputDevice.getString("type");
                    // Entries of any other type get no row and no index, and that is why
                    // deviceIndexes is needed to map rows back.
                    if(inputDeviceType.equals("gsmswitch") || inputDeviceType.equals("gsmdi") ||
                            inputDeviceType.equals("gsmai-4ma-20ma-12bit") ||
                            inputDeviceType.equals("gsmai-0ma-20ma-12bit") ||
                            inputDeviceType.equals("gsmai-0v-5v-12bit") ||
                            inputDeviceType.equals("gsmai-0v-10v-12bit") ||
                                inputDeviceType.equals("modbus_rtu_io") ||
                                inputDeviceType.equals("gsm-v-ai") ||
                                inputDeviceType.equals("gsm-v-ai_integral") ||
                                inputDeviceType.equals("gsm-v-int")){
                        
                        String inputDeviceName = inputDevice.getString("name");
                        String inputDeviceID = inputDevice.getString("id");
                        
                        /* title格式为 d<i>:name id */
                        String title = "d" + i + ":" + inputDeviceName + " " + inputDeviceID;
                        HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
                        tempHashMap.put("image",R.drawable.filter_50);
                        tempHashMap.put("title", title);
                        arrayList.add(tempHashMap);
                        // Added right after the row, so device row k and deviceIndexes.get(k)
                        // always refer to the same entry.
                        deviceIndexes.add(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
        }
        
        return arrayList;
    }
    
    /* 添加数据 */
    @Override
    public void onResume(){
        super.onResume();
        
        // The activity must be started with these extras; the bundle is read without a check and
        // is read again on each resume.
        Bundle bundle = this.getIntent().getExtras();
        name = bundle.getString("name");
        type = bundle.getString("type");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        
        // A new adapter on every resume lets devices added on the create screens appear when the
        // user comes back.
        ArrayList<HashMap<String, Object>> arrayList = getData();
        DeviceListAdapter adapter = new DeviceListAdapter(this,arrayList);
        listView.setAdapter(adapter);
    }
    
    private void displayToast(String info){
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }
    
    /* 重写长按菜单响应函数 */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        String number = type + "|" + server + "|" + port;
        
        /* 长按select input device */
        if(itemId == CONTEXT_MENU_DELETE && itemLongClickSelected >= dummyItemNumber) {
            JSONArray InputDeviceArray = mainThread.getInputDeviceArray(number);
            // Turns the list position into an array index. Example: a long press at position 3
            // gives device row 1, which becomes deviceIndexes.get(1); a row past the end gives -1.
            int selectedIndex = (itemLongClickSelected - dummyItemNumber) < deviceIndexes.size() ? deviceIndexes.get(itemLongClickSelected - dummyItemNumber) : -1;
            // The array is fetched again, so the index is checked against its current length
            // before anything is removed.
            if(InputDeviceArray != null && InputDeviceArray.length() > 0 && selectedIndex >= 0 && selectedIndex < InputDeviceArray.length()){
                try {
                    // Copies every entry except the selected one and shifts the later ones down by
                    // one. Example: index 1 is selected; entry 0 stays at 0, and entries
                    // 2..n-1 move to 1..n-2.
                    JSONArray newInputDeviceArray = new JSONArray();
                    for(int i = 0; i < selectedIndex; i++){
                        newInputDeviceArray.put(i, InputDeviceArray.getJSONObject(i));
                    }
                    for(int i = (selectedIndex + 1); i < (InputDeviceArray.length()); i++){
                        newInputDeviceArray.put((i - 1), InputDeviceArray.getJSONObject(i));
                    }
                    // Stores the shortened array under the same key, replacing the old one.
                    mainThread.setInputDeviceArray(number, newInputDeviceArray);
                    // Calls onResume directly to rebuild rows and deviceIndexes from the stored
                    // array.
                    onResume();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
           
        }
        
        return super.onContextItemSelected(item);
        
    }

    @Override  
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }
    
    class ItemListClickEvent implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          Bundle bundle = new Bundle();
          bundle.putString("name", name);
          bundle.putString("type", type);
          bundle.putString("server", server);
          bundle.putInt("port", port);
            /* 根据不同的菜单跳转到不同的activity */
            if(arg2 == 0) {               //如果点下的是第一个菜单
                Intent intent = new Intent();
                intent.setClass(InputDeviceList.this, CreateInputDevice.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if(arg2 == 1) {
              Intent intent = new Intent();
              intent.setClass(InputDeviceList.this, CreateModbusInputDevice.class);
              intent.putExtras(bundle);
              startActivity(intent);
            }
        
        }
    }
}

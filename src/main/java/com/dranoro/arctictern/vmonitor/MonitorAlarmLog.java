/*
 * Shows the alarm log entries of one device as a plain list. onResume reads the device identity
 * and date from the extras and calls reload, which asks MainThread for up to 300 entries for that
 * date. update takes an array of entries and rebuilds the list through getData, which turns each
 * complete entry into one row of name and status. Unlike the action log, rows have no click
 * handler.
 */
package com.dranoro.arctictern.vmonitor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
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

public class MonitorAlarmLog extends Activity {
    private ListView listView;
    private MainThread mainThread = null;
    private JSONArray jsonArray = null;
    private String deviceID = null;
    private String deviceName = null;
    private String server = null;
    private int port = 0;
    private String type = null;
    private String time = null;

    String clientID = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        clientID = deviceIDManager.getUUID(this);

        setContentView(R.layout.activity_main);
        listView = (ListView) this.findViewById(R.id.head);

        mainThread = MainThread.getMainThread();
        // Hands this screen to the shared MainThread.
        mainThread.setAct_alarm_log_monitor(this);
    }

    /*****************************************************************************************
     * *  		Toast显示
     * **************************************************************************************/
    public void displayToast(String str) {
        Toast toast = Toast.makeText(MonitorAlarmLog.this, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /*****************************************************************************************
     * *  		向服务器请求报警日志数据
     * **************************************************************************************/
    public void reload() {
        // Any missing identity value skips the request; a port of 0 means the extras carried none.
        if (clientID == null ||
                deviceID == null ||
                server == null ||
                port == 0 ||
                time == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("date", time);
            // Same request shape as the action log: the date from the extras and a count of 300.
            jsonObject.put("number", 300);
            mainThread.alarmLogDeviceData(clientID,
                    deviceID,
                    jsonObject.toString(),
                    server,
                    port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so the alarm list is requested again each time the screen is
        // shown.
        Bundle bundle = getIntent().getExtras();
        deviceID = bundle.getString("id");
        deviceName = bundle.getString("name");
        server = bundle.getString("server");
        port = bundle.getInt("port");
        type = bundle.getString("type");
        time = bundle.getString("time");

        this.setTitle(deviceName);

        reload();
    }

    /*****************************************************************************************
     * *  		组织JSONArray数据
     * **************************************************************************************/
    private ArrayList<HashMap<String, Object>> getData(JSONArray jsonArray) {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

        for (int i = 0; i < jsonArray.length(); i++) {
            String title = null;

            try {
                // Both name and status are required, and a missing one throws and skips the entry.
                String name = jsonArray.getJSONObject(i).getString("name");
                String status = jsonArray.getJSONObject(i).getString("status");
                // entries without these fields are skipped
                jsonArray.getJSONObject(i).getString("ctime");
                jsonArray.getJSONObject(i).getString("level");

                // Row title is name, two spaces, then status: name "pump" and status "high" give
                // "pump  high".
                title = name + "  ";
                title += status;

                HashMap<String, Object> map = new HashMap<String, Object>();
                // Every row uses the same error icon, whatever the entry's level.
                map.put("image", R.drawable.error_50);
                map.put("title", title);

                items.add(map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return items;
    }
    /*****************************************************************************************
     * *  		listview 刷新,显示 listview item
     * **************************************************************************************/
    public void update(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        // A fresh adapter is built on each call, so the list always shows only the latest array.
        ArrayList<HashMap<String, Object>> items = getData(jsonArray);
        DeviceListAdapter adapter = new DeviceListAdapter(this, items);
        listView.setAdapter(adapter);
    }
    /*****************************************************************************************
     * *  		展示错误信息
     * **************************************************************************************/
    public void error(String str) {
        // Prepends the error1 resource text to the given message and shows it as a short toast.
        str = this.getResources().getString(R.string.error1) + str;
        this.displayToast(str);
        return;
    }
}

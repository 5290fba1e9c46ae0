/*
 * Shows the action log entries of one device as a list and opens a detail screen for a tapped
 * entry. onResume reads the device identity and date from the extras and calls reload, which asks
 * MainThread for up to 300 entries. update takes an array of entries and rebuilds the list through
 * getData. Entries that fail to parse get no row, so rowIndex maps each shown row back to its
 * position in the stored array, and the click handler uses it to pick the entry it forwards.
 */
package com.dranoro.arctictern.vmonitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class MonitorActionLog extends Activity {
    private ListView listView;

    private MainThread mainThread = null;
    private JSONArray jsonArray = null;
    /**
     * Row position to array index, rebuilt by getData on every update; it only stays valid
     * together with the jsonArray stored in the same update call.
     */
    private ArrayList<Integer> rowIndex = new ArrayList<Integer>();

    private String deviceID = null;
    private String deviceName = null;
    private String server = null;
    private int port = 0;
    private String type = null;
    /**
     * Date string from the extras, sent as "date" in the log request.
     */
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
        mainThread.setAct_action_log_monitor(this);

        listView.setOnItemClickListener(new ItemListClickEvent());
    }

    /*****************************************************************************************
     * *  		Toast显示
     * **************************************************************************************/
    public void displayToast(String str) {
        Toast toast = Toast.makeText(MonitorActionLog.this, str, Toast.LENGTH_SHORT);
        toast.show();
    }

    /*****************************************************************************************
     * *  		向服务器请求动作日志数据
     * **************************************************************************************/
    public void reload() {
        // Any missing identity value skips the request. port is 0 when the extras carried no
        // "port", since Bundle.getInt returns 0 for an absent key.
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
            // Request body is {"date": time, "number": 300}, asking for entries for the given date
            // with a count of 300.
            jsonObject.put("number", 300);
            mainThread.actionLogDeviceData(clientID,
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

        Bundle bundle = getIntent().getExtras();
        // Extras are re-read on every resume, so the log is requested again each time the screen
        // is shown.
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
        // Cleared first so row positions from an earlier array are never mixed with the new one.
        rowIndex.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            String title = null;

            try {
                String state = jsonArray.getJSONObject(i).getString("state");
                int step = jsonArray.getJSONObject(i).getInt("step");
                // Total steps is the length of the entry's "action" array; a missing "state",
                // "step", "action", "time1" or "endtime" throws, and the entry is skipped.
                int total_step = jsonArray.getJSONObject(i).getJSONArray("action").length();
                String time1 = jsonArray.getJSONObject(i).getString("time1");
                String time2 = jsonArray.getJSONObject(i).getString("endtime");

                // Each label resource is followed by its value, with two spaces between fields and
                // the current step last.
                title = this.getResources().getString(R.string.rule_detail_ctime) + time1 + "  ";
                title += this.getResources().getString(R.string.rule_detail_endtime) + time2 + "  ";
                title += this.getResources().getString(R.string.rule_detail_state) + state + "  ";
                title += this.getResources().getString(R.string.item_total_step) + total_step + "  ";
                title += this.getResources().getString(R.string.rule_detail_step) + step;

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("image", R.drawable.construction_worker_50);
                map.put("title", title);

                items.add(map);
                // Records which array entry this row came from. If entry 1 of three fails to
                // parse, rows 0 and 1 map to indices 0 and 2.
                rowIndex.add(i);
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
        // Kept for the click handler, which looks up the tapped entry in this array by the index
        // recorded for its row.
        this.jsonArray = jsonArray;

        ArrayList<HashMap<String, Object>> items = getData(jsonArray);
        DeviceListAdapter adapter = new DeviceListAdapter(this, items);
        listView.setAdapter(adapter);
    }
    /*****************************************************************************************
     * *  		展示错误信息
     * **************************************************************************************/
    public void error(String str) {
        str = this.getResources().getString(R.string.error1) + str;
        this.displayToast(str);
        return;
    }
    class ItemListClickEvent implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            if (position < 0) {
                return;
            }

            // Taps before any array has been stored, or at positions past the last row, are ignored.
            if (jsonArray == null || rowIndex.size() <= position) {
                return;
            }

            try {
                // Translates the tapped row to its array entry via rowIndex, so skipped entries
                // never shift which entry opens.
                JSONObject jsonObject = jsonArray.getJSONObject(rowIndex.get(position));

                Bundle bundle = new Bundle();
                bundle.putString("id", deviceID);
                bundle.putString("name", deviceName);
                bundle.putString("server", server);
                bundle.putInt("port", port);
                bundle.putString("type", type);
                // The whole entry is passed as a JSON string under "item", with the same identity
                // extras this screen received.
                bundle.putString("item", jsonObject.toString());
                Intent intent = new Intent();
                intent.setClass(MonitorActionLog.this, ActionLogItem.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Lists the actions stored for one device and lets the user add or delete them. onResume reads the
 * device id, type, server and port from the launching intent, builds the key
 * "id|type|server|port", fetches that key's action array from MainThread and shows it through
 * DeviceListAdapter after two fixed add rows. Tapping row 0 opens ModbusActionSelectBus and row 1
 * opens DelayAction, both given the device data in a bundle. A long press records the row
 * position, then the context menu's Delete entry rebuilds the array without that action, stores it
 * under the same key and reruns onResume to refresh the list.
 */
package com.dranoro.arctictern.modbus_rtu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.rule.DelayAction;
import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionListModbus extends Activity {
  // right click event define
  private static final int CONTEXT_MENU_DELETE = 0;
  private static final int CONTEXT_MENU_CANCEL = 1;

  /**
   * Shared action store; the action array for each device key is read and written through it.
   */
  private MainThread mainThread = null;
  private ListView listView;
  /**
   * Position of the last long-pressed row; the long-click listener sets it before the context menu
   * opens, and onContextItemSelected reads it.
   */
  private int itemLongClickSelected = 0;
  /**
   * Maps shown action rows to indices in the stored array; only "io" and "delay" entries get a
   * row, so for actions [io, other, delay] it holds [0, 2] and list position 3 maps to array index
   * 2.
   */
  private final ArrayList<Integer> actionIndexes = new ArrayList<Integer>();
  /**
   * List position p shows the action that actionIndexes holds at p - 2; positions 0 and 1 are
   * the add rows.
   */
  final int dummyItemNumber = 2; //fixed items listed before the actions
  private String deviceID = null;
  private String name = null;
  private String type = null;
  private String server = null;
  private int port = 0;

  /* (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The device fields stay null until onResume fills them, so nothing here builds the key.
    mainThread = MainThread.getMainThread();

    this.setTitle(R.string.item_rule_action);
    this.setContentView(R.layout.activity_main);

    listView = (ListView) this.findViewById(R.id.head);
    listView.setOnItemClickListener(new ItemListClickEvent());

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      //long press event
      @Override
      public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
        itemLongClickSelected = position;
        // Returning false leaves the long press unconsumed, so the context menu still opens.
        return false;
      }
    });

    //right click event
    listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
      @Override
      public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.item_action_context_menu_name);
        menu.add(Menu.NONE, CONTEXT_MENU_DELETE, Menu.NONE, R.string.menu_delete);
        menu.add(Menu.NONE, CONTEXT_MENU_CANCEL, Menu.NONE, R.string.menu_cancel);
      }
    });
  }

  /**
   * Returns row maps with "image" and "title" keys, first the two add rows, then one row per io or
   * delay action. It also refills actionIndexes, which the delete handler depends on.
   */
  private ArrayList<HashMap<String, Object>> getData() {
    ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    String title = null;

    //title
    title = this.getResources().getString(R.string.item_action_modbus);
    HashMap<String, Object> map_1 = new HashMap<String, Object>();
    map_1.put("image", R.drawable.plus_50);
    map_1.put("title", title);
    items.add(map_1);

    //delay
    title = this.getResources().getString(R.string.item_action_delay);
    HashMap<String, Object> map_2 = new HashMap<String, Object>();
    map_2.put("image", R.drawable.plus_50);
    map_2.put("title", title);
    items.add(map_2);

    // This key must match the one built in onContextItemSelected, or a delete would target another
    // device's list.
    String key = this.deviceID + "|" + this.type + "|" + this.server + "|" + this.port;
    JSONArray actions = mainThread.getActionArray(key);
    this.actionIndexes.clear();
    // A null or empty array leaves only the two add rows.
    if (null != actions && actions.length() > 0) {
      for (int index = 0; index < actions.length(); index++) {
        try {
          JSONObject action = actions.getJSONObject(index);
          // This local shadows the type field, which keeps the device type used in the key.
          String type = action.getString("type");
          if (type.equals("io")) {
            // Numbers rows by array index plus one; for example, entry 0 with id "3" and value 1
            // gives "1 <modbus label>: (3)=1", and skipped entries leave gaps in the numbering.
            title = (index + 1) + " " + this.getResources().getString(R.string.item_action_modbus) + ": (" + action.getString("id") + ")=" + action.getInt("value");
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", R.drawable.construction_worker_50);
            map.put("title", title);
            items.add(map);
            this.actionIndexes.add(index);
          } else if (type.equals("delay")) {
            title = (index + 1) + " " + this.getResources().getString(R.string.item_delay_action) + ": " + action.getInt("second") + this.getResources().getString(R.string.item_delay_action_second);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("image", R.drawable.construction_worker_50);
            map.put("title", title);
            items.add(map);
            this.actionIndexes.add(index);
          }
        } catch (JSONException e) {
          // A malformed entry is left out, and the loop goes on to the next one.
          e.printStackTrace();
        }
      }
    }

    return items;
  }

  /*
   * (non-Javadoc)
   * Whenever page is changed, this function will be auto called.
   * @see android.app.Activity#onResume()
   */
  @Override
  public void onResume() {
    super.onResume();

    // The launching intent must carry extras, and every resume rereads them before rebuilding the
    // list.
    Bundle bundle = getIntent().getExtras();
    this.deviceID = bundle.getString("id");
    this.name = bundle.getString("name");
    this.type = bundle.getString("type");
    this.server = bundle.getString("server");
    this.port = bundle.getInt("port");

    ArrayList<HashMap<String, Object>> items = this.getData();

    // A new adapter on every resume makes actions added by the started activities appear on
    // return.
    DeviceListAdapter adapter = new DeviceListAdapter(this, items);
    listView.setAdapter(adapter);
  }

  /*
   * (non-Javadoc)
   * Right click menu clicked event
   * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int id = item.getItemId();
    String key = this.deviceID + "|" + this.type + "|" + this.server + "|" + this.port;
    if (CONTEXT_MENU_DELETE == id) {
      // Rejects the two add rows and any position beyond the action rows built by the last
      // getData.
      if (this.itemLongClickSelected >= this.dummyItemNumber && this.itemLongClickSelected - this.dummyItemNumber < this.actionIndexes.size()) {
        JSONArray actions = mainThread.getActionArray(key);
        // Converts the list position to the index in the stored array through actionIndexes.
        int selected = this.actionIndexes.get(this.itemLongClickSelected - this.dummyItemNumber);

        // Checks the index again against the current array, which may have changed since the list
        // was built.
        if (null != actions && actions.length() > 0 && selected < actions.length()) {
          JSONArray actionTemp = null;
          try {
            actionTemp = new JSONArray();

            // Copies every action except the selected one. For example, with 4 actions and action 1
            // selected, action 1 is dropped and old indices 0, 2 and 3 end up at 0, 1 and 2.
            for (int index = 0; index < selected; index++) {
              actionTemp.put(index, actions.getJSONObject(index));
            }

            for (int index = selected + 1; index < actions.length(); index++) {
              // Each later action shifts down one slot to close the gap left by the removed one.
              actionTemp.put(index - 1, actions.getJSONObject(index)); }

            // The rebuilt array replaces the old one under the same key.
            mainThread.setActionArray(key, actionTemp);

            // Rerunning onResume rebuilds both the rows and actionIndexes, so the next delete maps
            // positions against the new array.
            this.onResume();
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }

    // Cancel and any other menu id fall through here without changing anything.
    return super.onContextItemSelected(item);
  }

  /* (non-Javadoc)
   * @see android.app.Activity#onContextMenuClosed(android.view.Menu)
   */
  @Override
  public void onContextMenuClosed(Menu menu) {
    super.onContextMenuClosed(menu);
  }


  /**
   * Handles taps on rows 0 and 1 only; tapping an existing action row does nothing.
   */
  class ItemListClickEvent implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
      Bundle bundle = new Bundle();
      bundle.putString("id", deviceID);
      bundle.putString("name", name);
      // "type" carries "deviceID|type", while row 0 also passes the plain type as
      // "selectedDeviceType".
      bundle.putString("type", deviceID + "|" + type);
      bundle.putString("server", server);
      bundle.putInt("port", port);

      if (position == 0) { //modbus action
        bundle.putString("selectedDeviceID", deviceID);
        bundle.putString("selectedDeviceName", name);
        bundle.putString("selectedDeviceType", type);
        bundle.putString("selectedDeviceServer", server);
        bundle.putInt("selectedDevicePort", port);
        Intent intent = new Intent();
        intent.setClass(ActionListModbus.this, ModbusActionSelectBus.class);
        intent.putExtras(bundle);
        startActivity(intent);
      } else if (position == 1) { //delay action
        Intent intent = new Intent();
        intent.setClass(ActionListModbus.this, DelayAction.class);
        intent.putExtras(bundle);
        startActivity(intent);
      }
    }
  }
}

/*
 * Lists a device's delay tasks and lets the user add or delete them. onResume reads the connection
 * extras and asks MainThread for the device's delays; update then receives the JSON object and
 * sets a new DelayViewAdapter on the list. A long press records the row position, and the context
 * menu's delete item sends deleteDeviceDelay with that position. The add text opens UpdateDelay
 * with flag "add", and the list is requested again on the next resume.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Delay extends Activity{
    private ListView listView;
    private TextView textView;
    private ArrayList<HashMap<String, Object>> data;
    private MainThread mainThread=null;
    private JSONObject jsonObj=null;
    private String deviceID=null;
    private String deviceName=null; 
    private String server=null;
    private int port=0;
    /**
     * Row index of the last long-pressed item, read by the delete menu action; 0 until a row is
     * long-pressed.
     */
    private int itemLongClickSelected=0;
    private static final int CONTEXT_MENU_DELETE=0;
    private static final int CONTEXT_MENU_CANCEL=1;
    String clientID=null;
    @Override  
    public void onCreate(Bundle savedInstanceState){ 
        super.onCreate(savedInstanceState);  
        UUIDManager manager=UUIDManager.getDeviceIDManager();
        clientID=manager.getUUID(this);
        setTitle(R.string.title_delay);
        mainThread=MainThread.getMainThread();
        // Registered once in onCreate, before any delay list has been requested.
        mainThread.setAct_device_delay(this);
        setContentView(R.layout.delay);

        listView=(ListView)findViewById(R.id.delayitem);
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
                itemLongClickSelected=position;
                // Returning false leaves the long press unconsumed, so the list goes on to open
                // the context menu built below with this position already recorded.
                return false;
            }  
        });  
        listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(R.string.delay_menu_title);
                // Item ids are the constants tested in onContextItemSelected; cancel has no branch
                // there, so choosing it only closes the menu.
                menu.add(0, CONTEXT_MENU_DELETE, 0,R.string.menu_delete);
                menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);

            }
        });
        textView=(TextView)findViewById(R.id.adddelay);
        textView.setOnClickListener(new TextOnClickListener());
    }
    class TextOnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // "add" tells UpdateDelay to create a new delay rather than change one, for the device
            // given by the other extras.
            bundle.putString("flag", "add");    
            bundle.putString("id",deviceID);
            bundle.putString("name",deviceName);
            bundle.putString("server", server);
            bundle.putInt("port", port);
            Intent intent = new Intent(Delay.this,UpdateDelay.class);
            intent.putExtras(bundle);//将参数装载    
            startActivity(intent);
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemID=item.getItemId();
        switch(itemID){
        case CONTEXT_MENU_DELETE:
            // The index sent is the adapter position, which is the row's index in the "delay"
            // array the adapter was built from.
            removeItem(itemLongClickSelected);
            break;
        }
        return super.onContextItemSelected(item);
    }
    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
    }
    private void displayToast(String str) {
        Toast.makeText(Delay.this, str, Toast.LENGTH_SHORT).show();
    }
    public void onResume(){
        super.onResume();
        // Connection details come from the launching intent on every resume, and the list is
        // requested again so that changes made in UpdateDelay show on return.
        Bundle bundle= this.getIntent().getExtras();
        this.deviceID=bundle.getString("id");
        this.deviceName=bundle.getString("name");
        this.server=bundle.getString("server");
        this.port=bundle.getInt("port");
        mainThread.deviceDelay(clientID,this.deviceID, this.server, this.port);

    }
    /**
     * Repeats the list request with the fields stored by onResume, so it relies on onResume having
     * run first.
     */
    public void reload(){

        mainThread.deviceDelay(clientID,this.deviceID, this.server, this.port);

    }
    public void removeItem(int position){
        mainThread.deleteDeviceDelay(clientID,this.deviceID,position, this.server, this.port);
    }
    public void update(JSONObject obj) {
        jsonObj=obj;
        // A fresh adapter replaces the old one on each reply; a null object gives an empty list
        // because getCount then returns 0.
        DelayViewAdapter adapter= new DelayViewAdapter(Delay.this,jsonObj,mainThread,clientID,deviceID,deviceName, server,port);     
        listView.setAdapter(adapter);
    }

    public void error(String prompt) {
        Resources resource=getResources();
        String data=resource.getString(R.string.error1);
        displayToast(data+prompt);
    }

}

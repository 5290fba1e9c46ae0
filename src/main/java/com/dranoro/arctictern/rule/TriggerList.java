/*
 * Lists a rule's triggers as a fixed set of "add" rows followed by one row per trigger stored in
 * MainThread under the "type|server|port" key. onResume reads the rule identity from the intent
 * extras, sets how many fixed rows there are, and rebuilds the adapter from getData. Tapping a
 * fixed row starts the matching trigger editor with the same extras. Long-pressing any row records
 * its position, and the context menu's delete removes the matching stored trigger and re-runs
 * onResume to redraw.
 */
package com.dranoro.arctictern.rule;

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

public class TriggerList extends Activity{
	
	private ListView listView;
	private MainThread mainThread=null;
	/**
	 * Position of the most recently long-pressed row; it is set before the context menu appears
	 * and read when a menu item is chosen.
	 */
	private int itemLongClickSelected=0;
	// number of fixed "add trigger" entries shown before the existing triggers
	int dummyItemNumber=5;
	
	private String name=null;
	private String type=null;
	private String server=null;
	private int port=0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        mainThread=MainThread.getMainThread();
        this.setTitle(R.string.item_rule_trigger); 
        this.setContentView(R.layout.activity_main);
        listView=(ListView)findViewById(R.id.head);
        listView.setOnItemClickListener(new ItemListClickEvent());
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so the list still opens the
				// context menu registered below.
				itemLongClickSelected=position;
				return false;
			} 
        });
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.item_trigger_context_menu_name);
				menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
			} 
        });
    }
    
    class ItemListClickEvent implements AdapterView.OnItemClickListener{
		 /**
		  * Positions map one-to-one onto the fixed rows built by getData, and each target activity
		  * gets the rule's name, type, server and port. Rows at or past the fixed count are
		  * existing triggers; they fall through every branch and do nothing on a tap.
		  */
		 public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {			 
			 Bundle bundle=new Bundle();
			 bundle.putString("name",name);
			 bundle.putString("type",type);
			 bundle.putString("server",server);
			 bundle.putInt("port",port);
			 // The first row opens a different input editor depending on the rule type: DIOTrigger
			 // for rule_general, DIODelayTrigger for rule_nuantong.
			 if(position==0){	
				 Intent intent=new Intent();
				 if(type.equalsIgnoreCase("rule_general")){
					 intent.setClass(TriggerList.this,DIOTrigger.class);
				 }else if(type.equalsIgnoreCase("rule_nuantong")){
					 intent.setClass(TriggerList.this,DIODelayTrigger.class);
				 }
				 intent.putExtras(bundle);
				 startActivity(intent);	 
			}else if(position==1){
				Intent intent=new Intent();
				intent.setClass(TriggerList.this,LoopTrigger.class);
				intent.putExtras(bundle);
				startActivity(intent);
			 }else if(position==2){
				 Intent intent=new Intent();
				 intent.setClass(TriggerList.this,DelayTrigger.class);
				 intent.putExtras(bundle);
				 startActivity(intent);
			 }else if(position==3){
				 Intent intent=new Intent();
				 intent.setClass(TriggerList.this,AITrigger.class);
				 intent.putExtras(bundle);
				 startActivity(intent);
			 }else if(position==4){
				 Intent intent=new Intent();
				 intent.setClass(TriggerList.this,EventTrigger.class);
				 intent.putExtras(bundle);
				 startActivity(intent);
			 }else if(position==5 && type.equalsIgnoreCase("rule_nuantong")){
				 Intent intent=new Intent();
				 intent.setClass(TriggerList.this,ValidTimeTrigger.class);
				 intent.putExtras(bundle);
				 startActivity(intent);
			 }
		 }
    }
    
    /**
     * Builds the adapter rows as maps holding an "image" drawable id and a "title" string. The
     * order of the fixed rows here must match the position branches in ItemListClickEvent, and
     * their count must match dummyItemNumber.
     */
    private ArrayList<HashMap<String, Object>> getData() { 
    	ArrayList<HashMap<String, Object>> dataList=new ArrayList<HashMap<String, Object>>();
    	String str1=this.getResources().getString(R.string.item_trigger_device_input);
 		
 		HashMap<String, Object> map1 = new HashMap<String, Object>();
 		map1.put("image", R.drawable.plus_50);
 		map1.put("title",str1);
 		dataList.add(map1);
 		
    	String str2=this.getResources().getString(R.string.item_trigger_loop);
 		
 		HashMap<String, Object> map2 = new HashMap<String, Object>();
 		map2.put("image", R.drawable.plus_50);
 		map2.put("title",str2);
 		dataList.add(map2);
 		
    	String str3=this.getResources().getString(R.string.item_trigger_delay);
 		
 		HashMap<String, Object> map3 = new HashMap<String, Object>();
 		map3.put("image", R.drawable.plus_50);
 		map3.put("title",str3);
 		dataList.add(map3);
 		
 		String str5=this.getResources().getString(R.string.item_trigger_device_input_analog);
 		
 		HashMap<String, Object> map5 = new HashMap<String, Object>();
 		map5.put("image", R.drawable.plus_50);
 		map5.put("title",str5);
 		dataList.add(map5);
 		
 		String str6=this.getResources().getString(R.string.itme_trigger_event);
 		
 		HashMap<String, Object> map6 = new HashMap<String, Object>();
 		map6.put("image", R.drawable.plus_50);
 		map6.put("title",str6);
 		dataList.add(map6);
 		
 		// This extra row is why dummyItemNumber is 6 for rule_nuantong and 5 for rule_general.
 		if(type.equalsIgnoreCase("rule_nuantong")){
 			String str7=this.getResources().getString(R.string.itme_trigger_valid_time);
 		
 	 		HashMap<String, Object> map7 = new HashMap<String, Object>();
 	 		map7.put("image", R.drawable.plus_50);
 	 		map7.put("title",str7);
 	 		dataList.add(map7);
 		}
		
		String key=type+"|"+server+"|"+port;
		JSONArray trigger=this.mainThread.getTriggerArray(key);
		// With no stored triggers, the list holds only the fixed rows.
		if(trigger==null || trigger.length()<=0){
			return dataList;
		}
 		
 		for(int i=0;i<trigger.length();i++){
 			try {
				JSONObject value=trigger.getJSONObject(i);
				// This local shadows the type field; it holds the trigger's own kind, not the rule
				// type, and kinds matched by none of the branches below get no row.
				String type=value.getString("type");
				// All device-input variants, digital and analog, share one label built from the
				// trigger's name.
				if(type.equals("gsmswitch") || type.equals("gsmdi") || type.equals("gsmevent")
						|| type.equals("gsmai-4ma-20ma-12bit") 
						|| type.equals("gsmai-0ma-20ma-12bit")
						|| type.equals("gsmai-0v-5v-12bit") 
						|| type.equals("gsmai-0v-10v-12bit")){
					String str=this.getResources().getString(R.string.item_device_trigger)+": "+value.getString("name");
					HashMap<String, Object> map4 = new HashMap<String, Object>();
					map4.put("image", R.drawable.filter_50);
					map4.put("title",str);
			 		dataList.add(map4);
				}else if(type.equals("loop")){
					// Loop and delay labels read only the first entry of the trigger's "condition"
					// array; e.g. a delay with second 30 shows the delay label, then ": 30", then
					// the seconds unit.
					String str=this.getResources().getString(R.string.item_loop_trigger)+": "+
								this.getResources().getString(R.string.item_loop_trigger_time)+
								" "+value.getJSONArray("condition").getJSONObject(0).getString("time");
					HashMap<String, Object> map4 = new HashMap<String, Object>();
					map4.put("image", R.drawable.filter_50);
					map4.put("title",str);
			 		dataList.add(map4);
				}else if(type.equals("delay")){
					String str=this.getResources().getString(R.string.item_delay_trigger)+": "+
							value.getJSONArray("condition").getJSONObject(0).getInt("second")+
							this.getResources().getString(R.string.item_delay_action_second);
					HashMap<String, Object> map4 = new HashMap<String, Object>();
					map4.put("image", R.drawable.filter_50);
					map4.put("title",str);
			 		dataList.add(map4);
				}else if(type.equals("valid-time")){
					// A valid-time trigger is labelled with how many entries its condition array
					// holds, e.g. ": 3" for three.
					String str=this.getResources().getString(R.string.itme_trigger_valid_time)+": "+
							value.getJSONArray("condition").length();
					HashMap<String, Object> map4 = new HashMap<String, Object>();
					map4.put("image", R.drawable.filter_50);
					map4.put("title",str);
			 		dataList.add(map4);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
 		}
        return dataList;
	}
    
    public void onResume(){
		super.onResume();
		Bundle bundle=this.getIntent().getExtras();
		this.name=bundle.getString("name");
		this.type=bundle.getString("type");
		this.server=bundle.getString("server");
		this.port=bundle.getInt("port");
		
		// dummyItemNumber must be set before getData runs and must equal the number of fixed rows
		// it builds, since delete subtracts it from a list position to find the stored trigger.
		// Other types keep the current value.
		if(type.equalsIgnoreCase("rule_general")){
			dummyItemNumber=5;
		}else if(type.equalsIgnoreCase("rule_nuantong")){
			dummyItemNumber=6;
		}
		
		ArrayList<HashMap<String, Object>> dataList=this.getData();
		DeviceListAdapter mListItemHolder=new DeviceListAdapter(this, dataList);
		listView.setAdapter(mListItemHolder);
	}
    
    private void displayToast(String string){
   		Toast.makeText(TriggerList.this,string,Toast.LENGTH_SHORT).show();
   	}
    
    private static final int CONTEXT_MENU_DELETE=0;
    private static final int CONTEXT_MENU_CANCEL=1;
    public boolean onContextItemSelected(MenuItem item){
    	int id = item.getItemId();
    	String key=type+"|"+server+"|"+port;
    	
        // Only delete acts; cancel and any other item fall through to the superclass.
        if(id==CONTEXT_MENU_DELETE){
        	// Rows below dummyItemNumber are fixed "add" rows and cannot be deleted, and the
        	// bounds check below ignores positions past the end of the stored array.
        	if(itemLongClickSelected>=dummyItemNumber){
				JSONArray trigger=this.mainThread.getTriggerArray(key);		
				if(trigger!=null && trigger.length()>0
						&& (itemLongClickSelected-dummyItemNumber)<trigger.length()){	
					try {
						// copy every trigger except the selected one
						JSONArray newTrigger=new JSONArray();
						
						int i=0;
						// Example: with 6 fixed rows and position 8 selected, the removed index is
						// 2, so entries 0 and 1 are copied unchanged and entries 3 onward move
						// down by one.
						for(i=0;i<itemLongClickSelected-dummyItemNumber;i++){
							newTrigger.put(i,trigger.getJSONObject(i));
						}
						
						for(i=itemLongClickSelected-dummyItemNumber+1;i<trigger.length();i++){
							newTrigger.put(i-1,trigger.getJSONObject(i));
						}
						
						// The rebuilt array replaces the stored one, then onResume re-reads the
						// extras and rebuilds the list so that positions match the shortened
						// array.
						mainThread.setTriggerArray(key,newTrigger);
						this.onResume();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}		
        	}	
        }
    	return super.onContextItemSelected(item);
    }
    
    public void onContextMenuClosed(Menu menu){
    	super.onContextMenuClosed(menu);
    }
}

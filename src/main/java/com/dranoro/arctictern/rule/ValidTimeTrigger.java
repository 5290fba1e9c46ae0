/*
 * Shows and edits the valid-time entries MainThread keeps under a rule's "type|server|port" key.
 * onResume rebuilds the key from the intent extras and calls reload, so the list is refreshed
 * whenever the screen comes back, including after AddValidTime returns. Tapping the add text opens
 * AddValidTime with the same extras. Long-pressing a row records its position, and the context
 * menu's delete removes that entry by index through MainThread, then reloads.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.holder.ValidTimeListItemHolder;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;

public class ValidTimeTrigger extends Activity{
	
	private ListView listView;
	private TextView textView;
	private MainThread mainThread=null;
	/**
	 * Index of the row last long-pressed; delete uses it as the index into the stored valid-time
	 * array.
	 */
	private int itemLongClickSelected=0;
	
	private String name=null;
	private String type=null;
	private String server=null;
	private int port=0;
	
	String clientID=null;
	private String key=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        UUIDManager deviceIDManager=UUIDManager.getDeviceIDManager();
        clientID=deviceIDManager.getUUID(this);
        this.setTitle(R.string.title_validtimetrigger); 
        this.mainThread=MainThread.getMainThread(); 
        this.setContentView(R.layout.validtime);
        listView=(ListView)findViewById(R.id.timeritem); 
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false lets the long press go on to open the context menu.
				itemLongClickSelected=position;
				return false;
			}  
        });
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle(R.string.time_menu_title);				
				menu.add(0, CONTEXT_MENU_DELETE, 0, R.string.menu_delete);
				menu.add(0, CONTEXT_MENU_CANCEL, 0, R.string.menu_cancel);
			} 
        });
        textView=(TextView)findViewById(R.id.addTimerDes);
        textView.setOnClickListener(new TextOnClickListener());
    }
    
    
    private static final int CONTEXT_MENU_DELETE=0;
    private static final int CONTEXT_MENU_CANCEL=1;
    
    class TextOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Bundle bundle=new Bundle();
			bundle.putString("name",ValidTimeTrigger.this.name);
			bundle.putString("type",ValidTimeTrigger.this.type);
			bundle.putString("server",ValidTimeTrigger.this.server);
			bundle.putInt("port",ValidTimeTrigger.this.port);	
			Intent intent=new Intent();
			intent.setClass(ValidTimeTrigger.this,AddValidTime.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} 
    }
    
    public boolean onContextItemSelected(MenuItem item){
    	int id = item.getItemId();
        // Cancel needs no handling; only delete changes the stored data.
        if(id==CONTEXT_MENU_DELETE){
        	this.removeItem(itemLongClickSelected);     	
        }
    	return super.onContextItemSelected(item);
    }
    
    public void onContextMenuClosed(Menu menu){
    	super.onContextMenuClosed(menu);
    }
    
    public void displayToast(String string){
		Toast.makeText(ValidTimeTrigger.this,string,Toast.LENGTH_SHORT).show();
	}
    
    public void onResume(){
		super.onResume();	
		Bundle bundle=this.getIntent().getExtras();
		this.name=bundle.getString("name");
		this.type=bundle.getString("type");
		this.server=bundle.getString("server");
		this.port=bundle.getInt("port");
		// The key must be set before reload and removeItem, because both look up data by it.
		this.key=type+"|"+server+"|"+port;
		this.reload();
	}
    
    public void reload(){
    	JSONArray validTime=this.mainThread.getValidTimeArray(key);
		// A null or empty array still gets an adapter, built over an empty JSONArray, so rows from
		// a previous load are cleared rather than left on screen.
		if(validTime!=null && validTime.length()>0){
			ValidTimeListItemHolder itemHolder=new ValidTimeListItemHolder(this,validTime);
			listView.setAdapter(itemHolder);
		}else{
			ValidTimeListItemHolder itemHolder=new ValidTimeListItemHolder(this,new JSONArray());
			listView.setAdapter(itemHolder);
		}
    }
    
    public void removeItem(int index){
    	// Removal is done by MainThread by index, then reload redraws from the updated store so
    	// the list and the array stay aligned.
    	this.mainThread.removeValidTimeItem(key,index);
    	this.reload();
    }
    
    public void error(String error){
   		// The message is the error1 resource text with the given error appended directly, with no
   		// separator.
   		String str=this.getResources().getString(R.string.error1);
   		str=str+error;
   		this.displayToast(str);
   	}
}

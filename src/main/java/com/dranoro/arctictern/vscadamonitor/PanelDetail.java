/*
 * Shows one panel's fields as read-only list rows. onResume copies the type, src, name, width and
 * height extras into fields and titles the screen with the name. getData then turns each non-null
 * field into a row labelled by its string resource. onCreate only binds the list view.
 */
package com.dranoro.arctictern.vscadamonitor;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.dranoro.arctictern.DeviceListAdapter;
import com.dranoro.arctictern.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PanelDetail extends Activity {
    
    private ListView listView;
    
    private String type=null;
    private String src=null;
    private String name=null;
    private String width=null;
    private String height=null;
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{ 
        super.onCreate(savedInstanceState); 

        this.setContentView(R.layout.activity_main); 
        this.listView = (ListView)findViewById(R.id.head); 	
	}
    /**
     * Rows come in the fixed order name, type, src, width, height, each skipped when its extra is
     * absent; with only name and width given, the list has two rows. It relies on onResume having
     * filled the fields first.
     */
    private ArrayList<HashMap<String, Object>> getData() 
    { 
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); 
		
		if(this.name!=null)
		{
			// The label resource and the raw value are joined with nothing between them.
			String title = this.getResources().getString(R.string.item_name)+this.name;
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			map.put("image", R.drawable.info_50); 
			map.put("title", title); 
			list.add(map); 
		}
		
		if(this.type!=null)
		{
			String title = this.getResources().getString(R.string.item_type_scada_vmonitor_view)+this.type;
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			map.put("image", R.drawable.info_50); 
			map.put("title", title); 
			list.add(map); 
		}
		if(this.src!=null)
		{
			String title = this.getResources().getString(R.string.item_url)+this.src;
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			map.put("image", R.drawable.info_50); 
			map.put("title", title); 
			list.add(map); 
		}
		
		if(this.width!=null)
		{
			String title = this.getResources().getString(R.string.item_width)+this.width;
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			map.put("image", R.drawable.info_50); 
			map.put("title", title); 
			list.add(map); 
		}

		
		if(this.height!=null)
		{
			String title = this.getResources().getString(R.string.item_height)+this.height;
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			map.put("image", R.drawable.info_50); 
			map.put("title", title); 
			list.add(map); 
			
		}
		
		return list; 
		
		
    } 
	
    
    @Override
    public void onResume() 
    { 
        super.onResume(); 

        // Read on each resume so the fields are set before getData, which depends on them.
        Bundle bundle = getIntent().getExtras(); 
        this.type = bundle.getString("type"); 
        this.src = bundle.getString("src");
        this.name = bundle.getString("name");
        this.width = bundle.getString("width");
        this.height = bundle.getString("height");        
        
        this.setTitle(this.name);
        
        ArrayList<HashMap<String, Object>> list = getData(); 
        DeviceListAdapter adapter = new DeviceListAdapter(this, list); 
        this.listView.setAdapter(adapter); 

    } 
	
	   
}

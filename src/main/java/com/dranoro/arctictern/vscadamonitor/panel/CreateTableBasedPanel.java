/*
 * Lets the user name a table-based panel whose views are listed through TableBasedTemplateList and
 * kept in MainThread under type|server|port|TableBasedPanel. Tapping the view image opens that
 * list with the key, and onResume displays how many views are stored. Save builds a full-size
 * panel with those views as its data and pushes it under type|server|port. The connection fields
 * come from the launching intent in onResume, so both handlers use the values from the last
 * resume.
 */
package com.dranoro.arctictern.vscadamonitor.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTableBasedPanel extends Activity {
	private MainThread mainThread=null;
	String clientID = null;
	
	private String name=null;
	private String type=null;
	private String server=null;
	private int port=0;
	private EditText nameInput;
	
	private ImageView viewImage;
	private TextView viewLabel;	
	
	private Button saveButton;
	private TextView resultText;

	//***Error Handler***
    public void error(String str){
    	String err1=this.getResources().getString(R.string.error1);
    	displayToast(err1+str);	    	
    }    
    private void displayToast(String text){    	
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}	
	//***Life Cycle***
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        UUIDManager uuidman = UUIDManager.getDeviceIDManager();
        clientID = uuidman.getUUID(this);
					
		mainThread=MainThread.getMainThread();
		
        this.setTitle(R.string.item_define_view);
        setContentView(R.layout.define_panel_table_based);               
    
        nameInput = (EditText)findViewById(R.id.name);
        viewLabel = (TextView)findViewById(R.id.inputDeviceLabel);
		viewImage = (ImageView)findViewById(R.id.inputDeviceImageView);		
		viewImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Bundle bundle=new Bundle();
				
				bundle.putString("name",name);
				bundle.putString("type",type);
				bundle.putString("server",server);
				bundle.putInt("port", port);				
				// With type "t", server "s" and port 80, the key is "t|s|80|TableBasedPanel". The
				// same string is rebuilt in onResume and in the save handler, so all three places
				// must stay in step.
				String key=type+"|"+server+"|"+port+"|"+"TableBasedPanel";
				bundle.putString("key",  key);			
		   		
				Intent intent=new Intent();
		        intent.setClass(CreateTableBasedPanel.this, TableBasedTemplateList.class);	
		        intent.putExtras(bundle);
		        
		        startActivity(intent); 			
			}
		});
        
        saveButton = (Button)findViewById(R.id.saveButton);   
        resultText = (TextView)findViewById(R.id.resultLabel);
        
        saveButton.setOnClickListener(new ItemClickEvent());	
    }   
	@Override
	public void onResume(){
		super.onResume();
		Bundle bundle = this.getIntent().getExtras();
		
		name=bundle.getString("name");
		type=bundle.getString("type");
		server=bundle.getString("server");
		port=bundle.getInt("port");
		//------Update Label------
		String key=type+"|"+server+"|"+port+"|"+"TableBasedPanel";
		// The count is re-read on each resume, so it reflects views added in
		// TableBasedTemplateList.
		JSONArray array=mainThread.getActionArray(key);
		// A missing array and an empty array both show a count of 0.
		if(array!=null&&array.length()>0){			
			String lbl=getResources().getString(R.string.item_view)+": "+array.length();
			viewLabel.setText(lbl.toCharArray(),0,lbl.length());
		}else{			
			String lbl=getResources().getString(R.string.item_view)+": 0";
			viewLabel.setText(lbl.toCharArray(),0,lbl.length());
		}
	}
	//***Button Click Event***
	class ItemClickEvent implements View.OnClickListener{
		public void onClick(View v) { 
			String nameStr=nameInput.getText().toString().trim();	
			String key=type+"|"+server+"|"+port+"|"+"TableBasedPanel";
			JSONArray array=mainThread.getActionArray(key);
			// Saving needs a non-empty name and at least one stored view. Otherwise the click is
			// ignored with no feedback.
			if(nameStr!=null&&nameStr.length()>0&&
					array!=null&&array.length()>0){
				JSONObject item;
				try {
					item=new JSONObject();
					item.put("type","panel-table-based");
					item.put("src","http://api.template-host.example/public/template/table_based_main_frame.html");	
					item.put("name",nameStr );
					item.put("width", "100%");
					// Unlike the template panels, this panel's height is "100%" rather than a
					// pixel value.
					item.put("height", "100%");					
					item.put("data", array);
					// The push key drops the "|TableBasedPanel" suffix, giving "t|s|80" in the
					// example above. The view list stays stored under the suffixed key because
					// this handler never clears it.
					key=type+"|"+server+"|"+port;
					//Send
					mainThread.pushAction(key, item);
				} catch (JSONException e) {
					// A JSON failure is only logged, and nothing is pushed.
					e.printStackTrace();
				}								
			}
		}
	}
}

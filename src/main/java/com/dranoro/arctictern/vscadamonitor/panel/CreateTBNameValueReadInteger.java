/*
 * Collects a name and a pixel height for a read-only integer name/value panel. On save, it builds
 * a JSON panel description with an empty data array and hands it to MainThread.pushAction under
 * the key taken from the launching intent. onCreate wires the views and the save listener.
 * onResume then loads the intent extras, so the save handler uses the key stored on the most
 * recent resume.
 */
package com.dranoro.arctictern.vscadamonitor.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTBNameValueReadInteger extends Activity {
	private MainThread mainThread=null;
	String clientID = null;
	
	private String name=null;
	private String type=null;
	private String server=null;
	private int port=0;	
	private String key=null;
	
	private EditText nameInput;
	private EditText heightInput;
	
	private Button saveButton;
	private TextView resultText;
		
	//***Life Cycle***
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        UUIDManager uuidman = UUIDManager.getDeviceIDManager();
        clientID=uuidman.getUUID(this);
					
		mainThread=MainThread.getMainThread();
				
		this.setTitle(R.string.item_template_name_value_r_int);
        setContentView(R.layout.define_panel_tb_read_int);               
    
        nameInput = (EditText)findViewById(R.id.name);
        heightInput = (EditText)findViewById(R.id.height);
        
        saveButton = (Button)findViewById(R.id.saveButton);   
        resultText = (TextView)findViewById(R.id.resultLabel);
        
        saveButton.setOnClickListener(new ItemClickEvent());	
    }    
	@Override
	public void onResume(){
		super.onResume();	
		  	
		// Extras are read on every resume rather than once in onCreate. The key stored here is the
		// one the save handler later pushes under.
		Bundle bundle = this.getIntent().getExtras();
		
		name=bundle.getString("name");
		type=bundle.getString("type");
		server=bundle.getString("server");
		port=bundle.getInt("port");
		key=bundle.getString("key");
		
		// This runs on each resume, after onCreate has built the views, so the height field is set
		// back to 200 whenever the activity returns to the foreground.
		heightInput.setText("200");
    }
    //***Error Handler***
    public void error(String str){
    	String err1=this.getResources().getString(R.string.error1);
    	displayToast(err1+str);	    	
    } 
	private void displayToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
    //***Button Click Event***
	class ItemClickEvent implements View.OnClickListener{
		public void onClick(View v) { 
			try {
				String nameStr=nameInput.getText().toString().trim();
				String heightStr=heightInput.getText().toString().trim();
				// Both fields must be non-empty after trimming. If either is blank, the click does
				// nothing and no message is shown.
				if(nameStr!=null&&nameStr.length()>0&&
						heightStr!=null&&heightStr.length()>0){
					// A non-numeric height such as "12a" throws NumberFormatException, which is
					// caught below, so nothing is sent. A negative value such as -5 parses but
					// fails the next check and is likewise skipped.
					int heightValue=Integer.parseInt(heightStr);
					if(heightValue>=0){			
						JSONObject item=new JSONObject();
						item.put("type","template-tb-name-value-read-int");
						item.put("src","http://api.template-host.example/public/template/name_value_read_int_1.html");
						item.put("name", nameStr);
						item.put("width", "100%");
						// The height goes out as a string with a unit: typed "200" becomes
						// "200px". The width is fixed at "100%".
						item.put("height", heightValue+"px");
						// This panel type carries no value entries, so its data is always an empty
						// array.
						item.put("data", new JSONArray());						
						//Send
						mainThread.pushAction(key, item); 						
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	} 
}

/*
 * Collects a phone number and message text for an SMS action and hands it to the shared
 * MainThread. onResume copies the rule identity (type, server, port) from the intent extras. The
 * save button's listener later joins those values into a "type|server|port" key and pushes a JSON
 * action under it, so the key reflects the extras only once onResume has run.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSMessageAction extends Activity{
	
	private MainThread mainThread=null;
	private EditText messageText;
	private EditText phoneText;
	private Button saveButton;
	private String name=null;
	private String type=null;
	private String server=null;
	private int port=0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        mainThread=MainThread.getMainThread();
        this.setTitle(R.string.item_sms_action); 
        this.setContentView(R.layout.smsmessageaction);
        phoneText=(EditText)findViewById(R.id.phoneNumber);
        messageText=(EditText)findViewById(R.id.messageContent);
        saveButton=(Button)findViewById(R.id.save);
        saveButton.setOnClickListener(new ItemClickEvent());
    }
    
    class ItemClickEvent implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String phoneNumber=phoneText.getText().toString().trim();
			String messageContent=messageText.getText().toString().trim();
			// Both fields must be non-empty after trimming; if either is blank, nothing is pushed
			// and no message is shown.
			if(phoneNumber.length()>0 && messageContent.length()>0){
				
				try {
					JSONObject value=new JSONObject();
					value.put("type","sms");
					value.put("number",phoneNumber);
					value.put("text",messageContent);
					
					// This is the same key format the trigger screens use; e.g. type
					// "rule_general", server "host" and port 5000 give "rule_general|host|5000".
					String key=type+"|"+server+"|"+port;
					mainThread.pushAction(key,value);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		} 
    }
	
	public void displayToast(String string){
   		Toast.makeText(SMSMessageAction.this,string,Toast.LENGTH_SHORT).show();
   	}
	
	public void onResume(){
		super.onResume();
		Bundle bundle=this.getIntent().getExtras();
		this.name=bundle.getString("name");
		this.type=bundle.getString("type");
		this.server=bundle.getString("server");
		this.port=bundle.getInt("port");
	}
}

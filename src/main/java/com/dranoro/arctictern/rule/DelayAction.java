/*
 * Reads a delay in seconds and pushes a {"type":"delay","second":N} action into MainThread under
 * the "type|server|port" key taken from the launching intent. onResume must run first to fill the
 * key fields, and nothing is pushed unless the input parses to a value in range.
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

public class DelayAction extends Activity
{
	private EditText delayTimeText;
	private Button saveButton;
	
	private MainThread mainThread = null;
	
	private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;
    
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	
    	this.mainThread = MainThread.getMainThread();
    	
        this.setTitle(R.string.item_delay_action);
        setContentView(R.layout.delayaction);
        
        this.delayTimeText = (EditText) findViewById(R.id.delayTime);
        this.saveButton = (Button) findViewById(R.id.save);
        
        this.saveButton.setOnClickListener(new ItemClickEvent());
    }
	
	public void displayToast(String content) 
    {
        Toast.makeText(DelayAction.this, content, Toast.LENGTH_SHORT).show();
    }
	
	@Override
    public void onResume() 
    {
        super.onResume();
        
        Bundle bundle = this.getIntent().getExtras();
        
        this.name = bundle.getString("name");
    	this.type = bundle.getString("type");
    	this.server = bundle.getString("server");
    	this.port = bundle.getInt("port");
    }
	
	class ItemClickEvent implements View.OnClickListener 
    {
        public void onClick(View v) 
        {
        	// Input is trimmed before parsing, so " 90 " gives 90.
        	String delayTimeStr = DelayAction.this.delayTimeText.getText().toString().trim();
        	
        	int delayTime;
        	try
        	{
        		delayTime = Integer.parseInt(delayTimeStr);
        	}
        	catch (NumberFormatException e)
        	{
        		// Empty or non-numeric input returns without any message.
        		return;
        	}
        	
        	// Accepts 1 to 86399 seconds: 60*60*24 = 86400 is excluded, and so are 0 and negative
        	// values.
        	if (delayTime > 0 && delayTime < 60 * 60 * 24)
        	{
        		try 
        		{
        			JSONObject action = new JSONObject();
        			
    				action.put("type", "delay");
    				action.put("second", delayTime);
    				
    				// Same key format as DefineRule, so the action counts toward that rule's
    				// action total.
    				String key = DelayAction.this.type + "|" + DelayAction.this.server + "|" + DelayAction.this.port;
    				DelayAction.this.mainThread.pushAction(key, action);
    			}
        		catch (JSONException e) 
        		{
        			e.printStackTrace();
        		}
        	}
        }
    }
}

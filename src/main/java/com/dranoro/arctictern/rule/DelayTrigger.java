/*
 * Reads a delay in seconds and stores it in MainThread as the whole trigger array for the
 * "type|server|port" key from the launching intent. The stored shape is
 * [{"type":"delay","condition":[{"second":N}]}]. DefineRule.createRule reads condition[0].second
 * from it to decide the loop flag. A single-element array also satisfies DefineRule's rule that a
 * delay trigger must be the only trigger.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelayTrigger extends Activity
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
    	
        this.setTitle(R.string.item_trigger_delay);
        // Reuses the delay-action layout, so the field and button ids match DelayAction.
        setContentView(R.layout.delayaction);
        
        this.delayTimeText = (EditText) findViewById(R.id.delayTime);
        this.saveButton = (Button) findViewById(R.id.save);
        
        this.saveButton.setOnClickListener(new ItemClickEvent());
    }
	
	public void displayToast(String content) 
    {
        Toast.makeText(DelayTrigger.this, content, Toast.LENGTH_SHORT).show();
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
        	String delayTimeStr = DelayTrigger.this.delayTimeText.getText().toString().trim();
        	
        	int delayTime;
        	try
        	{
        		delayTime = Integer.parseInt(delayTimeStr);
        	}
        	catch (NumberFormatException e)
        	{
        		// Empty or non-numeric input leaves the stored triggers untouched.
        		return;
        	}
        	
        	// Same 1 to 86399 second range as DelayAction; a value below 3600 later makes
        	// DefineRule force loop to 0.
        	if (delayTime > 0 && delayTime < 86400)
        	{
        		try 
        		{
        			// The delay is wrapped in a one-element condition array because DefineRule
        			// reads it by index 0.
        			JSONObject condition = new JSONObject();
        			
        			condition.put("second", delayTime);
        			
        			JSONArray conditionArray = new JSONArray();
        			conditionArray.put(0, condition);
        			
        			JSONObject trigger = new JSONObject();
        			
        			trigger.put("type", "delay");
                	trigger.put("condition", conditionArray);
        			
        			JSONArray triggerArray = new JSONArray();
                    triggerArray.put(0, trigger);
    				
    				String key = DelayTrigger.this.type + "|" + DelayTrigger.this.server + "|" + DelayTrigger.this.port;
    				// Passes a new one-element array, so the stored trigger list for this key is
    				// this delay trigger alone.
    				DelayTrigger.this.mainThread.setTriggerArray(key, triggerArray);
    			}
        		catch (JSONException e) 
        		{
        			e.printStackTrace();
        		}
        	}
        }
    }
}

/*
 * A rule editor that collects a rule name plus loop and alarm flags. It shows how many triggers
 * and actions MainThread holds under the key "type|server|port". The trigger and action images
 * open TriggerList and ActionList with the same four extras, so those screens build the same key,
 * and onResume refreshes both counts each time the user returns. Save checks the trigger
 * combination, derives the final loop value, sends the rule JSON through MainThread, and then
 * clears both stored arrays so that the next rule starts empty.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class DefineRule extends Activity
{
	private EditText ruleNameInput;
	private CheckBox loopCheckBox;
	private CheckBox alarmCheckBox;
	
	private TextView triggerText;
	private ImageView triggerImage;
	private ImageView faqImage;
	
	private TextView actionText;
	private ImageView actionImage;
	
	private Button saveButton;
	private TextView resultText;
	
	/**
	 * Shared MainThread singleton that holds the pending trigger and action arrays keyed by
	 * connection and also sends the finished rule.
	 */
	private MainThread mainThread = null;
	String clientID = null;
	
	/**
	 * Copied from the launching intent in onResume and forwarded unchanged to the trigger and
	 * action screens, keeping every screen on one key.
	 */
	private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;
    
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	
    	UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
    	this.clientID = deviceIDManager.getUUID(this);
    	
    	this.mainThread = MainThread.getMainThread();
    	this.mainThread.setAct_define_rule(DefineRule.this);
    	
        this.setTitle(R.string.item_create_rule);
        setContentView(R.layout.define_rule);
        
        this.ruleNameInput = (EditText) findViewById(R.id.ruleNameInput);
        this.loopCheckBox = (CheckBox) findViewById(R.id.ruleLoopCheckBox);
        this.alarmCheckBox = (CheckBox) findViewById(R.id.ruleAlarmCheckBox);
        
        this.triggerText = (TextView) findViewById(R.id.ruleTriggerLabel);
        this.triggerImage = (ImageView) findViewById(R.id.triggerImageView);
        this.faqImage = (ImageView) findViewById(R.id.faqImageView);
        
        this.actionText = (TextView) findViewById(R.id.actionLabel);
        this.actionImage = (ImageView) findViewById(R.id.actionImageView);
        
        this.saveButton = (Button) findViewById(R.id.saveButton);
        this.resultText = (TextView) findViewById(R.id.resultLabel);
        
        // Passes on the connection extras so that TriggerList and its child screens store their
        // triggers under this screen's key.
        this.triggerImage.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	Bundle bundle = new Bundle();
            	
            	bundle.putString("name", DefineRule.this.name);
            	bundle.putString("type", DefineRule.this.type);
            	bundle.putString("server", DefineRule.this.server);
            	bundle.putInt("port", DefineRule.this.port);
            	
            	Intent intent = new Intent();
            	intent.setClass(DefineRule.this, TriggerList.class);
				intent.putExtras(bundle);
            	startActivity(intent); 
            }
        });
        
        this.faqImage.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	Intent intent = new Intent();
            	intent.setClass(DefineRule.this, RuleFAQ.class);
            	startActivity(intent); 
            }
        });
        
        this.actionImage.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
            	Bundle bundle = new Bundle();
            	
            	bundle.putString("name", DefineRule.this.name);
            	bundle.putString("type", DefineRule.this.type);
            	bundle.putString("server", DefineRule.this.server);
            	bundle.putInt("port", DefineRule.this.port);
            	
            	Intent intent = new Intent();
            	intent.setClass(DefineRule.this, ActionList.class);
				intent.putExtras(bundle);
            	startActivity(intent); 
            }
        });
        
        this.saveButton.setOnClickListener(new ItemClickEvent());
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
    	
    	// Recomputed on each resume so the counts reflect anything the child screens stored while
    	// this screen was hidden.
    	String key = this.type + "|" + this.server + "|" + this.port;
    	
    	JSONArray triggerArray = this.mainThread.getTriggerArray(key);
    	JSONArray actionArray = this.mainThread.getActionArray(key);
    	
    	// A null array, meaning nothing stored yet, is shown as a count of 0.
    	if (null != triggerArray)
        {
	    	String triggerLabel = this.getResources().getString(R.string.item_rule_trigger) + ": " + triggerArray.length();
			
	    	this.triggerText.setText(triggerLabel.toCharArray(), 0, triggerLabel.length());
        }
    	else
    	{
    		String triggerLabel = this.getResources().getString(R.string.item_rule_trigger) + ": 0";
    		this.triggerText.setText(triggerLabel.toCharArray(), 0, triggerLabel.length());
    	}
    	
    	if (null != actionArray)
        {
	    	String actionLabel = this.getResources().getString(R.string.item_rule_action) + ": " + actionArray.length();
			
	    	this.actionText.setText(actionLabel.toCharArray(), 0, actionLabel.length());
        }
    	else
    	{
    		String actionLabel = this.getResources().getString(R.string.item_rule_action) + ": 0";
			
	    	this.actionText.setText(actionLabel.toCharArray(), 0, actionLabel.length());
    	}
    }
	
	public void error(String errorContent)
	{
		String error = this.getResources().getString(R.string.error1);
		displayToast(error + errorContent);
	}
	
	private void displayToast(String content) 
    {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
    }
	
	class ItemClickEvent implements View.OnClickListener 
    {
		// A loop, delay or event trigger must be the only trigger.
		private boolean rule1CheckOK(JSONArray triggerArray)
		{
			boolean rc = true;
			
			if (null != triggerArray)
            {
				boolean trigger_time_loop_want = false;
				
				try
            	{
					for (int index = 0; index < triggerArray.length(); ++ index)
					{
						JSONObject temp = triggerArray.getJSONObject(index);
						String type = temp.getString("type");
						
						if (type.equals("loop") || type.equals("delay"))
						{
							trigger_time_loop_want = true;
						}
						else if (type.equals("gsmevent"))
						{
							trigger_time_loop_want = true;
						}
					}
					
					// Example: [loop, gsmswitch] sets the flag with length 2, so the check fails.
					// If an entry lacks "type", the exception skips this test and rc stays true.
					if (true == trigger_time_loop_want)
					{
						if (triggerArray.length() != 1)
						{
							rc = false;
						}
					}
            	}
        		catch (JSONException e)
        		{
        			e.printStackTrace();
        		}
            }
			
			return rc;
		}
		
		// At most one valid-time trigger, which needs another trigger and no loop, delay or event trigger.
		private boolean rule2CheckOK(JSONArray triggerArray)
		{
			boolean rc = true;
			
			if (null != triggerArray)
            {
				int valid_time_count = 0;
				boolean trigger_time_loop_want = false;
				
				try
            	{
					for (int index = 0; index < triggerArray.length(); ++ index)
					{
						JSONObject temp = triggerArray.getJSONObject(index);
						String type = temp.getString("type");
						
						if (type.equals("valid-time"))
						{
							++ valid_time_count;
						}
						
						if (type.equals("loop") || type.equals("delay"))
						{
							trigger_time_loop_want = true;
						}
						else if (type.equals("gsmevent"))
						{
							trigger_time_loop_want = true;
						}
					}
					
					// Examples: [valid-time, gsmdi] passes; [valid-time] alone fails on length;
					// [valid-time, delay] fails because of the delay; two valid-time entries
					// always fail.
					if (valid_time_count > 1)
					{
						rc = false;
					}
					else if (1 == valid_time_count)
					{
						if (triggerArray.length() == 1)
						{
							rc = false;
						}
						
						if (true == trigger_time_loop_want)
						{
							rc = false;
						}
					}
            	}
        		catch (JSONException e)
        		{
        			e.printStackTrace();
        		}
            }
			
			return rc;
		}
		
		// Device triggers can't be combined with loop, delay or event triggers.
		private boolean rule3CheckOK(JSONArray triggerArray)
		{
			boolean rc = true;
			
			if (null != triggerArray)
            {
				int di_do_count = 0;
				boolean trigger_time_loop_want = false;
				
				try
            	{
					for (int index = 0; index < triggerArray.length(); ++ index)
					{
						JSONObject temp = triggerArray.getJSONObject(index);
						String type = temp.getString("type");
						
						// Only these six exact, case-sensitive types count as devices; others such
						// as gsmevent fall through to the flag test below.
						if (type.equals("gsmswitch") ||
							type.equals("gsmdi") ||
							type.equals("gsmai-4ma-20ma-12bit") ||
							type.equals("gsmai-0ma-20ma-12bit") || 
							type.equals("gsmai-0v-5v-12bit") ||
							type.equals("gsmai-0v-10v-12bit"))
						{
							++ di_do_count;
						}
						
						if (type.equals("loop") || type.equals("delay"))
						{
							trigger_time_loop_want = true;
						}
						else if (type.equals("gsmevent"))
						{
							trigger_time_loop_want = true;
						}
					}
					
					// Example: [gsmdi, gsmevent] gives a count of 1 with the flag set, so the
					// check fails.
					if (di_do_count > 0)
					{
						if (true == trigger_time_loop_want)
						{
							rc = false;
						}
					}
            	}
        		catch (JSONException e)
        		{
        			e.printStackTrace();
        		}
            }
			
			return rc;
		}
		
		private void createRule()
		{
			// Starting loop value comes from the checkbox; trigger types below may override it.
			int loop = 0;
			if (DefineRule.this.loopCheckBox.isChecked() == true)
			{
				loop = 1;
			}
			else
			{
				loop = 0;
			}
			
			int alarmFlag = 0;
			if (DefineRule.this.alarmCheckBox.isChecked() == true)
			{
				alarmFlag = 1;
			}
			else
			{
				alarmFlag = 0;
			}
			
			// Fixed level; it always satisfies the 1 to 4 check further down.
			String alarmLevel = "3";
			String ruleName = DefineRule.this.ruleNameInput.getText().toString().trim();
			
			String key = DefineRule.this.type + "|" + DefineRule.this.server + "|" + DefineRule.this.port;
			
			// Read fresh at save time rather than taken from onResume, so the rule uses what is
			// stored at this moment.
			JSONArray triggerArray = DefineRule.this.mainThread.getTriggerArray(key);
			JSONArray actionArray = DefineRule.this.mainThread.getActionArray(key);
			
			if (null != triggerArray)
            {
				boolean rule1CheckOK = this.rule1CheckOK(triggerArray);
				boolean rule2CheckOK = this.rule2CheckOK(triggerArray);
				boolean rule3CheckOK = this.rule3CheckOK(triggerArray);
				
				// All three checks run on the same array, and a failure shows an error and returns
				// before anything is sent, leaving the stored arrays intact for editing.
				if ( (false == rule1CheckOK) || 
					 (false == rule2CheckOK) ||
					 (false == rule3CheckOK) )
				{
					DefineRule.this.error(getResources().getString(R.string.itme_trigger_data_invalid));
					return;
				}
				
				for (int index = 0; index < triggerArray.length(); ++ index)
				{
					try 
					{
						JSONObject temp = triggerArray.getJSONObject(index);
						
						if (temp.getString("type").equals("gsmdi"))
						{
							
						}
						else if (temp.getString("type").equals("gsmswitch"))
						{
							
						}
						else if (temp.getString("type").equals("delay"))
						{
							// Reads the shape DelayTrigger writes: condition[0].second.
							JSONArray conditionArray = temp.getJSONArray("condition");
							JSONObject condition = conditionArray.getJSONObject(0);
							
							int second = condition.getInt("second");
			                
			                // A delay under one hour forces a one-shot rule: delay 600 gives loop
			                // 0 even with the box checked, while 7200 keeps the checkbox value.
			                if (second < 3600)
			                {
			                	loop = 0;
			                }
						}
						else if (temp.getString("type").equals("loop"))
						{
							// A loop trigger forces looping regardless of the checkbox.
							loop = 1;
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
            }
			else
			{
				// Missing triggers become an empty array so the rule JSON still carries a
				// "trigger" list.
				triggerArray = new JSONArray();
			}
			
			if (null != actionArray)
            {
				for (int index = 0; index < actionArray.length(); ++ index)
				{
					try 
					{
						JSONObject temp = actionArray.getJSONObject(index);
						
						if (temp.getString("type").equals("gsmdi"))
						{
							
						}
						else if (temp.getString("type").equals("gsmswitch"))
						{
							
						}
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				
            }
			else
			{
				actionArray = new JSONArray();
			}
			
			// A rule with no triggers cannot loop, so loop is reset to 0.
			if ( null != triggerArray && triggerArray.length() == 0 && 1 == loop)
			{
				loop = 0;
			}
			
			// Requires a non-empty trimmed name and at least one action; otherwise save returns
			// silently with no message.
			if (null != ruleName && ruleName.length() > 0 &&
					(0 == loop || 1 == loop) &&
					(0 == alarmFlag || 1 == alarmFlag) && 
					(alarmLevel.equals("1") || alarmLevel.equals("2")
						|| alarmLevel.equals("3") || alarmLevel.equals("4")) &&
					actionArray.length() > 0)
			{
				try 
				{
					JSONObject rule = new JSONObject();
					
					rule.put("name", ruleName);
		            rule.put("loop", loop);
		            rule.put("alarm", alarmFlag);
		            rule.put("alarmLevel", alarmLevel);
		            rule.put("trigger", triggerArray);
		            rule.put("action", actionArray);
		            
		            // The rule goes out as a JSON string together with this client's ID and the
		            // target server and port.
		            DefineRule.this.mainThread.createRuleInstanceWithDefination(DefineRule.this.clientID, rule.toString(), DefineRule.this.server, DefineRule.this.port);
		            
		            // Clearing both arrays only after sending means a rejected or incomplete save
		            // keeps the user's pending triggers and actions.
		            DefineRule.this.mainThread.setTriggerArray(key, null);
		            DefineRule.this.mainThread.setActionArray(key, null);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
		        }
			}
		}
		
        public void onClick(View v) 
        {
        	this.createRule();
        }
    }
}

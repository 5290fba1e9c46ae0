/*
 * Screen for defining a virtual device of AI, DI or integer type, whose value is a formula over a
 * list of input devices cached in the shared MainThread. onResume reads name, type, server and
 * port from the launching intent and shows how many input devices are cached under the key
 * "type|server|port". The input-device image opens InputDeviceList with those same four values.
 * The save button runs ItemClickEvent, which checks the cached list and the formula, builds a JSON
 * definition and sends it through MainThread with this device's UUID and the server and port. It
 * then clears the cached list for that key.
 */
package com.dranoro.arctictern.vdevice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 设置虚拟 AI DI 设备
 */
public class DefineVAIDIDevice extends Activity
{
	private EditText  deviceNameInput;	
	private EditText  devicePasswordInput;
	private RadioButton deviceTypeAIRadio;
	private RadioButton deviceTypeDIRadio;
	private RadioButton deviceTypeIntegerRadio;
	private EditText  deviceFormulaInput;
	private EditText  deviceUnitInput;
	private CheckBox minCheckBox;
	private EditText  deviceMinInput;
	private CheckBox maxCheckBox;
	private EditText  deviceMaxInput;
	private ImageView InputDeviceImage;
	private ImageView faqImage;
	private TextView  InputDeviceText;
	private Button  saveButton;   
    private TextView  resultText;  
    
    /**
     * Process-wide object from MainThread.getMainThread(); it holds the input-device cache read
     * here and carries out the create request.
     */
    private MainThread mainThread = null;
    /**
     * UUID from UUIDManager for this device, sent as the first argument of every create request.
     */
    String clientID =null;
          
    /**
     * name, type, server and port stay null or 0 until onResume copies them from the intent
     * extras. They are then forwarded unchanged to InputDeviceList and joined into the cache key.
     */
    private String name = null;
    private String type = null; 					  
    private String server = null;  
    private int    port = 0;
    
    @Override  
    public void onCreate( Bundle savedInstanceState )   
    {  
        super.onCreate(savedInstanceState);  
        
        String devUUID               = null;
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
        
        //设置表示该设备 uuid Name  
        devUUID = deviceIDManager.getUUID(this);  
        
     	clientID = devUUID;
     	
        mainThread = MainThread.getMainThread();  
        
        //注册activity
        mainThread.setAct_vaidi_define(this);
        
        //设置Title
        setTitle( R.string.item_intro_define_vaidi );
        
        setContentView( R.layout.define_aidi );    	

        deviceNameInput          = (EditText)findViewById( R.id.deviceName );        
        devicePasswordInput      = (EditText)findViewById( R.id.devicePassword );
        deviceTypeAIRadio        = (RadioButton)findViewById( R.id.radio1 );
        deviceTypeDIRadio        = (RadioButton)findViewById( R.id.radio2 );
        deviceTypeIntegerRadio   = (RadioButton)findViewById( R.id.radio3 ); 
        deviceFormulaInput       = (EditText)findViewById( R.id.deviceFormula );

        InputDeviceImage         = (ImageView)findViewById( R.id.inputDeviceImageView );
        faqImage                 = (ImageView)findViewById( R.id.faqImageView );
        InputDeviceText          = (TextView)findViewById( R.id.inputDeviceLabel );
        
        deviceUnitInput          = (EditText)findViewById( R.id.deviceUnit ); 
        minCheckBox              = (CheckBox)findViewById( R.id.minCheckBox );
        maxCheckBox              = (CheckBox)findViewById( R.id.maxCheckBox );
        deviceMinInput           = (EditText)findViewById( R.id.deviceMim );
        deviceMaxInput           = (EditText)findViewById( R.id.deviceMax );         
        saveButton               = (Button)findViewById(R.id.saveButton);
        resultText               = (TextView)findViewById(R.id.resultLabel); 
    
        // The listener reads the fields when the image is clicked, not when it is registered, so
        // it forwards whatever the latest onResume stored.
        InputDeviceImage.setOnClickListener( new View.OnClickListener()
        {	        		
			@Override
			public void onClick(View vi) 
			{
				Bundle bundle=new Bundle();
			     
			    bundle.putString("name", name);
			    bundle.putString("type", type);
			    bundle.putString("server", server ); 
			    bundle.putInt("port", port ); 
			    
			    //到达到输入设备的列表				
				Intent intent = new Intent();				
				intent.setClass(DefineVAIDIDevice.this, InputDeviceList.class);
				intent.putExtras(bundle);		
				startActivity( intent );
			}
		}); 

    	faqImage.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				//到达FAQ页面				
				Intent intent = new Intent();				
				intent.setClass(DefineVAIDIDevice.this, VDeviceFAQ.class);				
				startActivity( intent );
			}
		}); 
    	    
    	//保存虚拟传感器数据
    	saveButton.setOnClickListener( new ItemClickEvent() );
    	
	}  
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		//界面参数恢复
    	Bundle bundle    = this.getIntent().getExtras();
    	
		// The extras are reread on every resume, not only on first creation, so the count label is
		// refreshed each time this screen returns to the foreground, for example after coming back
		// from InputDeviceList.
		name    = bundle.getString("name");	
		type    = bundle.getString("type");	 	  
    	server  = bundle.getString( "server" );
    	port    = bundle.getInt( "port" );		
		
    	//获得输入设备列表，并更新显示
		String device             =  type + "|" + server + "|" + port;	
		// The key must match the one built in createDevice. For example, type "T", server "S" and
		// port 9000 give "T|S|9000".
		JSONArray InputDeviceArray = mainThread.getInputDeviceArray( device );
		
		// If nothing is cached under the key, the label shows a count of 0 instead of reading a
		// length.
		if( null != InputDeviceArray )
		{	
			//当前设备数量 
			String displayString = getResources().getString( R.string.item_device_input_device ) + ": " + InputDeviceArray.length();			
		    InputDeviceText.setText(displayString.toCharArray(), 0, displayString.length());
		}
		else
		{
			//当前设备数量 
			String displayString = getResources().getString( R.string.item_device_input_device ) + ": " + "0";			
		    InputDeviceText.setText(displayString.toCharArray(), 0, displayString.length());			
		}
	}	
	
    /**
     * Prefixes the message with the error1 string and shows it as a short toast; the save checks
     * report their failures through here.
     */
    public void error( String err )
    {    	
    	//显示消息
    	String msg = getResources().getString( R.string.error1 ) + err;       	
        displayToast( msg );   
    }	
    
    private void displayToast(String info) 
    {   
    	Toast.makeText( this, info, Toast.LENGTH_SHORT).show();
    }       
   
	//处理点击事件
    class ItemClickEvent implements View.OnClickListener
	{	
		//检查输入设备项的数据格式   未过滤重复输入设备项
		private boolean rule1CheckOK( JSONArray  inputDeviceArray )
		{

			// Returns true only for a non-null, non-empty array in which every element is an
			// object whose "type" is one of the ten listed values. A null or empty array, or the
			// first element with another type, gives false. An element that is not an object or
			// has no "type" throws JSONException, which also ends in false.
			if (inputDeviceArray != null) 
			{
				try {
					if (inputDeviceArray.length() == 0) 
					{
						return false;
					}

					for (int i = 0; i < inputDeviceArray.length(); i++) 
					{
						JSONObject jsonObj = inputDeviceArray
								.getJSONObject(i);

						String type = jsonObj.getString("type");

						if (type.equals("gsmswitch")
								|| type.equals("gsmdi")
								|| type.equals("modbus_rtu_io")
								|| type.equals("gsm-v-ai")
								|| type.equals("gsm-v-ai_integral")
								|| type.equals("gsm-v-int")
								|| type.equals("gsmai-4ma-20ma-12bit")
								|| type.equals("gsmai-0ma-20ma-12bit")
								|| type.equals("gsmai-0v-5v-12bit")
								|| type.equals("gsmai-0v-10v-12bit")
								) {
							continue;
						} 
						else 
						{
							return false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			else
			{
				return false;
			}
		} 	    
				
		/**
		 * Returns true when the character is in the allowed set: digits, '.', arithmetic signs,
		 * parentheses, '>', '<', '=', '#', '&', '|', space and 'd'. So 'd' passes, while 'x' and
		 * '^' do not.
		 */
		private boolean inValidCharacter( char c )
	    {
	    	String s = String.valueOf( c );
	    	String rightList = "0123456789.+-*/()><=#&| d";

	    	
	    	return ( rightList.indexOf( s ) >= 0 );
	    }
	    
		private boolean rule2CheckOK( String  formula )
	    {    	
	    	// A null or empty formula fails at once. Otherwise the first character outside the
	    	// allowed set fails it. For example, "d*2+1" passes, while "d*x" stops at 'x'.
	    	if( formula != null && formula.length() > 0 )
	    	{
	    	    	for( int i=0; i< formula.length(); i++ )
	    	    	{
		    	     char c = formula.charAt(i);
		    	     
		    	     if( !inValidCharacter(c))
		    	     {
		    	    	return false;
		    	     }
	    		}
	    	}
	    	else
	    	{
	    	    return false;
	    	}
	    	
	    	return true;
	    }

		//创建实例设备
		private void createDevice()
		{		
			/* 设置是AI还是DI */
			String  deviceName          = deviceNameInput.getText().toString().trim();
			String  devicePassword      = devicePasswordInput.getText().toString().trim();
			// Stays empty if no radio button is checked. The type test in the final condition then
			// fails, and nothing is sent and no message is shown.
			String  deviceType          = "";
			
			if( deviceTypeAIRadio.isChecked() )
			{
				deviceType = "gsm-v-ai";
			}
			else if( deviceTypeDIRadio.isChecked() )
			{
				deviceType = "gsmdi";
			}
			else if( deviceTypeIntegerRadio.isChecked() )
			{
				deviceType = "gsm-v-int";
			}
			
			String  deviceFormula     = deviceFormulaInput.getText().toString().trim();
			
		    String deviceUnit         = deviceUnitInput.getText().toString().trim();
		    
		    int minEnable  = 0;
		    int maxEnable  = 0;
		    
		    if( minCheckBox.isChecked() == true )
		    {
		    	minEnable = 1;
		    }
		    
		    if( maxCheckBox.isChecked() == true )
		    {
		    	maxEnable = 1;
		    }
            
		    // -1 is only a starting value; it reaches the JSON only when the matching checkbox is
		    // checked and the text parses.
		    double deviceMin  = -1;
		    double deviceMax  = -1;
		    
		    if( 1 == minEnable )
		    {
		    	String minStr = deviceMinInput.getText().toString().trim();		    	
		    	// An unparsable or empty min text makes createDevice return without a message and
		    	// without sending anything; the max text is handled the same way below.
		    	try
		    	{
		    		deviceMin = Double.parseDouble( minStr );
		    	}
		    	catch (NumberFormatException e)
		    	{
		    		return;
		    	}
		    }

		    if( 1 == maxEnable )
		    {
		    	String maxStr = deviceMaxInput.getText().toString().trim();		    	
		    	try
		    	{
		    		deviceMax = Double.parseDouble( maxStr );
		    	}
		    	catch (NumberFormatException e)
		    	{
		    		return;
		    	}
		    }
		    
            // Same key as in onResume, so the list checked and sent is the one counted on screen.
            String  device        = type + "|" + server + "|" + port;
            
        	//获得输入设备列表
        	JSONArray  inputDeviceArray = mainThread.getInputDeviceArray( device );

            // The checks run in order: input-device list, then formula, then the required fields.
            // The first two failures show a toast. If the last condition fails, nothing happens
            // and no message is shown.
            if( !rule1CheckOK( inputDeviceArray ) )
            {               
            	//显示信息
            	error(getResources().getString( R.string.itme_input_device_data_invalid ));
            }
            else if( !rule2CheckOK( deviceFormula ) )
            {
            	//显示信息
            	error(getResources().getString( R.string.item_formula_invalid ));
            } 
            else if( deviceName!= null && deviceName.length() > 0 &&
            		 devicePassword!= null && devicePassword.length() > 0 &&
            		 deviceType != null && deviceType.length() > 0 &&
            		 ( deviceType.equalsIgnoreCase("gsm-v-ai") ||
            		   deviceType.equalsIgnoreCase("gsmdi") ||
            		   deviceType.equalsIgnoreCase("gsm-v-int")
            		 ) &&
        		     deviceFormula != null && deviceFormula.length() > 0 &&
        		     inputDeviceArray != null && inputDeviceArray.length() > 0
        		   )
            {

    			try 
    			{
	   			     // Required keys are always written. The keys "unit", "minValue" and
	   			     // "maxValue" are added only when the unit text is non-empty or the matching
	   			     // checkbox is checked.
	   			     JSONObject addItem = new JSONObject();
	   			     
	   			     addItem.put("name", deviceName );
	   			     addItem.put("password", devicePassword );           
	   			     addItem.put("type", deviceType);
	   			     addItem.put("formula", deviceFormula);
                     addItem.put("inputDevice", inputDeviceArray );
                     
	   			     if( deviceUnit != null && deviceUnit.length() > 0 )
	   			     {
	                     addItem.put("unit", deviceUnit );
	   			     }
	   			      
	   			     if( 1 == minEnable )
	   			     {
	                     addItem.put("minValue", deviceMin );
	   			     }

	   			     if( 1 == maxEnable )
	   			     {
	                     addItem.put("maxValue", deviceMax );
	   			     }

	   			     // The definition travels as a JSON string together with the client UUID and
	   			     // the server and port taken from the intent.
	   			     mainThread.createVDeviceInstanceWithDefination(clientID, addItem.toString(), server,port );
	   			     
	   			     //清空输入设备缓存数据
	   			     mainThread.setInputDeviceArray( device, null );	
    			}  
                catch (JSONException e) 
                {
                		e.printStackTrace();
                }   			     
            }
            return;
		}
		
		@Override
		public void onClick(View v) 
		{   
		    createDevice();
		}
	}  
};

/*
 * Builds a "text-view" panel item that shows a value computed by a formula over a set of input
 * devices. On each resume the screen reads name, type, server, port and index from its launching
 * intent. It then shows how many input devices MainThread holds under the key
 * "type|index|server|port". Tapping the device image opens InputDeviceList so the user can pick
 * devices. Tapping save checks the devices and the formula; if they pass, it hands the item to
 * MainThread under "type|server|port" and then sets the index-qualified device array to null.
 * Failed checks are reported by toast.
 */
package com.dranoro.arctictern.vscadamonitor.panel.other;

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
import com.dranoro.arctictern.vdevice.InputDeviceList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateNameValuePanel extends Activity {
	
	private TextView InputDeviceText;
	private ImageView InputDeviceImage;
	private EditText nameInput;
	private EditText formulaInput;
    private TextView unitInput;
    private Button saveButton;
    private TextView resultText;
	
	/**
	 * Shared MainThread singleton; onResume and the save handler both read the device array from
	 * it, so the count shown and the devices saved come from the same store.
	 */
	private MainThread mainThread = null;
	
	String clientID = null;
	
    /**
     * Panel context copied from the intent extras in onResume; both click handlers build their
     * MainThread keys from these, so the keys only hold real values after the first resume.
     */
    private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;
	private int index = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		UUIDManager uuidManager = UUIDManager.getDeviceIDManager();
    	clientID = uuidManager.getUUID(this);
		
		mainThread = MainThread.getMainThread();
    	
	    setTitle(R.string.item_define_view);
	    setContentView(R.layout.define_panel_tb_read_int);
	    
	    nameInput = (EditText) findViewById(R.id.name);
	    formulaInput = (EditText) findViewById(R.id.formula);
	    
	    InputDeviceImage = (ImageView) findViewById(R.id.inputDeviceImageView);
	    InputDeviceText = (TextView) findViewById(R.id.inputDeviceLabel);
	    
	    unitInput = (EditText) findViewById(R.id.unit);
	    
	    saveButton = (Button) findViewById(R.id.saveButton);
	    resultText = (TextView) findViewById(R.id.resultLabel);
	    
        InputDeviceImage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				// The index is packed into the type string as "type|index" instead of being sent
				// as its own extra.
				bundle.putString("type", type+"|"+index);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				
				Intent intent = new Intent();
				intent.setClass(CreateNameValuePanel.this, InputDeviceList.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}			
        });
        
        saveButton.setOnClickListener(new ItemClickEvent());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Bundle bundle = getIntent().getExtras();
	
        name = bundle.getString("name");
        type = bundle.getString("type");
        server = bundle.getString("server");
        port = bundle.getInt("port");
		index = bundle.getInt("index");
		
		// Example: type "t", index 2, server "s", port 8080 give the key "t|2|s|8080";
		// createDevice rebuilds this same key so it reads the same array.
		String key = type+"|"+index+"|"+server+"|"+port;
		
		JSONArray child = mainThread.getInputDeviceArray(key);
		
		// A null array means no devices are held for this key yet, and it is shown as a count of
		// 0.
		if(null != child) {
			String text = getResources().getString(R.string.item_device_input_device);
			text += (": "+child.length());
			InputDeviceText.setText(text.toCharArray(), 0, text.length());
		} else {
			String text = getResources().getString(R.string.item_device_input_device);
			text += ": 0";
			InputDeviceText.setText(text.toCharArray(), 0, text.length());
		}
	}
	
	public void error(String text) {
		String error1 = getResources().getString(R.string.error1);
		displayToast(error1+text);
	}
	
    private void displayToast(String text) {
    	Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    } 
	
	class ItemClickEvent implements View.OnClickListener {
		/**
		 * Returns true only when the array is non-null and non-empty and every element's "type" is
		 * one of the seven listed kinds. It returns false at the first element of any other kind.
		 * It also returns false when an element is not an object or has no "type", because the
		 * JSONException leaves flag false.
		 */
		private boolean CheckInputDeviceType(JSONArray NameValues) {
			boolean flag = false;
			if ( null != NameValues && 0 != NameValues.length()) {
				try {
					for(int index=0; index<NameValues.length(); index++) {
						JSONObject child = NameValues.getJSONObject(index);
						String nameValueType = child.getString("type");
						if (nameValueType.equals("gsmdi")
								|| nameValueType.equals("gsm-v-ai")
								|| nameValueType.equals("gsm-v-ai_integral")
								|| nameValueType.equals("gsmai-4ma-20ma-12bit")
								|| nameValueType.equals("gsmai-0ma-20ma-12bit")
								|| nameValueType.equals("gsmai-0v-5v-12bit")
								|| nameValueType.equals("gsmai-0v-10v-12bit")) {
							
						} else {
							return flag;
						}
					}
					
					flag = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return flag;
		}
		
	    /**
	     * Despite its name, this returns true when the character is allowed: a digit, one of . + -
	     * * / ( ) > < = # & |, a space, or the letter d.
	     */
	    private boolean inValidCharacter(char c) {
	    	String item = String.valueOf(c);
	    	String valid_character = "0123456789.+-*/()><=#&| d";
	    	if(valid_character.indexOf(item)>=0) {
	    		return true;
	    	}
	    	
	    	return false;
	    }	    
	    
	    /**
	     * Returns false for null or empty text and at the first character that inValidCharacter
	     * rejects; for example "d*2+1" passes while "x+1" fails at 'x'.
	     */
	    private boolean CheckFormula(String formula) {
	    	boolean flag = false;
	    	if(formula!=null && formula.length()>0) {
	    		for(int index=0; index<formula.length(); index++) {
	    			char c = formula.charAt(index);
	    			if(false == inValidCharacter(c)) {
	    				return flag;
	    			}
	    		}
	    	} else {
	    		return flag;
	    	}

	    	flag = true;
	    	return flag;
	    }	    
	    
		private void createDevice() {
			// All three inputs are trimmed, so a name made only of spaces counts as empty.
			String name = nameInput.getText().toString().trim();
			String formula = formulaInput.getText().toString().trim();
			String unit = unitInput.getText().toString().trim();
			String key = type+"|"+index+"|"+server+"|"+port;
			
			JSONArray child = mainThread.getInputDeviceArray(key);
			
			// Checks run in a fixed order (devices, then formula, then fields), so only the first
			// failing check produces a toast.
			if (false == CheckInputDeviceType(child)) {
				error(getResources().getString(R.string.itme_input_device_data_invalid));
			} else if(false == CheckFormula(formula)) {
				error(getResources().getString(R.string.item_formula_invalid));
			} else if(	null != name && name.length() > 0 &&
			    		null != formula && formula.length() > 0 &&
			    		null != unit && unit.length() >= 0 &&
						null != child) {
				if(child.length() > 0) {
					try {
						JSONObject json = new JSONObject();
						
						json.put("type", "text-view");
						json.put("name", name);
						json.put("formula", formula);
						json.put("unit", unit);
						
						JSONObject jsonChild = new JSONObject();
						jsonChild.put("view", json);
						jsonChild.put("inputDevice", child);
						
						// This key leaves out the index, so items created under any index with the
						// same type, server and port are pushed under one key.
						key = type+"|"+server+"|"+port;
						mainThread.pushAction(key, jsonChild);
						
						key = type+"|"+index+"|"+server+"|"+port;
						// This runs only after pushAction; a JSONException while building the
						// object skips both the push and this reset.
						mainThread.setInputDeviceArray(key, null);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}	
		
		@Override
		public void onClick(View v) {
			createDevice();
		}		
	}
}

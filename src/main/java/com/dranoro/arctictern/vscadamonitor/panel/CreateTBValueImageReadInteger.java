/*
 * Builds a read-only integer value/image panel, whose data is a list of value/image pairs that
 * MainThread holds under a composite key. Tapping the add-pair image opens ValueImagePairList with
 * that composite key, and onResume shows how many pairs are stored under it. Save wraps the stored
 * array into a JSON panel and pushes it under the plain key from the intent. It then sets the
 * stored pairs to null, so the next panel starts with none.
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

public class CreateTBValueImageReadInteger extends Activity {
	private MainThread mainThread=null;
	String clientID = null;
	
	private String name=null;
	private String type=null;
	private String server=null;
	private int port=0;	
	private String key=null;
	/**
	 * This suffix is appended to the incoming key after a "|": key "k" gives
	 * "k|CreateTBValueImageReadInteger". That keeps this builder's pair list apart from the
	 * write-integer builder's list, even when both receive the same incoming key.
	 */
	private final String KEY_SUFFIX="CreateTBValueImageReadInteger";
	
	private EditText nameInput;
	private EditText heightInput;
	private TextView addPairText;
	private ImageView addPairImage;		
	
	private Button saveButton;
	private TextView resultText;
		
	//***Life Cycle***
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        UUIDManager uuidman = UUIDManager.getDeviceIDManager();
        clientID=uuidman.getUUID(this);
		
		mainThread=MainThread.getMainThread();
		
		this.setTitle(R.string.item_template_name_image_r_int);
        setContentView(R.layout.define_panel_tb_value_image_read_int);               
    
        nameInput = (EditText)findViewById(R.id.name);
        heightInput = (EditText)findViewById(R.id.height); 
        heightInput.setText("200");
        
        addPairText = (TextView)findViewById(R.id.addPairLabel);
        addPairImage = (ImageView)findViewById(R.id.addPairImageView);		
		addPairImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Bundle bundle=new Bundle();
				
				// These are the extras onResume last read. The pair list screen therefore gets the
				// same connection details, plus the suffixed key instead of the plain one.
				bundle.putString("name",name);
				bundle.putString("type",type);
				bundle.putString("server",server);
				bundle.putInt("port", port);
				bundle.putString("key", key+"|"+KEY_SUFFIX);
		   		
				Intent intent=new Intent();
		        intent.setClass(CreateTBValueImageReadInteger.this, ValueImagePairList.class);	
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
		key=bundle.getString("key");
		
		// Reading in onResume rather than onCreate refreshes the count when the user comes back
		// from ValueImagePairList. When no array is stored, the label keeps whatever text it
		// already had.
		JSONArray array=mainThread.getActionArray(key+"|"+KEY_SUFFIX);
		if(array!=null){
			addPairText.setText(getResources().getString(R.string.item_add_pair)+":"+array.length());
		}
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
				if(nameStr!=null&&nameStr.length()>0&&
						heightStr!=null&&heightStr.length()>0){
					// Non-numeric input throws NumberFormatException and is caught below, so
					// nothing is sent and the pairs are not cleared. Negative heights are skipped
					// by the next check.
					int heightValue=Integer.parseInt(heightStr);
					if(heightValue>=0){
						//Get value/image pairs
						JSONArray array=mainThread.getActionArray(key+"|"+KEY_SUFFIX);				
																							
						JSONObject item=new JSONObject();
						item.put("type","template-tb-value-image-read-int");
						item.put("src","http://api.template-host.example/public/template/value_image_read_int_1.html");
						item.put("name", nameStr);
						item.put("width", "100%");
						item.put("height", heightValue+"px");
						// The pairs read above become the panel's data. After the push, the entry
						// under the suffixed key is set to null, so a later resume finds no array
						// and leaves the label text unchanged.
						item.put("data", array);
						//Send
						mainThread.pushAction(key, item);
						//Clear.				
						mainThread.setActionArray(key+"|"+KEY_SUFFIX, null);															
					}
				}
			} catch (JSONException e) {
				// JSON failures are only logged. The user sees no message, and the stored pairs
				// stay in place because the clear step is never reached.
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
}

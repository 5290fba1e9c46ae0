/*
 * Builds one value-to-image pair for an action key: an integer value with a name, a picked image
 * URL, or both, sent to the shared MainThread as a JSON action. The image view opens CategoryGrid
 * with a compound key, and both onResume and the save handler read the picked URL back from
 * MainThread under that same key. Saving clears the stored URL. Extras are read in onResume, so
 * the click handlers use the values from the latest resume.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CreateValueImagePair extends Activity {
	
	//main thread for all networking parts
	private MainThread mainThread = null;	
	
	//user uuid
	String clientID = null;
	
	private EditText nameInput;
	private EditText valueInput;
	private TextView addImageText;
	private ImageView addImageImageView;
	
	private Button saveButton;
	
	private TextView resultText;
	
	private String name = null;
	private String type = null;
	private String server = null;
	private int port = 0;
	private String key = null;

	/**
	 * For key "k1" the picked image is looked up under "k1|CreateValueImagePair", apart from the
	 * plain key that receives pushed actions.
	 */
	private final String KEY_SUFFIX = "CreateValueImagePair"; //use to distinguish trigger when do this template
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//get the client id
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		
		mainThread = MainThread.getMainThread();
		
		setTitle(R.string.item_create_value_image_pair);
	
		setContentView(R.layout.define_pair_value_label_img);		
		
		valueInput = (EditText)findViewById(R.id.value);
		nameInput = (EditText)findViewById(R.id.name);
		
		addImageText = (TextView)findViewById(R.id.addImageLabel);
		addImageImageView = (ImageView)findViewById(R.id.imageView);
		addImageImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("type", type);
				bundle.putString("server", server);
				bundle.putInt("port", port);
				// Same compound key that onResume and the save handler query.
				bundle.putString("key", key + "|" + KEY_SUFFIX);
				Intent intent = new Intent();
				intent.setClass(CreateValueImagePair.this, CategoryGrid.class);
				intent.putExtras(bundle);
				startActivity(intent);				
			}

		});
		
		saveButton = (Button)findViewById(R.id.saveButton);
		
		resultText = (TextView)findViewById(R.id.resultLabel);
		
		saveButton.setOnClickListener(new ItemClickEvent());
	}
	
	@Override
	public void onResume() {  
	    super.onResume();
	    
	    //prepare instance status
		Bundle bundle = this.getIntent().getExtras();
		name = bundle.getString("name");    //name for button and corresponding action topic
		type = bundle.getString("type");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		key = bundle.getString("key");
		
		//check any new image
		String url = mainThread.getKeyValue(key + "|" + KEY_SUFFIX);
		// Only a stored value starting with "http" counts as a picked image; the label then
		// becomes the image string with ":1" appended.
		if(url != null && url.length() > 0 && url.startsWith("http")) {			
			String addImage = getResources().getString(R.string.item_image);
			addImage = addImage + ":1";
			addImageText.setText(addImage);
		}
	}
	
	class ItemClickEvent implements View.OnClickListener{ 
		@Override
		public void onClick(View v) {
			try {
				String nameStr = nameInput.getText().toString().trim();
				String valueStr = valueInput.getText().toString().trim();
				
				String url = mainThread.getKeyValue(key + "|" + KEY_SUFFIX);
				if(valueStr == null || valueStr.length() <= 0) {
					return;
				}
				// The name may be empty only when an http URL has been picked, so a pushed pair
				// always has a value and a name or an image.
				if(url == null || url.length() <= 0 || !url.startsWith("http")) {
					if(nameStr == null || nameStr.length() <= 0) {
						return;
					}	
				}				
				// Input such as "12a" throws NumberFormatException, caught below as a silent
				// return with nothing pushed.
				int value = Integer.parseInt(valueStr);
				if(url == null)	url = "";
				
				JSONObject js = new JSONObject();
				js.put("value", value);
				js.put("image", url);
				js.put("name", nameStr);
				
				mainThread.pushAction(key, js);
				// Clearing the compound key stops the next save or resume from reusing this image.
				mainThread.setKeyValue(key + "|" + KEY_SUFFIX, null);
			} catch (NumberFormatException e) {
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}	
	
	
    /**
     * Prefixes the error1 string to the message and shows it as a short toast.
     */
    public void error(String info) {
    	String errorLabel = getResources().getString(R.string.error1);    	
		displayToast(errorLabel + info);
    }
    
    private void displayToast (String str) {
    	Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
    	toast.show();
    }	
	
}

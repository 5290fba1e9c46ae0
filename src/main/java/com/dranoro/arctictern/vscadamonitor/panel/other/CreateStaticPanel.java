/*
 * Builds a "label-img-view" panel item made of a name and an image URL. Tapping the image opens
 * CategoryGrid with the key "CreateStaticPanel" and type "image". On each resume the screen reads
 * MainThread's value under that same key and, if it is non-empty, downloads it into the preview.
 * Saving reads the name and that stored URL again and passes the item to MainThread.pushAction
 * under "type|server|port", together with an empty input-device array. The panel context (name,
 * type, server, port and index) is reread from the intent extras on every resume.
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
import com.dranoro.arctictern.vscadamonitor.panel.CategoryGrid;
import com.dranoro.arctictern.vscadamonitor.panel.DownLoadImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateStaticPanel extends Activity {
    private EditText nameInput;
    private Button saveButton;
    private TextView resultText;
    private ImageView image;
    
    private String imageURL = null;
	
	private MainThread mainThread = null;
	
	String clientID = null;
	
    private String name = null;
    private String type = null;
    private String server = null;
    private int port = 0;
	private int index = 0;
	
	/**
	 * Key passed to CategoryGrid and used to look up the chosen image in MainThread's key-value
	 * store; onResume and the save handler both read it back.
	 */
	private final String KEY = "CreateStaticPanel";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		UUIDManager uuidManager = UUIDManager.getDeviceIDManager();
    	clientID = uuidManager.getUUID(this);
		
		mainThread = MainThread.getMainThread();
    	
	    setTitle(R.string.item_define_view);
	    setContentView(R.layout.define_panel_lable_img);
	    
	    nameInput = (EditText) findViewById(R.id.name);
	    image = (ImageView) findViewById(R.id.imageView);
	    
	    saveButton = (Button) findViewById(R.id.saveButton);
	    resultText = (TextView) findViewById(R.id.resultLabel);
	    
        image.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key", KEY);
		    	bundle.putString("type", "image");
				
				Intent intent = new Intent();
				intent.setClass(CreateStaticPanel.this, CategoryGrid.class);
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
		
		// The save handler fetches the URL again instead of reusing this value, so the saved item
		// takes whatever is stored at the moment of saving.
		String imageURL = mainThread.getKeyValue(KEY);
		if(imageURL != null && imageURL.length() > 0) {
			new DownLoadImage(image).execute(imageURL);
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
		@Override
		public void onClick(View v) {
			String name = nameInput.getText().toString().trim();
			String URL = mainThread.getKeyValue(KEY);
			
			// Any name passes, including an empty one, so the item is queued even without a name
			// or image. A missing image is saved as an empty "img", which the adapter hides.
			if(	null != name && name.length() >= 0 ||
			    	null != URL && URL.length() >= 0) {
				try {
					JSONObject json = new JSONObject();
					
					json.put("type", "label-img-view");
					json.put("name", name);
					json.put("img", null != URL ? URL : "");
					
					JSONObject jsonChild = new JSONObject();
					jsonChild.put("view", json);
					jsonChild.put("inputDevice", new JSONArray());
					
					// Unlike the device key in CreateNameValuePanel, this key has no index; for
					// example type "t", server "s", port 8080 give "t|s|8080".
					String key = type+"|"+server+"|"+port;
					mainThread.pushAction(key, jsonChild);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}		
	}
}

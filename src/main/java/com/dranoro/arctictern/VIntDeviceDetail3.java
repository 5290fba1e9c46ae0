/*
 * Shows an integer device's detail as a list of three embedded web pages. On resume it hands
 * itself to MainThread and requests the detail. The first detail reply stores the data and
 * attaches the adapter, which makes the list build its rows. Each row is a WebView layout that
 * loads the same template page whatever its position. Status replies only update the stored state.
 */
package com.dranoro.arctictern;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Int ai device detail shown as a list of web pages
 * */
public class VIntDeviceDetail3 extends Activity  implements DeviceDetail{
	private MainThread mainThread = null;
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private int state = -2;
    private String status = null;
    private String ai_type = null;
	

    String clientID = null;
    
    private ListView listView;

	@Override
	@SuppressLint("JavascriptInterface") 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        UUIDManager im = UUIDManager.getDeviceIDManager();
        clientID = im.getUUID(this);
        
		mainThread = MainThread.getMainThread();
		setContentView(R.layout.activity_main);

		// The list stays empty until update attaches the adapter built below.
		listView = (ListView)findViewById(R.id.head);
		
		// The adapter is built here but not attached, so no row views exist before the first
		// detail reply.
		adapter = new WebViewAdapter(this);
	}
	
	@Override
	public void onResume(){
	   super.onResume();
	   try{
		mainThread.setAct_device_detail(this);
		// Expects extras "id", "name", "server", "port" and "type". Any exception here is printed
		// and the detail request is skipped.
		Bundle b = getIntent().getExtras();
		deviceID = b.getString("id");
		deviceName = b.getString("name");
		server =  b.getString("server");
		port = b.getInt("port");
		ai_type = b.getString("type");

		setTitle(deviceName);
		
		mainThread.deviceDetail(clientID, deviceID, server, port);
	   }catch(Exception ex){
		   ex.printStackTrace();
	   }
	}
	
	private int webViewLoaded1 = 0;
	private int webViewLoaded2 = 0;
	private int webViewLoaded3 = 0;

	@Override
	public void update(JSONObject jsonObj, int state) 
	{
		this.jsonObj = jsonObj;
		this.state = state;
		
		// Setting the adapter on each detail reply makes the list rebuild its three rows, which
		// reloads each row's page.
		listView.setAdapter(adapter);
	}

	public void update(JSONObject jsonObj, double state) 
	{
	}
	
	@Override
	public void updateStatus(JSONObject update) 
	{
		if(update!= null){
	    	try {
	    		int stat = update.getInt("status");
            	// The value is stored only; nothing on screen changes on a status reply.
            	this.state = stat;
	    	}catch (JSONException e1) {
	    		e1.printStackTrace();
	    	}
    	}
	}
    
 	private void displayToast(String text) {
	    int duration = Toast.LENGTH_SHORT;
	    Toast toast = Toast.makeText(VIntDeviceDetail3.this, text, duration);
	    toast.show();
	}

	@Override
	public void error(String info){
		String error1 = this.getResources().getString(R.string.error1);
		displayToast(error1 + info);
	}
	
	
	/**
	 * Field initializers run when the activity is constructed, before onCreate. So this null does
	 * not overwrite the adapter created there.
	 */
	WebViewAdapter adapter = null;
	/**
	 * Adapter with exactly three rows and no backing data; the position only sets the row id.
	 */
	public class WebViewAdapter extends BaseAdapter {
        private LayoutInflater   layoutInflater;
        
        private Context context;
		
        public WebViewAdapter(Context context) {
        	this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }
 
        @Override
        public int getCount() {
        	// The row count is fixed and does not depend on the device data.
        	return 3;
        }
 
        @Override
        public Object getItem(int position) {
        	// No item objects back the rows.
        	return null;
        }
 
        @Override
        public long getItemId(int position) {
            return position;
        }
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates the faq layout only when the list offers no recycled row. A recycled row is
            // reused and its page is loaded again.
            if(null == convertView){
            	convertView = this.layoutInflater.inflate(R.layout.faq, null);
            }
           
            WebView webview = ((WebView)convertView.findViewById(R.id.webView1));
            // The page is loaded on every getView call, so scrolling or rebinding a row reloads
            // it.
            webview.loadUrl("http://www.devicecloud.example/public/devicecloud/template/main_frame_g1.html");
            
            return convertView;
        }
        
        @JavascriptInterface   
    	public void reset(String jsonstr) {
    			
    		// param jsonstr is json {"value":3}
    		
    		displayToast("reset:" + jsonstr);
    	}
        
		/*
		 * update listitem
		 * */
		public void updateItem(){				
		}
		
	    /**
	     * Has no body, so calling it changes nothing.
	     */
	    public void updateUI(){
        }
        
	}
		
};

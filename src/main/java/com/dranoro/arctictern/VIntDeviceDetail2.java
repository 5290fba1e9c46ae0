/*
 * Shows an integer device's value inside a web page instead of native views. Like the native
 * screen, it hands itself to MainThread and requests the detail on resume. It renders by calling
 * the page's show function with a small JSON payload. The page can also push a value back through
 * reset, which is exposed to its scripts as "hostenv". Rendering waits on two conditions: the page
 * has finished loading and a detail reply has arrived.
 */
package com.dranoro.arctictern;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Int ai device detail shown in a web page
 * */
public class VIntDeviceDetail2 extends Activity  implements DeviceDetail{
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
    
    private WebView webView;
    
    /**
     * Stays 0 until the template page first finishes loading, then becomes 1. updateUI returns
     * early while it is 0.
     */
    private int webViewLoaded = 0;
    
	@Override
	@SuppressLint("JavascriptInterface") 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        UUIDManager im = UUIDManager.getDeviceIDManager();
        clientID = im.getUUID(this);
        
		mainThread = MainThread.getMainThread();
		setContentView(R.layout.faq);
		webView = ((WebView)findViewById(R.id.webView1));
		webView.getSettings().setJavaScriptEnabled(true);  
		// Makes this activity's @JavascriptInterface methods, here reset, callable from page
		// scripts under the name hostenv.
		webView.addJavascriptInterface(this, "hostenv");
	}
	
	@Override
	public void onResume(){
	   super.onResume();
	   // Any exception in this block, such as missing intent extras, is printed. The remaining
	   // steps, including loading the page, are then skipped.
	   try{
		mainThread.setAct_device_detail(this);
		Bundle b = getIntent().getExtras();
		deviceID = b.getString("id");
		deviceName = b.getString("name");
		server =  b.getString("server");
		port = b.getInt("port");
		ai_type = b.getString("type");

		setTitle(deviceName);
		
		mainThread.deviceDetail(clientID, deviceID, server, port);
		
        webView.loadUrl("http://www.devicecloud.example/public/devicecloud/template/main_frame_g1.html");
        
		webView.setWebViewClient(new WebViewClient(){    
		      @Override
		      public void onPageFinished(WebView view, String url) {
		    	  // Once the page is ready, this pushes whatever state arrived while it was still
		    	  // loading.
		    	  VIntDeviceDetail2.this.webViewLoaded = 1;
		    	  updateUI();
		      }
		    });
	   }catch(Exception ex){
		   ex.printStackTrace();
	   }
	}
	
	@JavascriptInterface   
	public void reset(String jsonstr) {
			
		// param jsonstr is json {"value":3}
		
		displayToast("reset:" + jsonstr);
		
		// WebView calls interface methods on a background thread, so parsing and the view update
		// are posted to the UI thread. The final copy lets the Runnable capture the argument.
		final String md = jsonstr;
		
		VIntDeviceDetail2.this.runOnUiThread(new Runnable() {
			@Override
			 public void run() {
				JSONTokener jsp = new JSONTokener(md);
				JSONObject jt;
				try {
					jt = (JSONObject)(jsp.nextValue());

					// A payload without an int "value" throws here and leaves state unchanged.
					state = jt.getInt("value");
					
					updateUI();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	
	@Override
	public void update(JSONObject jsonObj, int state) 
	{
		this.jsonObj = jsonObj;
		// Only this overload sets jsonObj, and updateUI requires jsonObj before it renders.
		this.state = state;

    	this.updateUI();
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
            	this.state = stat;
            	
            	updateUI();
	    	}catch (JSONException e1) {
	    		e1.printStackTrace();
	    	}
    	}
	}
	
    public void updateUI(){
            
    	if(this.webViewLoaded == 0){
    		return;
    	}
            
    	try {	
    	    // Until a detail reply has set jsonObj, status changes and page resets are stored in
    	    // state but not shown.
    	    if(null != this.jsonObj) {
	    		JSONObject json = new JSONObject();
				json.put("value", this.state);
			
				// For example, state 7 produces the call show('{"value":7}'), so the page receives
				// the JSON as a string argument.
				this.webView.loadUrl("javascript:show('" + json.toString() + "')");
				
    	    }
    	} catch (JSONException ex) {
    		ex.printStackTrace();
    	}
    	
            
    }
    
 	private void displayToast(String text) {
	    int duration = Toast.LENGTH_SHORT;
	    Toast toast = Toast.makeText(VIntDeviceDetail2.this, text, duration);
	    toast.show();
	}

	@Override
	public void error(String info){
		String error1 = this.getResources().getString(R.string.error1);
		displayToast(error1 + info);
	}

}

/*
 * Fills a web template with fixed sample data and takes no part in the MainThread exchange. On
 * resume it loads the template page. Once loading finishes, it calls the page's updateData
 * function with one JSON payload describing three embedded frames and three integer inputs. The
 * DeviceDetail callbacks have empty bodies, so calls to them change nothing here.
 */
package com.dranoro.arctictern;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web page device detail filled with fixed sample data
 * */
public class VIntDeviceDetail4 extends Activity  implements DeviceDetail{
	private WebView webView;
    
    /**
     * Set to 1 by onPageFinished. updateUI sends nothing while it is 0.
     */
    private int webViewLoaded = 0;

	@Override
	@SuppressLint("JavascriptInterface") 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		setTitle(R.string.title_faq);
		setContentView(R.layout.faq);
		webView = ((WebView)findViewById(R.id.webView1));
		webView.getSettings().setJavaScriptEnabled(true);  
		// Exposes this activity to page scripts under the name hostenv.
		webView.addJavascriptInterface(this, "hostenv");
		
	}
	
	@Override
	public void onResume(){
	   super.onResume();
	   try{
		// The WebViewClient set below receives onPageFinished, which triggers updateUI.
		webView.loadUrl("http://www.devicecloud.example/public/devicecloud/template/main_frame_g2.html");
        
		webView.setWebViewClient(new WebViewClient(){    
		      @Override
		      public void onPageFinished(WebView view, String url) {
		    	  // Each finished load, including the one started on every resume, sends the
		    	  // sample payload again.
		    	  VIntDeviceDetail4.this.webViewLoaded = 1;
		    	  updateUI();
		      }
		    });
	   }catch(Exception ex){
		   ex.printStackTrace();
	   }
	}
	
	/**
	 * Empty, so detail replies are ignored on this screen.
	 */
	@Override
	public void update(JSONObject jsonObj, int state) 
	{
	}
	
	/**
	 * Empty, so status replies are ignored as well.
	 */
	@Override
	public void updateStatus(JSONObject update) 
	{
	}

    private void displayToast(String text) {
	    int duration = Toast.LENGTH_SHORT;
	    Toast toast = Toast.makeText(VIntDeviceDetail4.this, text, duration);
	    toast.show();
	}

	@Override
	public void error(String info){
		String error1 = this.getResources().getString(R.string.error1);
		displayToast(error1 + info);
	}


	public void updateUI() {
		
		if(this.webViewLoaded == 0){
    		return;
    	}
        
        try {
        	
        	// Each io entry has an id, a type, a value and a min..max range. For example, io1
        	// holds 24 within 0..30, while io2 uses 0..1 with value 1.
        	JSONObject io1 = new JSONObject();
        	io1.put("id", "123456");
        	io1.put("type", "int");
        	io1.put("value", 24);
        	
        	io1.put("min", 0);
        	io1.put("max", 30);
			
            JSONObject io2 = new JSONObject();
            io2.put("id", "876655");
            io2.put("type", "int");
            io2.put("value", 1);
            
            io2.put("min", 0);
            io2.put("max", 1);
            
            JSONObject io3 = new JSONObject();
            io3.put("id", "9999999");
            io3.put("type", "int");
            io3.put("value", 25);
            
            io3.put("min", 0);
            io3.put("max", 30);
            
            // Each template entry names a page to embed, with its CSS width and height and a
            // caption.
            JSONObject t1 = new JSONObject();
            t1.put("src", "http://www.devicecloud.example/public/devicecloud/template/main_frame_g3.html");
            t1.put("width", "100%");
            t1.put("height", "200px");
            t1.put("name", "Temperature value:");
            
            
            JSONObject t2 = new JSONObject();
            t2.put("src", "http://www.devicecloud.example/public/devicecloud/template/main_frame_g4.html");
            t2.put("width", "100%");
            t2.put("height", "200px");
            t2.put("name", "Air conditioner power");
            
            JSONObject t3 = new JSONObject();
            t3.put("src", "http://www.devicecloud.example/public/devicecloud/template/main_frame_g5.html");
            t3.put("width", "100%");
            t3.put("height", "600px");
            t3.put("name", "Update air conditioner temperature");
            
            // JSONArray keeps insertion order, so the page receives t1, t2, t3 and io1, io2, io3
            // in that order.
            JSONArray t_array = new JSONArray();
            t_array.put(t1);
            t_array.put(t2);
            t_array.put(t3);
			
            JSONArray io_array = new JSONArray();
            io_array.put(io1);
            io_array.put(io2);
            io_array.put(io3);
        	
            JSONObject json = new JSONObject();
            json.put("template", t_array);
            json.put("io", io_array);
            
			// The payload has the form {"template":[...],"io":[...]}. It is passed to updateData
			// as a single-quoted string.
			this.webView.loadUrl("javascript:updateData('" + json.toString() + "')");
			
        } catch (JSONException ex) {
			ex.printStackTrace();
		}
    
    
   }

}

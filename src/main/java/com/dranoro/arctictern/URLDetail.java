/*
 * Device detail screen that shows a web page whose address comes from the device's data. On each
 * resume it registers itself with MainThread as the device-detail receiver, reads the device and
 * connection extras, titles itself with the device name, and requests the detail. update() takes
 * the reply's "s1" value and loads it in the WebView when it is an http or https address. Status
 * updates are ignored, and errors are shown as a toast after the error1 text.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONObject;

public class URLDetail extends Activity implements DeviceDetail{
	private WebView webView;
	
	private MainThread mainThread = null;
	private JSONObject jsonObj = null;
	private String deviceID = null;
	private String deviceName = null;
	private String server = null;
	private int port = 0;
	private String type = null;
	
	String clientID = null;
	
	/**
	 * Status messages have no effect on this screen.
	 */
	@Override
	public void updateStatus(JSONObject jsonObj1) {}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
        mainThread = MainThread.getMainThread();
        
        setContentView(R.layout.faq);
        webView = (WebView)findViewById(R.id.webView1);
        // JavaScript is turned on for whatever page update() later loads.
        webView.getSettings().setJavaScriptEnabled(true);
    }

	@Override
	public void onResume() {
		super.onResume();
		// Registration repeats on every resume, before the detail request below is sent.
		mainThread.setAct_device_detail(this);
		Bundle bundle = getIntent().getExtras();
		deviceID = bundle.getString("id");
		deviceName = bundle.getString("name");
		server = bundle.getString("server");
		port = bundle.getInt("port");
		type = bundle.getString("type");
		setTitle(deviceName);
		mainThread.deviceDetail(clientID, deviceID, server, port);
	}
	
	@Override
	public void update(JSONObject jsonObj1, int flag) {
		jsonObj = jsonObj1;
		try {
			String url = jsonObj.getString("s1");
			if (null != url && url.length() > 0){
				// Only addresses starting with "http:" or "https:" are loaded. Other addresses, empty
				// values and a missing "s1" (the exception is caught) leave the page unchanged.
				if (url.startsWith("http:") || url.startsWith("https:")){
					webView.loadUrl(url);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void displayToast(String msg){
    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
    
    @Override
    public void error(String msg){
    	String errorMessage = getResources().getString(R.string.error1);
    	displayToast(errorMessage + msg);
	}
}

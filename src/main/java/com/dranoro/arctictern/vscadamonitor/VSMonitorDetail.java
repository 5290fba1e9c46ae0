/*
 * Runs a device's monitoring panel as a web page inside a WebView and links that page to
 * MainThread. onResume registers the activity for device-detail and IO-write callbacks and
 * requests the device detail. update then shows either the WebView layout or the not-running
 * layout, depending on which keys the detail holds. When the panel page finishes loading,
 * webViewLoaded is set and initPanelData pushes panel, io and value into the page's loadData
 * function; later, updateStatus replaces "value" and pushes the same bundle through updateIO. The
 * page calls back through the "hostenv" JavaScript interface into writeIO and readIO, which
 * forward to MainThread only while the WebView's URL has the panel's scheme, host and port.
 */
package com.dranoro.arctictern.vscadamonitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dranoro.arctictern.DeviceDetail;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VSMonitorDetail extends Activity implements DeviceDetail, WriteIO{

	private MainThread mainThread = null;

	private JSONObject jsonObj = null;
	private String deviceID=null;
	private String deviceName = null;
	private String server=null;
	private int port=0;
	private String type=null;
	private int state = -2;
	String clientID = null;
	
	/**
	 * Taken from the detail's "creator" key. writeIO and readIO send nothing while it is null or
	 * empty.
	 */
	String _username = null;
	
	private WebView webView = null;
	/**
	 * Stays 0 until onPageFinished first fires and is 1 afterwards. It gates every push of script
	 * into the page.
	 */
	private int webViewLoaded = 0;
	/**
	 * URL of the loaded panel page; isPanelPage uses it as the expected origin.
	 */
	private String panelSrc = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UUIDManager deviceIDManager = UUIDManager.getDeviceIDManager();
		clientID = deviceIDManager.getUUID(this);
		mainThread = MainThread.getMainThread();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Registration sits in onResume, so it is repeated each time the activity comes back to
		// the foreground.
		mainThread.setAct_device_detail(this);
		mainThread.setAct_write_io(this);
		Bundle bundle = this.getIntent().getExtras();
		
		this.deviceID = bundle.getString("id");
		this.deviceName = bundle.getString("name");
		this.server= bundle.getString("server");
		this.port= bundle.getInt("port");
		this.type= bundle.getString("type");
		
		setTitle(this.deviceName);
		
		mainThread.deviceDetail(clientID, this.deviceID, this.server, this.port);
	}
	
	/**
	 * Only the first entry of "panel" is used. Only the types "panel-custom-src" and
	 * "panel-table-based" load a page; any other type is reported through error. At that point the
	 * page has not loaded, so that report appears only as a toast.
	 */
	private void loadPanelAndInitData() {
		
		try{
			if(this.jsonObj != null && this.jsonObj.has("value") && this.jsonObj.has("io") && this.jsonObj.has("panel") 
					&& this.webView != null )
			{
				JSONArray arr = this.jsonObj.getJSONArray("panel");
				if( arr.length() > 0 ){
					JSONObject view = arr.getJSONObject(0);
					String temp_type = view.getString("type");
					String temp_src = view.getString("src");
					if(temp_type.equalsIgnoreCase("panel-custom-src") || temp_type.equalsIgnoreCase("panel-table-based"))
					{
						this.panelSrc = temp_src;
						this.webView.loadUrl(temp_src);
						
						// onPageFinished can fire again on later page loads in this WebView, and
						// each time it reruns initPanelData.
						this.webView.setWebViewClient(new WebViewClient(){
							@Override
							public void onPageFinished(WebView v, String url){
								webViewLoaded = 1;
	
								initPanelData();
							}
						});
					}
					else
					{
						error(this.getResources().getString(R.string.desc_unsupported_view_type)+ temp_type);
					}
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}catch( Exception ee ){
			ee.printStackTrace();
		}
	}

	/**
	 * A detail must carry value, io, panel and creator to get the WebView layout; if any is
	 * missing, the device_not_running layout is shown. Each qualifying call sets the layout again,
	 * looks the WebView up again and reloads the panel.
	 */
	@SuppressLint("JavascriptInterface")
	@Override
	public void update(JSONObject jsonObj, int state ) {
		try {
			this.jsonObj = jsonObj;
			this.state = state;
			
			if(this.jsonObj != null && this.jsonObj.has("value") && this.jsonObj.has("io") && this.jsonObj.has("panel") 
					 && this.jsonObj.has("creator"))
			{
				this._username = this.jsonObj.getString("creator");
				setContentView(R.layout.faq);
				
				webView = (WebView) findViewById(R.id.webView1);
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setBlockNetworkImage(false);

				// Exposes this activity's @JavascriptInterface methods, writeIO and readIO, to
				// page script under the name hostenv.
				webView.addJavascriptInterface(this, "hostenv");
				
				loadPanelAndInitData();
			}
			else
			{
				setContentView(R.layout.device_not_running);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateStatus(JSONObject jsonObj) {
		
		try {
			// Status messages without "data", and any that arrive before the page has loaded, are
			// dropped. The new "data" object replaces "value" whole and is not merged into it.
			if(jsonObj.has("data") )
			{
				if(this.jsonObj != null && this.jsonObj.has("value") && this.jsonObj.has("io") && this.jsonObj.has("panel") 
						&& this.webViewLoaded == 1)
				{
					this.jsonObj.put("value", jsonObj.getJSONObject("data"));
							
					this.updatePanelIOData();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the same panel, io and value bundle as initPanelData but calls the page's updateIO.
	 * JSONObject.quote turns the JSON text into a JavaScript string literal, so the page receives
	 * a string to parse, not an object.
	 */
	public void updatePanelIOData(){
		
		if(this.webViewLoaded != 0){
			try {
				JSONObject obj = new JSONObject();
				obj.put("panel", this.jsonObj.getJSONArray("panel"));
				obj.put("io", this.jsonObj.getJSONArray("io"));
				obj.put("value", this.jsonObj.getJSONObject("value"));

				webView.loadUrl("javascript:updateIO(" + JSONObject.quote(obj.toString()) + ")");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called after the page loads; it sends the full current state to the page's loadData
	 * function.
	 */
	public void initPanelData(){
		
		if(this.webViewLoaded != 0){
			
			try {
				JSONObject obj = new JSONObject();
				obj.put("panel", this.jsonObj.getJSONArray("panel"));
				obj.put("io", this.jsonObj.getJSONArray("io"));
				obj.put("value", this.jsonObj.getJSONObject("value"));
				webView.loadUrl("javascript:loadData(" + JSONObject.quote(obj.toString()) + ")");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void ok(String desc) {
		
	}

	private boolean isPanelPage() {
		if (this.webView == null || this.panelSrc == null) {
			return false;
		}
		String current = this.webView.getUrl();
		if (current == null) {
			return false;
		}
		Uri expected = Uri.parse(this.panelSrc);
		Uri actual = Uri.parse(current);
		return expected.getScheme() != null
				&& expected.getScheme().equalsIgnoreCase(actual.getScheme())
				&& TextUtils.equals(expected.getHost() == null ? null : expected.getHost().toLowerCase(),
						actual.getHost() == null ? null : actual.getHost().toLowerCase())
				&& expected.getPort() == actual.getPort();
	}
	
	private void displayToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void error(final String data) {
		String info = this.getResources().getString(R.string.error1) + data;

		displayToast(info);
		
		if(this.webViewLoaded != 0  && this.webView != null){
			String str = this.getResources().getString(R.string.error1) + data;

			webView.loadUrl("javascript:updateInfo(" + JSONObject.quote(str) + ")");
		}

	}

	@JavascriptInterface
	public void writeIO(final String data){
		// JavascriptInterface calls arrive on a WebView background thread, and WebView.getUrl
		// inside isPanelPage must run on the UI thread, hence runOnUiThread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (!isPanelPage()) {
					return;
				}
				// Input that is not a JSON object is ignored without a message. An object without
				// a string "id" throws and is caught below.
				JSONTokener jsonParser = new JSONTokener(data);

				try {
					Object value = jsonParser.nextValue();
					if (!(value instanceof JSONObject)) {
						return;
					}
					JSONObject obj = (JSONObject) value;
					
					String fullID = obj.getString("id");
					// The device id is the text before the first dot, so "dev7.io3" gives "dev7".
					// An id with no dot is ignored.
					int dot = fullID.indexOf(".");
					if (dot < 0) {
						return;
					}
					String _deviceID = fullID.substring(0, dot);
					if (_deviceID != null && _deviceID.length() > 0 && _username != null && _username.length() > 0) {
						// The whole object text is forwarded, not just its id.
						mainThread.writeIOCmd(_username, _deviceID, obj.toString(), server, port);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void readIO(final String data) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (!isPanelPage()) {
					return;
				}
				JSONTokener jsonParser = new JSONTokener(data);

				try {
					Object value = jsonParser.nextValue();
					if (!(value instanceof JSONObject)) {
						return;
					}
					JSONObject obj = (JSONObject) value;
					String fullID = obj.getString("id");
					// Uses the same device-id split as writeIO.
					int dot = fullID.indexOf(".");
					if (dot < 0) {
						return;
					}
					String _deviceID = fullID.substring(0, dot);
					if (_deviceID != null && _deviceID.length() > 0 && _username != null && _username.length() > 0) {
						mainThread.readIOCmd(_username, _deviceID, obj.toString(), server, port);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

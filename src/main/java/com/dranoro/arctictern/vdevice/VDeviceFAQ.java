/*
 * Shows the virtual-device FAQ: onCreate sets the title and enables JavaScript in the layout's
 * WebView, and onResume loads the bundled vdevicefaq.html asset, so the page reloads each time the
 * screen returns.
 */
package com.dranoro.arctictern.vdevice;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dranoro.arctictern.R;

public class VDeviceFAQ extends Activity {
	private WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.title_vdeivce_faq);
		
		setContentView(R.layout.faq);
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本 
	}
	
	@Override   
	public void onResume(){
		super.onResume();
		try { 
			webView.loadUrl("file:///android_asset/vdevicefaq.html");
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}
		
	}
}

/*
 * Shows the about page: onCreate sets the title and layout and turns on JavaScript in its WebView,
 * and onResume reloads the bundled about.html asset every time the screen returns, logging any
 * exception instead of failing.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class About extends Activity{
	private WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTitle(R.string.item_about);
		setContentView(R.layout.faq);
		webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
	}
	@Override
	public void onResume() {
		super.onResume();
		try{
			webView.loadUrl("file:///android_asset/about.html");
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}

/*
 * Shows the bundled faq.html asset in a WebView with JavaScript enabled, and reloads it on every
 * resume.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class FAQ extends Activity {
		
	private WebView webView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_faq);
		setContentView(R.layout.faq);
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
	}
	
	public void onResume() {
		super.onResume();

		try {

			// Any exception from loading is printed, and the view keeps whatever it showed before.
			webView.loadUrl("file:///android_asset/faq.html");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}

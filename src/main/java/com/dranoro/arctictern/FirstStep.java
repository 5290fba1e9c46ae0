/*
 * Shows the bundled firststep.html asset in a WebView with JavaScript enabled, reusing the faq
 * layout, and reloads it on every resume.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class FirstStep extends Activity {
	private WebView webView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_first_step);
		setContentView(R.layout.faq);
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
	}
	
	public void onResume() {
		super.onResume();

		try {

			// Any exception from loading is printed, and the view keeps its previous content.
			webView.loadUrl("file:///android_asset/firststep.html");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}

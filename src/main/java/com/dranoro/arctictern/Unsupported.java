/*
 * Shows a bundled page, unsupported.html from the app's assets, in a JavaScript-enabled WebView.
 * The page is loaded again on every resume, and any exception from loading is printed instead of
 * thrown.
 */
package com.dranoro.arctictern;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class Unsupported extends Activity{
	private WebView webView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_unsupported);
        setContentView(R.layout.faq);
        webView = (WebView)findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
    }

	@Override
	public void onResume() {
		super.onResume();
		try {
			webView.loadUrl("file:///android_asset/unsupported.html");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

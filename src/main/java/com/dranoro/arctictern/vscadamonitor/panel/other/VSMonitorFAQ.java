/*
 * Shows a FAQ page bundled in the app's assets inside a WebView, with JavaScript turned on before
 * the page loads.
 */
package com.dranoro.arctictern.vscadamonitor.panel.other;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dranoro.arctictern.R;

public class VSMonitorFAQ extends Activity {
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.title_vmonitor_faq);
		setContentView(R.layout.faq);
		
		this.webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = this.webView.getSettings();
		webSettings.setJavaScriptEnabled(true);	
	}
	
    @Override
    public void onResume() {
        super.onResume();
        
        try {
        	// Loading here instead of in onCreate reloads the page each time the screen returns to
        	// the foreground.
        	this.webView.loadUrl("file:///android_asset/vsmonitorfaq.html");
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
    }
}

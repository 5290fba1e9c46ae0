/*
 * Shows a help page bundled in the app's assets inside a WebView, with JavaScript turned on.
 */
package com.dranoro.arctictern.vmonitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dranoro.arctictern.R;

public class VMonitorFAQ extends Activity{

	private WebView webView;
	
	/**
	 * Called when the activity is first created.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.title_vmonitor_faq);
        setContentView(R.layout.faq);
        
        this.webView = (WebView)this.findViewById(R.id.webView1);
        
        
        this.webView.getSettings().setJavaScriptEnabled(true); 
        
        
    }
	
	@Override  
    public void onResume(){
		super.onResume(); 
	
		try {
			// The page loads in onResume rather than onCreate, so it loads again each time the
			// screen returns; any failure is only printed.
			this.webView.loadUrl("file:///android_asset/vmonitorfaq.html");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
}

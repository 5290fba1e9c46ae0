/*
 * Shows the rule FAQ page bundled in the app's assets in a WebView with JavaScript enabled,
 * loading it again on each resume.
 */
package com.dranoro.arctictern.rule;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dranoro.arctictern.R;

public class RuleFAQ extends Activity {
	private WebView webView;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitle(R.string.title_faqrule);
        
        setContentView(R.layout.faq);
        
        webView = (WebView)findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
	}
	
	
	
	public void onResume(){
		super.onResume();
		
		try {
			webView.loadUrl("file:///android_asset/rulefaq.html");
			
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}

package com.renrador.smandroid.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import roboguice.util.Ln;

public class WebViewActivity extends AbstractBaseActivity {
    
    public static final String INTENT_EXTRA_URL = "INTENT_EXTRA_URL";
    public static final String INTENT_EXTRA_DELEGATE = "INTENT_EXTRA_DELEGATE";
    
    WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(INTENT_EXTRA_URL);
        
        webView = new WebView(this);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
	    	@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		boolean handled = false;
	    		// The \Q…\E pair quotes the scheme literally, so the match is a plain prefix test.
	    		if (url.matches("\\Qexampleapp://\\E.*")) {
	    			Ln.d("OPEN URL", url);
	    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	                startActivityWithDefaultAnimation(intent);
	                handled = true;
	                finish();
	    		}
	            return handled;
	        }
	    });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        setContentView(webView);
    }
    
}

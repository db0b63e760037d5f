/*
 * Shows help pages in a WebView, choosing French or English pages by device language, and makes
 * back walk the page history before the screen closes.
 */
package com.pellevex.bearingcompass;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpActivity extends Activity {

	private WebView webView;  
	
	@Override
	public void onBackPressed() {
	    if(webView.canGoBack()) {
	        webView.goBack();
	    } else {
	        finish();
	    }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);

		webView = (WebView) this.findViewById(R.id.help_activity_webview);
		// A plain WebViewClient keeps followed links loading inside this view.
		webView.setWebViewClient(new WebViewClient());
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);    
		
		// ISO 639-2 codes have three letters, so French is "fra"; every other language gets the
		// English pages.
		String language = this.getResources().getConfiguration().locale.getISO3Language();
		if (language.equals("fra"))
		{
		    webView.loadUrl("http://www.compass-maker.example/apps/bearingcompass/help/fr/toc.html");
		} else {
		    webView.loadUrl("http://www.compass-maker.example/apps/bearingcompass/help/en/toc.html");
		}
	}
}

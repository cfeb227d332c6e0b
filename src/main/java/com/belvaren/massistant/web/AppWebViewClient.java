/*
 * Routes page events and navigation for a WebView hosted by Main. Load errors and finished loads
 * go to an optional PageLoadCallback. Navigation is intercepted: URLs containing
 * market.android.com open in another app through an ACTION_VIEW intent, and every other URL is
 * loaded back into the same view.
 */
package com.belvaren.massistant.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvaren.massistant.Main;
import com.belvaren.massistant.PageLoadCallback;
import com.belvaren.massistant.util.PackageUtil;

public final class AppWebViewClient extends WebViewClient {

	/**
	 * Optional listener. While it is null, page events are dropped; switchOffEntertainmentMode
	 * sets it to null.
	 */
	private transient PageLoadCallback callback;	
	private Main main;

	public AppWebViewClient(Main main) {
		this.main = main;
	}
	
	public final void setCallback(PageLoadCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if (callback != null) {
			callback.onPageFailed();
		}
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		// Once Main is finishing or destroyed, the callback is skipped, so listeners never act on
		// an activity that is going away.
		if ((main.isFinishing())
				|| (main.isDestroyed())) {
			return;
		}
		if (callback != null) {
			callback.onPageLoaded();
		}
	}
	
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    	
        if (url.contains("market.android.com")) {
            boolean httpUrl = url.startsWith("http://") == true || url.startsWith("https://") == true;
            boolean androidMarketInstalled = PackageUtil.isMarketAvailable(
                    this.main.getApplicationContext());

            if (httpUrl && androidMarketInstalled) {
                url = url.replace("https://market.android.com/", "market://");
                url = url.replace("http://market.android.com/", "market://");
            } else if (!httpUrl && !androidMarketInstalled) {
                boolean marketUrl = url.startsWith("market://");

                if (marketUrl) {
                    url = url.replace("market://", "http://market.android.com/");
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.main.startActivity(intent);
        } else {
            view.loadUrl(url);
        }

        // Always returns true, so the WebView never navigates on its own; plain URLs are loaded
        // explicitly above.
        return true;
    }

}

/*
 * Routes web links: links with the market scheme, and links on the market web host, go to an
 * external viewer through a VIEW intent, while all other links load in the same WebView. A
 * progress bar is shown when a page starts loading and hidden when it finishes.
 */
package com.belvaren.massistant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Открывает ссылки на маркет внешним приложением, остальные загружает в WebView,
 * показывая индикатор загрузки.
 */
final class ProgressWebViewClient extends WebViewClient {

    private Main main;
    private ProgressBar progressBar;

    ProgressWebViewClient(Main main, ProgressBar progressBar) {
    	super();
        this.main = main;
        this.progressBar = progressBar;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme().toLowerCase().equals("market"))
            main.startActivity(new Intent("android.intent.action.VIEW", uri));
        else if (url.contains("market.android.com")) {
            // Both the https and the http prefix are replaced with the market scheme, which turns
            // a web link into a market-scheme link.
            String marketUrl = url.replace("https://market.android.com/", "market://").replace("http://market.android.com/", "market://");
            Uri marketUri = Uri.parse(marketUrl);
            main.startActivity(new Intent("android.intent.action.VIEW", marketUri));
        } else
            view.loadUrl(url);
        // Returning true tells the WebView not to load the URL itself; the else branch loads it
        // explicitly.
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap icon) {
        super.onPageStarted(view, url, icon);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
    }

}

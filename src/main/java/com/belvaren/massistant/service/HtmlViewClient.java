/*
 * Turns WebView page-load callbacks into one success flag on the given HtmlService. A finished
 * page sets loaded to true, while an HTTP auth request, an SSL error or a load error sets it to
 * false. Each callback then releases the service's latch, if one is set, so a waiting thread can
 * read the flag.
 */
package com.belvaren.massistant.service;

import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HtmlViewClient extends WebViewClient {

	private HtmlService service;

	HtmlViewClient(HtmlService htmlService) {
		this.service = htmlService;
	}

	HtmlViewClient(HtmlService htmlService, byte unused) {
		this(htmlService);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		notifyLoaded(true);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		notifyLoaded(false);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		notifyLoaded(false);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		notifyLoaded(false);
	}

	private void notifyLoaded(boolean result) {
		// The flag is written before countDown, so a waiter woken by the latch sees the new value.
		service.loaded = result;
		if (service.latch != null) {
			service.latch.countDown();
		}
	}
}

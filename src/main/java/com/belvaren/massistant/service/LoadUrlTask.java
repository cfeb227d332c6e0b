package com.belvaren.massistant.service;

import android.webkit.WebView;

/**
 * The client is set before loadUrl so this load's callbacks go to service.viewClient.
 */
final class LoadUrlTask implements Runnable {

	private HtmlService service;
	private WebView view;
	private String url;

	/**
	 * Constructs new task
	 * 
	 * @param hss
	 *            HtmlService to use
	 * @param webView
	 *            WebView instance
	 * @param url
	 *            url to load
	 */
	LoadUrlTask(HtmlService hss, WebView webView, String url) {
		this.service = hss;
		this.view = webView;
		this.url = url;
	}

	@Override
	public void run() {
		view.setWebViewClient(HtmlService.getWebViewClient(service));
		view.loadUrl(url);
	}
}

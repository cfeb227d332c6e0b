/*
 * Runnable that puts HTML into a WebView and gets it captured as a bubble image. On a fresh load
 * it installs a WebLoadProgressClient, which posts the capture once progress reaches 100, then
 * loads the HTML against the asset base URL. With fromCache set, it posts the capture of the
 * already loaded page straight away. Nothing happens once ViewUtil's static instance is null.
 */
package com.belvaren.massistant.view;

import android.webkit.WebView;
import android.widget.ImageView;

import com.belvaren.massistant.engine.AssetLoader;
import com.belvaren.massistant.engine.StateType;

/**
 * Web content loader task.
 */
final class WebPageLoader implements Runnable {
    private WebView webView;
    private boolean fromCache;
    private String html;
    final ImageView image;
    final StateType mode;
    final ViewUtil viewUtil;

    WebPageLoader(ViewUtil viewUtil, boolean fromCache, WebView webView, ImageView image, StateType mode,
                  String html) {
        super();
        this.viewUtil = viewUtil;
        this.fromCache = fromCache;
        this.webView = webView;
        this.image = image;
        this.mode = mode;
        this.html = html;
    }

    /**
     * Load html content or show the already loaded page.
     */
    @Override
    public final void run() {
        // Stops if the ViewUtil instance was cleared before this posted task ran.
        if (ViewUtil.instance == null) {
            return;
        }
        if (!fromCache) {
            final String baseUrl = AssetLoader.baseUrl();
            // The client is set before loading so that it receives the progress reports of this
            // load.
            webView.setWebChromeClient(new WebLoadProgressClient(this));
            try {
                // Relative references in the HTML resolve against the base URL; a
                // NullPointerException from loading is caught, and then no capture is posted.
                webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8",
                        null);
            } catch (NullPointerException ex) {
                // ignored
            }

        } else {
            ViewUtil.postBubbleCapture(viewUtil, webView, image, mode);
        }
    }

}

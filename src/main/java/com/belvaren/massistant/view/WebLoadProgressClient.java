package com.belvaren.massistant.view;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Notified of rendering progress.
 */
final class WebLoadProgressClient extends WebChromeClient {
    private WebPageLoader loader;

    WebLoadProgressClient(WebPageLoader pageLoader) {
        super();
        this.loader = pageLoader;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        // Every report at 100 or above posts the bubble capture, so the page may be shown more than
        // once.
        if (progress >= 100) {
            ViewUtil.postBubbleCapture(loader.viewUtil, view, loader.image, loader.mode);
        }
    }
}

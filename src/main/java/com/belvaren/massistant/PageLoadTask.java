/*
 * Runnable that loads a skill page into the entertainment web view and attaches the given load
 * callback to it.
 */
package com.belvaren.massistant;

final class PageLoadTask implements Runnable
{
    private Main main;
    
    private PageLoadCallback callback;
    
    private String url;

    PageLoadTask(Main main, PageLoadCallback callback, String url)
    {
        this.main = main;
        this.callback = callback;
        this.url = url;
    }
    
    @Override
    public final void run()
    {
        try
        {
            // The callback is detached before stopLoading and clearView, so events from stopping
            // the previous page reach no callback. The new callback is set before the new load
            // starts.
            main.entertainmentWebClient.setCallback(null);
            main.entertainmentWebView.stopLoading();
            main.entertainmentWebView.clearView();
            main.entertainmentWebClient.setCallback(callback);
            
            final String url = main.resolveSkillUri(this.url);
            
            main.entertainmentWebView.loadUrl(url);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }
}

package com.belvaren.massistant;

/**
 * Set on the entertainment web client by PageLoadTask: told whether the page loaded or failed.
 */
public interface PageLoadCallback
{
    public void onPageLoaded();
    
    public void onPageFailed();
}

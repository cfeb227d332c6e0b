package com.belvaren.massistant;

/**
 * Set on the entertainment web client by PageLoadTask, for page start and finish.
 */
public interface PageLoadCallback
{
    public void onPageStart();
    
    public void onPageFinish();
}

/*
 * Runnable that makes Main's inner web layout visible again; HideLayoutTask does the reverse.
 */
package com.belvaren.massistant;

import android.view.View;

final class ShowLayoutTask implements Runnable
{
    private Main main;
    
    ShowLayoutTask(Main main)
    {
        this.main = main;
    }
    
    @Override
    public final void run()
    {
        main.innerWebLayout.setVisibility(View.VISIBLE);
    }
}

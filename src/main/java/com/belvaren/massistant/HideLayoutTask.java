/*
 * Runnable that makes Main's inner web layout invisible; unlike GONE, the layout keeps its space.
 */
package com.belvaren.massistant;

import android.view.View;

final class HideLayoutTask implements Runnable
{
    private Main main;
    
    HideLayoutTask(Main main)
    {
        this.main = main;
    }

    @Override
    public final void run()
    {
        main.innerWebLayout.setVisibility(View.INVISIBLE);
    }
}

package com.belvaren.massistant;

import android.view.View;

/**
 * Runnable that makes the inner web layout visible when run.
 */
final class ShowLayoutTask implements Runnable
{
    private ShowLayoutHolder holder;
    
    ShowLayoutTask(ShowLayoutHolder holder)
    {
        this.holder = holder;
    }
    
    @Override
    public final void run()
    {
        holder.main.innerWebLayout.setVisibility(View.VISIBLE);
    }
}

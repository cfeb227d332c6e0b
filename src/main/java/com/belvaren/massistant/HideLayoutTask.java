package com.belvaren.massistant;

import android.view.View;

final class HideLayoutTask implements Runnable
{
    private HideLayoutHolder holder;
    
    HideLayoutTask(HideLayoutHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public final void run()
    {
        // INVISIBLE rather than GONE, so the layout keeps its space.
        holder.main.innerWebLayout.setVisibility(View.INVISIBLE);
    }
}

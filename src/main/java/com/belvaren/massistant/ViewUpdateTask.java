/*
 * Runnable that applies step positions to the visible history view's progress bar only while Main
 * is IDLE. In any other status the update is dropped, not queued.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.service.Position;
import com.belvaren.massistant.view.ViewUtil;

final class ViewUpdateTask implements Runnable
{
    private Main main;
    
    private Position[] updates;

    ViewUpdateTask(Main main, Position[] updates)
    {
        this.main = main;
        this.updates = updates;
    }
    
    @Override
    public final void run()
    {
        if (main.status == RecognizerState.IDLE)
        {
            ViewUtil.getInstance().updateProgressBar(main.historyVisible, updates);
        }
    }
}

/*
 * Runnable posted by MainEventListener.clear that closes the dock hatch when the hatch is open and
 * the dock itself is visible. It reads Main through the listener's weak reference at run time. It
 * does nothing if Main was collected or destroyed before the task ran.
 */
package com.belvaren.massistant;

import android.view.View;

final class HidePanelTask implements Runnable
{
    private MainEventListener listener;
    
    HidePanelTask(MainEventListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public final void run()
    {
        final Main main = (Main)listener.mainRef.get();
        
        if (main != null)
        {
            if (!main.destroyed)
            {
                if ((main.dockView.isHatchVisible()) && (main.dockView.getVisibility() == View.VISIBLE))
                {
                    if (main.dockView.isHatchVisible())
                    {
                        main.dockView.hideHatch();
                    }
                }
            }
        }
    }
}

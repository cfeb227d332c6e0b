/*
 * Runnable posted by MainEventListener.hide that opens the dock hatch if it is closed. It reads
 * Main through the listener's weak reference and skips a Main that was collected or destroyed.
 */
package com.belvaren.massistant;

final class ShowPanelTask implements Runnable
{
    private MainEventListener listener;
    
    ShowPanelTask(MainEventListener listener)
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
                if (!main.dockView.isHatchVisible())
                {
                    main.dockView.openHatch();
                }
            }
        }
    }
}

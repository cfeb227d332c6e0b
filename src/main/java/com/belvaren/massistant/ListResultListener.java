/*
 * Animation callback that feeds codes into Main's animation controller. New items are queued and
 * flushed, and completion queues the controller's wait codes and flushes them. Main is held
 * weakly, and both methods do nothing when Main or its controller is missing.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.animation.AnimationCallback;

import java.lang.ref.WeakReference;
import java.util.List;

final class ListResultListener implements AnimationCallback
{
    private final WeakReference mainRef;

    public ListResultListener(Main mainRef)
    {
        this.mainRef = new WeakReference(mainRef);
    }
    
    @Override
    public final void onItemsUpdated(List items)
    {
        final Main main = (Main) mainRef.get();
        
        if (main != null)
        {
            if (main.animationController != null)
            {
                // A null or empty list is skipped, so an update with no items neither queues nor
                // flushes.
                if ((items != null) && (!items.isEmpty()))
                {
                    if ((items != null) && (items.size() > 0))
                    {
                        main.animationController.queueCodes(items);
                        main.animationController.flushQueue();
                    }
                }
            }
        }
    }

    /**
     * Called when the list is done; it queues the wait codes and flushes them the same way
     * onItemsUpdated does.
     */
    @Override
    public final void onComplete()
    {
        final Main main = (Main) mainRef.get();
        
        if (main != null)
        {
            if (main.animationController != null)
            {
                main.animationController.queueWaitCodes();
                main.animationController.flushQueue();
            }
        }
    }
}

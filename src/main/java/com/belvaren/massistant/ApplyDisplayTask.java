/*
 * Non-blocking scheduled step for dispatch code 3 that writes the current script step's target
 * into the visible history view as progress text.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.view.ViewUtil;

final class ApplyDisplayTask extends SchedulableTask
{
    private SchedulableDispatchTask task;
    
    ApplyDisplayTask(SchedulableDispatchTask task)
    {
        super(false);
        
        this.task = task;
    }

    @Override
    public final void run()
    {
        ViewUtil.getInstance().setProgressText(task.main.historyVisible, this.task.model.getTarget());
    }
}

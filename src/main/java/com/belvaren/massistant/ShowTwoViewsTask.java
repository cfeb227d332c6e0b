/*
 * Non-blocking scheduled step for dispatch code 4 that shows the phrase history in both history
 * views, passing true for the visible view and false for the hidden one.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.view.ViewUtil;

final class ShowTwoViewsTask extends SchedulableTask
{
    private SchedulableDispatchTask task;
    
    ShowTwoViewsTask(SchedulableDispatchTask task)
    {
        super(false);
        
        this.task = task;
    }

    @Override
    public final void run()
    {
        final ViewUtil util = ViewUtil.getInstance();
        
        util.showPhrase(task.main.histories, task.main.historyVisible, true);
        util.showPhrase(task.main.histories, task.main.historyInvisible, false);
    }
}

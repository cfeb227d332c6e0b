/*
 * Non-blocking scheduled step for dispatch code 5 that shows the step's target as progress text in
 * both the visible and hidden history views, so the two match.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.view.ViewUtil;

final class UpdateViewsTask extends SchedulableTask
{
    private SchedulableDispatchTask task;

    UpdateViewsTask(SchedulableDispatchTask task)
    {
        super(false);
        
        this.task = task;
    }

    @Override
    public final void run()
    {
        final ViewUtil util = ViewUtil.getInstance();
        
        util.showProgressText(task.main.historyVisible, this.task.model.getTarget());
        util.showProgressText(task.main.historyInvisible, this.task.model.getTarget());
    }
}

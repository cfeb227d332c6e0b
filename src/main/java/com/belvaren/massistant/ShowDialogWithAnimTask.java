/*
 * Blocking scheduled step for dispatch code 7 that calls Main.showDialog with the step model and
 * true, where code 2 passes false.
 */
package com.belvaren.massistant;

final class ShowDialogWithAnimTask extends SchedulableTask
{
    private SchedulableDispatchTask task;

    ShowDialogWithAnimTask(SchedulableDispatchTask task)
    {
        super(true);
        
        this.task = task;
    }

    @Override
    public final void run()
    {
        Main.showDialog(task.main, task.model, true);
    }
}

/*
 * Blocking scheduled step for dispatch code 2 that calls Main.showDialog with the step model and
 * false.
 */
package com.belvaren.massistant;

final class ShowDialogTask extends SchedulableTask
{
    private SchedulableDispatchTask task;

    ShowDialogTask(SchedulableDispatchTask task)
    {
        super(true);
        
        this.task = task;
    }

    @Override
    public final void run()
    {
        Main.showDialog(task.main, task.model, false);
    }
}

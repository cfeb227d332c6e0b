/*
 * Blocking scheduled step for dispatch code 0 that resolves the dialog through Main.resolveDialog,
 * using the step model and argument.
 */
package com.belvaren.massistant;

final class ResolveDialogTask extends SchedulableTask
{
    private SchedulableDispatchTask task;
    
    ResolveDialogTask(SchedulableDispatchTask task)
    {
        super(true);
        
        this.task = task;
    }
    
    @Override
    public final void run()
    {
        Main.resolveDialog(task.main, task.model, task.arg);
    }
}

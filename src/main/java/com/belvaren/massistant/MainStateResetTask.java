/*
 * Blocking scheduled step for dispatch code 1 that resets Main's state through Main.resetState.
 */
package com.belvaren.massistant;

final class MainStateResetTask extends SchedulableTask
{
    private SchedulableDispatchTask task;
    
    MainStateResetTask(SchedulableDispatchTask task) 
    {
        super(true);
        
        this.task = task;
    }
    
    @Override
    public final void run()
    {
        Main.resetState(task.main);
    }
}

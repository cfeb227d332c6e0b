/*
 * Non-blocking scheduled step for dispatch code 8 that calls Main.onEntertainmentModeChanged.
 */
package com.belvaren.massistant;

final class RestartTask extends SchedulableTask
{
    private SchedulableDispatchTask task;

    RestartTask(SchedulableDispatchTask task)
    {
        super(false);
        
        this.task = task;
    }

    @Override
    public final void run()
    {
        task.main.onEntertainmentModeChanged();
    }
}

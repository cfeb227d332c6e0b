package com.belvaren.massistant;

final class ResetIdleTask extends SchedulableTask
{
    private SchedulableDispatchTask task;

    ResetIdleTask(SchedulableDispatchTask task)
    {
        super(false);
        
        this.task = task;
    }

    @Override
    public final void run()
    {
        // Sets IDLE directly rather than through setStatus. This is non-blocking, code 6.
        task.main.status = RecognizerState.IDLE;
    }
}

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
        // Sets IDLE directly rather than through setStatus. This is non-blocking, code 6. A hidden
        // dialog has ended: the dialog that ran it goes on.
        task.main.status = RecognizerState.IDLE;
        Main.resumeCaller(task.main);
    }
}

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
        // dialog has ended: the dialog that ran it goes on, else its answers are cleared, as at a
        // dialog's end, and the answer given moves nowhere (its button is gone).
        task.main.status = RecognizerState.IDLE;
        if (!Main.resumeCaller(task.main))
        {
            task.main.reactionPanelVisible.removeAllViews();
            task.main.inputMode = null;
        }
    }
}

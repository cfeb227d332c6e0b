/*
 * Runnable posted to the UI handler for each state machine step change. It maps the code in what
 * to one SchedulableTask and either runs that task at once or queues it. The chosen task reads
 * main, model and arg back from this object when it runs.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.engine.ScriptStep;

final class SchedulableDispatchTask implements Runnable
{
    /**
     * Package-visible so the created tasks can read Main, the step model and the argument.
     */
    Main main;

    ScriptStep model;

    int what;

    int arg;

    public SchedulableDispatchTask(Main main, ScriptStep model, int what, int arg)
    {
        this.main = main;
        this.what = what;
        this.model = model;
        this.arg = arg;
    }

    @Override
    public final void run()
    {
        SchedulableTask task = null;
        
        // Codes 0 to 8 each pick one task; any other code leaves task null and the step is
        // dropped.
        switch (what)
        {
        case 0:
            
            task = new ResolveDialogTask(this);
            
            break;
        case 1:
            
            task = new MainStateResetTask(this);
            
            break;
        case 2:
            
            task = new ShowDialogTask(this);
            
            break;
        case 3:
            
            task = new ApplyDisplayTask(this);
            
            break;
        case 4:
            
            task = new ShowTwoViewsTask(this);
            
            break;
        case 5:
            
            task = new UpdateViewsTask(this);
            
            break;
        case 6:
            
            task = new ResetIdleTask(this);
            
            break;
        case 7:
            
            task = new ShowDialogWithAnimTask(this);
            
            break;
        case 8:
            
            task = new RestartTask(this);
            
            break;
        }
        
        if (task != null)
        {
            // Tasks run at once only in IDLE, PROCESSING_STATE or WAITING. In any other status,
            // such as PLAYING_DIALOG_ANIMATION, they are added to pendingActions. Example: code 2
            // during a dialog animation queues a ShowDialogTask instead of showing the dialog.
            if ((main.status == RecognizerState.IDLE) || (main.status == RecognizerState.PROCESSING_STATE) || 
                    (main.status == RecognizerState.WAITING))
            {
                task.run();
            }
            else
            {
                main.pendingActions.add(task);
            }
        }
    }
}

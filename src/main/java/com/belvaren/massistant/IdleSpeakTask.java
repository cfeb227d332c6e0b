/*
 * Runnable that leaves entertainment mode and, if Main is idle with the hatch closed, starts a
 * dialog session. It then sends the text as an event, or takes transition 0 when the text is null.
 */
package com.belvaren.massistant;

final class IdleSpeakTask implements Runnable
{
    private Main main;
    
    private String text;

    IdleSpeakTask(Main main, String text)
    {
        this.main = main;
        this.text = text;
    }
    
    @Override
    public final void run()
    {
        main.webAppState.disableEntertainmentMode();
        
        // Unlike AnimatedRefreshTask, this task itself does not set PROCESSING_STATE or fade the
        // panels back in before moving the dialog.
        if ((main.status == RecognizerState.IDLE) && (!main.dockView.isHatchVisible()))
        {
            main.dialogSession.begin();
            
            if (main.currentDialog != null)
            {
                if (text != null)
                {
                    main.currentDialog.triggerEvent(text);
                }
                else
                {
                    main.currentDialog.goToTransition(0, null);
                }
            }
        }
    }
}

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
        main.webAppState.reset();
        
        // Same gate as the refresh task, but status is not set to PROCESSING_STATE here. Null text
        // sends action 0 with no data.
        if ((main.status == RecognizerState.IDLE) && (!main.dockView.isOpen()))
        {
            main.dialogSession.begin();
            
            if (main.currentDialog != null)
            {
                if (text != null)
                {
                    main.currentDialog.sendText(text);
                }
                else
                {
                    main.currentDialog.sendAction(0, null);
                }
            }
        }
    }
}

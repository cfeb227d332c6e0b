/*
 * Runnable that leaves entertainment mode and fades the reaction panel and history back in. When
 * Main is idle with the hatch closed, it also starts dialog processing: it fires the given text as
 * an event, or takes transition 0 when there is no text.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.view.ViewUtil;

final class AnimatedRefreshTask implements Runnable
{
    private Main main;
    
    private String text;

    AnimatedRefreshTask(Main main, String text)
    {
        this.main = main;
        this.text = text;
    }
    
    @Override
    public final void run()
    {
        main.webInteraction.switchOffEntertainmentMode();
        
        // Clearing any running animation first means the fade-in replaces whatever animation the
        // view was playing.
        main.reactionPanelVisible.clearAnimation();
        
        ViewUtil.getInstance().fadeIn(main.reactionPanelVisible);
        
        
        main.historyVisible.clearAnimation();
        
        ViewUtil.getInstance().fadeIn(main.historyVisible);
        
        
        main.webAppState.disableEntertainmentMode();
        
        // Input goes ahead only from IDLE with the dock hatch closed; otherwise the panels are
        // restored but no dialog step runs. PROCESSING_STATE is set before the dialog moves, so a
        // second request arriving meanwhile fails this same check.
        if ((main.status == RecognizerState.IDLE) && (!main.dockView.isHatchVisible()))
        {
            main.setStatus(RecognizerState.PROCESSING_STATE);
            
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

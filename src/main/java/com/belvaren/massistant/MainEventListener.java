/*
 * State machine callback that forwards dialog events to Main, which it holds weakly. Most events
 * are wrapped in a Runnable and posted to Main's uiHandler: step changes go to
 * SchedulableDispatchTask, step lists to ViewUpdateTask, messages to ShowTextTask, and hatch
 * changes to ShowPanelTask or HidePanelTask. showText only stores the text, and finish calls
 * refocusEditText directly. Every method does nothing once Main is collected.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.engine.ScriptStep;
import com.belvaren.massistant.engine.StateCallback;
import com.belvaren.massistant.engine.StateMachine;
import com.belvaren.massistant.service.Position;

import java.lang.ref.WeakReference;

final class MainEventListener implements StateCallback
{
    /**
     * Package-visible so the posted ShowPanelTask and HidePanelTask can read Main through this
     * same weak reference when they run.
     */
    final WeakReference mainRef;

    public MainEventListener(Main mainRef)
    {
        this.mainRef = new WeakReference(mainRef);
    }

    @Override
    public final void showState(StateMachine dialog, ScriptStep newModel, int what, int arg)
    {
        final Main main = (Main) mainRef.get();
        
        if (main != null)
        {
            if (!main.destroyed) 
            {
                // Step changes are dropped while entertainment mode is on, and when they come from
                // any dialog other than Main's current one.
                if (!main.webAppState.isEntertainmentMode()) 
                {
                    if (main.currentDialog == dialog) 
                    {
                        main.uiHandler.post(new SchedulableDispatchTask(main, newModel, what, arg));
                    }
                }
            }
        }
    }

    @Override
    public final void showSteps(Position... views)
    {
        final Main main = (Main)mainRef.get();

        if (main != null)
        {
            if (!main.destroyed) 
            {
                main.uiHandler.post(new ViewUpdateTask(main, views));
            }
        }
    }

    @Override
    public final void showMessage(String message)
    {
        final Main main = (Main)mainRef.get();
        
        if (main != null)
        {
            if (!main.destroyed) 
            {
                main.uiHandler.post(new ShowTextTask(main, message));
            }
        }
    }

    @Override
    public final void showText(String text)
    {
        final Main main = (Main)mainRef.get();
        
        if (main != null)
        {
            // Unlike the other callbacks this has no destroyed check and posts nothing; the text
            // is only stored in pendingText.
            main.pendingText = text;
        }
    }

    @Override
    public final void hide()
    {
        final Main main = (Main)mainRef.get();
        
        if (main != null)
        {
            if (!main.destroyed)
            {
                // onStateEntered runs at once on the calling thread, while opening the hatch is
                // posted and runs later on uiHandler.
                Main.onStateEntered(main);
                
                main.uiHandler.post(new ShowPanelTask(this));
            }
        }
    }

    @Override
    public final void clear()
    {
        final Main main = (Main)mainRef.get();
        
        if (main != null)
        {
            if (!main.destroyed)
            {
                main.uiHandler.post(new HidePanelTask(this));
            }
        }
    }

    @Override
    public final void finish()
    {
        final Main main = (Main)mainRef.get();
        
        if (main != null)
        {
            if (!main.destroyed)
            {
                main.refocusEditText();
            }
        }
    }
}

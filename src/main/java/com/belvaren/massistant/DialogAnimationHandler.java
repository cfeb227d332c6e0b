/*
 * Handler that turns message 0x30 into a dialog animation on Main. It reports the view mode, then
 * builds an animation controller from Main's input mode, selected view and arg1, and starts it.
 * When no controller exists, it ends the animation at once. Main is held weakly, and messages are
 * ignored once Main is collected or destroyed; any other message code does nothing.
 */
package com.belvaren.massistant;

import android.os.Handler;
import android.os.Message;

import com.belvaren.massistant.animation.AnimationFactory;
import com.belvaren.massistant.animation.BaseAnimationController;
import com.belvaren.massistant.view.ViewMode;

import java.lang.ref.WeakReference;

final class DialogAnimationHandler extends Handler
{
    private final WeakReference mainRef;
    
    public DialogAnimationHandler(Main main)
    {
        this.mainRef = new WeakReference(main);
    }

    @Override
    public final void handleMessage(Message msg)
    {
        final Main main = (Main) mainRef.get();
        
        if (main != null)
        {
            if (!main.destroyed)
            {
                switch (msg.what)
                {
                case 0x30:
                    
                    ViewMode viewMode = null;
    
                    // arg2 is read as a ViewMode ordinal. An out-of-range value leaves viewMode
                    // null and skips the settings update, but the animation still runs; for
                    // example, with 3 modes, arg2 = 3 skips only the update.
                    if (msg.arg2 < ViewMode.values().length)
                    {
                        viewMode = ViewMode.values()[msg.arg2];
                        
                        if (main.animationSettings != null)
                        {
                            main.animationSettings.onViewUpdated(viewMode);
                        }
                    }
                    
                    final BaseAnimationController controller = 
                            AnimationFactory.create(main.inputMode, main.selectedView, msg.arg1);
    
                    // Without a controller the end callback runs directly, so the flow carries on
                    // as if an animation had finished.
                    if (controller == null)
                    {
                        Main.onAnimationEnded(main);
                        
                        break;
                    }
                    
                    // Status becomes PLAYING_DIALOG_ANIMATION before start, so steps dispatched
                    // during the animation are added to pendingActions instead of running (see
                    // SchedulableDispatchTask).
                    main.setStatus(RecognizerState.PLAYING_DIALOG_ANIMATION);
                    
                    controller.start(main.rootLayout, main.themeAnimCallback, msg.arg1);
                    
                    // inputMode is cleared only after the controller has been built from it, so a
                    // later message will not reuse it unless it is set again.
                    main.inputMode = null;
                }
            }
        }
    }
}

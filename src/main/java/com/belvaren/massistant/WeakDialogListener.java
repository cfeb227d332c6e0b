/*
 * Action handler for dialog input that holds Main weakly. When Main is idle with the hatch closed,
 * it records the input, moves the current dialog along and highlights the current phrase; input
 * arriving in any other state is ignored.
 */
package com.belvaren.massistant;

import android.view.View;

import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.StateType;

import java.lang.ref.WeakReference;

final class WeakDialogListener implements ActionHandler
{
    private final WeakReference mainRef;

    public WeakDialogListener(Main mainRef)
    {
        this.mainRef = new WeakReference(mainRef);
    };

    @Override
    public final void onDialogAction(StateType inputType, View view, int resultIndex, Object resultData)
    {
        final Main main = (Main) mainRef.get();
        
        if (main != null)
        {
            if ((main.status == RecognizerState.IDLE) && (!main.dockView.isHatchVisible()))
            {
                // PROCESSING_STATE is set first, so a second action arriving before status returns
                // to IDLE fails the check above and is dropped.
                main.setStatus(RecognizerState.PROCESSING_STATE);
                
                // inputMode and selectedView are kept for DialogAnimationHandler, which builds its
                // animation controller from them and then clears inputMode.
                main.inputMode = inputType;
                
                main.selectedView = view;
                
                main.dialogSession.begin();
                
                if (main.currentDialog != null)
                    main.currentDialog.goToTransition(resultIndex, resultData);
                
                main.highlightCurrentPhrase();
                
                // Pending informer work is flushed only after the dialog has moved and the phrase
                // is highlighted.
                if (main.informerManager.hasPending())
                {
                    main.informerManager.flush();
                }
            }
        }
    }
}

/*
 * Swaps Main's visible and hidden centre panels and hides the one now hidden. It renumbers both
 * panels, focuses the edit field if one is found, and then empties the old panel.
 */
package com.belvaren.massistant;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Меняет местами исчезающую и появляющуюся центральные панели после переключения представления.
 */
final class SwapPanelTask implements Runnable {

    final Main main;

    SwapPanelTask(Main paramMain) {
        this.main = paramMain;
    }

    @Override
    public final void run() {
        ViewGroup viewGroup = main.reactionPanelVisible;
        main.reactionPanelVisible = main.reactionPanelInvisible;
        main.reactionPanelInvisible = viewGroup;
        main.reactionPanelInvisible.setVisibility(View.INVISIBLE);
        // The ids follow the role, not the view: 44 always marks the panel now visible and 45 the
        // hidden one.
        main.reactionPanelVisible.setId(44);
        main.reactionPanelInvisible.setId(45);
        View editText = main.findEditView();
        if ((editText instanceof EditText))
            main.focusEditText((EditText) editText);
        ViewGroup oldPanel = main.reactionPanelInvisible;
        oldPanel.removeAllViews();
        // Focus is restored once more from a task posted on the cleared panel, so it runs after
        // the current pass of the message queue.
        oldPanel.post(new PanelFocusTask(this));
    }
}

/*
 * Swaps Main's visible and hidden history views after a view switch and hides the one that was
 * shown.
 */
package com.belvaren.massistant;

import android.view.View;
import android.view.ViewGroup;

/**
 * Меняет местами исчезающий и появляющийся вид истории после переключения представления.
 */
final class SwapViewsTask implements Runnable {

    private Main main;

    SwapViewsTask(Main paramMain) {
        this.main = paramMain;
    }

    @Override
    public final void run() {
        ViewGroup viewGroup = main.historyVisible;
        main.historyVisible = main.historyInvisible;
        main.historyInvisible = viewGroup;
        main.historyInvisible.setVisibility(View.INVISIBLE);
        // After the swap, id 42 always marks the visible history view and 43 the hidden one.
        main.historyVisible.setId(42);
        main.historyInvisible.setId(43);
    }
}

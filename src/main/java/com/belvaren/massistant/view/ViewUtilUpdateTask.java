package com.belvaren.massistant.view;

/**
 * Runs the ViewUtil views update.
 */
final class ViewUtilUpdateTask implements Runnable {
    private ViewUtil viewUtil;

    ViewUtilUpdateTask(ViewUtil viewUtil1) {
        super();
        this.viewUtil = viewUtil1;
    }

    /**
     * Runs the ViewUtil views update.
     */
    @Override
    public final void run() {
        // Delegates to showHistory so that the update can be posted as a Runnable.
        ViewUtil.showHistory(viewUtil);
    }

}

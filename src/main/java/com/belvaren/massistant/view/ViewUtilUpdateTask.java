package com.belvaren.massistant.view;

/**
 * Runs the ViewUtil views update.
 */
final class ViewUtilUpdateTask implements Runnable {
    private ViewUtil viewUtil;

    ViewUtilUpdateTask(ViewUtil viewUtil) {
        super();
        this.viewUtil = viewUtil;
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

package com.belvaren.massistant.view;

/**
 * Render retry for MeasureWaitTask.
 */
final class MeasureRetryTask implements Runnable {
    private MeasureWaitTask waiter;

    MeasureRetryTask(final MeasureWaitTask parentTask) {
        super();
        this.waiter = parentTask;
    }

    /**
     * Call waiter.viewUtil.showBubble() again to retrigger rendering.
     */
    @Override
    public final void run() {
        // Re-enters showBubble with the waiting task's view, image and mode instead of rerunning
        // the waiter directly.
        waiter.viewUtil.showBubble(waiter.view, waiter.image, waiter.mode);
    }
}

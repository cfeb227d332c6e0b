package com.belvaren.massistant.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belvaren.massistant.engine.StateType;

/**
 * Waits until view measures its width and height (causes rendering).
 */
final class MeasureWaitTask implements Runnable {
    final View view;
    final ImageView image;
    private Runnable onReady;
    final StateType mode;
    final ViewUtil viewUtil;
    private boolean showOnFail;

    /**
     * Create MeasureWaitTask instance to render a view as a bitmap.
     *
     * @param view       view to render
     * @param image      image to set bitmap to
     * @param showOnFail whether the bitmap is passed to postBubbleBitmap(), a 1x1 px one if the view
     *                   can't be measured
     * @param mode       current state type
     * @param onReady    Runnable to execute after view rendered and bitmap set to image
     */
    MeasureWaitTask(ViewUtil viewUtil, final View view, final ImageView image,
                    boolean showOnFail, StateType mode, final Runnable onReady) {
        super();
        this.viewUtil = viewUtil;
        this.view = view;
        this.image = image;
        this.showOnFail = showOnFail;
        this.mode = mode;
        this.onReady = onReady;
    }

    /**
     * Wait and render bitmap from given view.
     */
    @Override
    public final void run() {
        // A view with zero width or zero height has not been laid out yet, so capture waits.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            // view is measured, show its bitmap
            final Bitmap bmp = ViewUtil.renderToBitmap(viewUtil, view);
            image.setImageBitmap(bmp);
            if (showOnFail) {
                ViewUtil.postBubbleBitmap(viewUtil, image, bmp, mode);
            }
            if (onReady != null) {
                onReady.run();
            }
        } else {
            // The counter lives on viewUtil and is shared by all waiters. Starting from 0, 24
            // retries of 200 ms are scheduled, about 4.8 s, before giving up.
            viewUtil.pendingScale += 1;
            if (viewUtil.pendingScale < 25) {
                // The retry goes through MeasureRetryTask, which calls showBubble instead of
                // re-running this task.
                view.postDelayed(new MeasureRetryTask(this), 200L);
            } else {
                if (showOnFail) {
                    // A 1x1 placeholder, so postBubbleBitmap still gets a bitmap when the view never
                    // measured.
                    final Bitmap empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    ViewUtil.postBubbleBitmap(viewUtil, image, empty, mode);
                } else if (onReady != null) {
                    onReady.run();
                }
            }
        }
    }
}

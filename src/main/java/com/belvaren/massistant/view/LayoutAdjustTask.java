/*
 * Runs once a phrase bitmap exists, and sizes and places the container holding it, using the
 * container background's padding stored in viewUtil.tempRect. In text-edit modes the container is
 * pinned to the top, with a top margin only when the bitmap fits. Other modes take one of three
 * paths: wrap the content above the girl stub, move the question into history and re-render, or
 * switch to MANY_LETTERS_MODE with a bounded scrolling height. Except on the re-render path, it
 * clears viewUtil.busy and calls onPhraseShown at the end.
 */
package com.belvaren.massistant.view;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.StateType;

/**
 * Calculate and set correct container widget layout params.
 */
final class LayoutAdjustTask implements Runnable {
    private ViewUtil viewUtil;
    private ViewGroup container;
    private Bitmap bitmap;
    private StateType mode;
    private ImageView image;

    LayoutAdjustTask(ViewUtil viewUtil, final ViewGroup container, final Bitmap bitmap,
                     StateType mode, final ImageView image) {
        super();
        this.viewUtil = viewUtil;
        this.container = container;
        this.bitmap = bitmap;
        this.mode = mode;
        this.image = image;
    }

    /**
     * Calculate and set correct container widget layout params.
     */
    @Override
    public final void run() {
        // Fills the shared tempRect with the background padding; later steps read it back.
        container.getBackground().getPadding(viewUtil.tempRect);
        // Height left for content inside the padding; for example, a 400px container with 20px top
        // and bottom padding leaves 360px.
        int availHeight = container.getHeight() - viewUtil.tempRect.top
                - viewUtil.tempRect.bottom;
        int height;
        // Reset to NORMAL_MODE on each run; only the scrolling branch below switches to
        // MANY_LETTERS_MODE.
        viewUtil.viewMode = ViewMode.NORMAL_MODE;
        // 5dp of tolerance, so a bitmap only slightly taller than the space still counts as
        // fitting.
        int slightOverflowPx = viewUtil.toPixels(5);
        if (mode == StateType.TEXT_EDIT
                || mode == StateType.TWO_TEXT_EDITS) {
            ViewUtil.setAbove(container, 0);
            ViewUtil.setAlignParentTop(container, true);
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container
                    .getLayoutParams();
            // With 360px available and a 10px tolerance, a 369px bitmap fits (9 < 10) and a 370px
            // one does not; the other branch uses <=, so 370px would fit there.
            if (bitmap.getHeight() - availHeight < slightOverflowPx) {
                // content fits: push the container down towards the girl stub
                int margin = 0;
                final View girlStub = ((ViewGroup) viewUtil.rootGroup.getParent())
                        .findViewById(R.id.girlStub);
                if (girlStub != null) {
                    final int[] location = new int[2];
                    girlStub.getLocationOnScreen(location);
                    final int barHeight = viewUtil.toPixels(90);
                    // Places the container's bottom, plus its bottom margin, 90dp above the stub's
                    // top on screen; a negative result is clamped to 0 below.
                    margin = location[1] - barHeight - container.getHeight() - params.bottomMargin;
                }
                if (margin < 0) {
                    margin = 0;
                }
                params.topMargin = margin;
            } else {
                // content overflows
                params.topMargin = 0;
            }
            container.setLayoutParams(params);
        } else {
            int topMargin = 0;
            int gravity = Gravity.CENTER_VERTICAL;
            // Wrapping happens only when not busy; a busy run goes on to the history or scrolling
            // branches even if the bitmap fits.
            if (!viewUtil.busy
                    && bitmap.getHeight() - availHeight <= slightOverflowPx) {
                // content fits: wrap it above the girl stub
                ViewUtil.setAbove(container, R.id.girlStub);
                ViewUtil.setAlignParentTop(container, false);
                height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else if (!ViewUtil.isQuestionShifted(viewUtil)) {
                ViewUtil.moveQuestionToHistory(viewUtil, container);
                // Re-renders the content and returns early with busy set, so the busy reset and
                // onPhraseShown at the end are skipped.
                viewUtil.showContent(viewUtil.rootGroup, image, viewUtil.phraseText, mode);
                // Marks busy so that, on the next run of this task, the wrap branch is skipped
                // even if the content now fits.
                viewUtil.busy = true;
                return;
            } else {
                viewUtil.viewMode = ViewMode.MANY_LETTERS_MODE;
                ViewUtil.setAbove(container, 0);
                ViewUtil.setAlignParentTop(container, true);
                ViewUtil.clearRightMargin(viewUtil, viewUtil.rootGroup);
                final int measured = ViewUtil.getAvailableHeight(viewUtil, container);
                // The height is the bitmap's when it is smaller than the measured space minus
                // padding, and is capped at that space otherwise; for example, measured 500 with
                // 20px padding on each side gives 300 for a 300px bitmap and 460 for a 600px one.
                if (bitmap.getHeight() < measured - viewUtil.tempRect.bottom
                        - viewUtil.tempRect.top) {
                    height = bitmap.getHeight();
                } else {
                    height = measured - viewUtil.tempRect.bottom
                            - viewUtil.tempRect.top;
                }
                ((ScrollView) container).fullScroll(View.FOCUS_UP);
                // Content aligns to the top, so it lines up with the scroll position set above.
                gravity = Gravity.TOP;
            }

            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container
                    .getLayoutParams();

            // add background padding to explicit heights
            if (height >= 0) {
                // Padding is added only to explicit heights; WRAP_CONTENT is negative (-2) and
                // stays as it is. For example, 300 becomes 340 with 20px of padding on each side.
                height += viewUtil.tempRect.bottom + viewUtil.tempRect.top;
            }
            params.height = height;
            // topMargin is always 0 on this path, which clears any margin left by a text-edit run.
            params.topMargin = topMargin;
            container.setLayoutParams(params);
            final LinearLayout.LayoutParams imgLayout = (LinearLayout.LayoutParams) image
                    .getLayoutParams();
            imgLayout.gravity = gravity;
            image.setLayoutParams(imgLayout);
        }
        // Reached on every path except the history re-render, which returns early.
        viewUtil.busy = false;
        ViewUtil.onPhraseShown(viewUtil, image);
    }
}

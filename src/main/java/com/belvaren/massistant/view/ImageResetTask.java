package com.belvaren.massistant.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stores the shown image in the first history entry, shows the view and hides and clears the text.
 */
final class ImageResetTask implements Runnable {
    private ViewUtil.History[] histories;
    private ImageView image;
    private View view;
    private TextView text;

    ImageResetTask(ViewUtil.History[] histories, ImageView image, View view, TextView text) {
        this.histories = histories;
        this.image = image;
        this.view = view;
        this.text = text;
    }

    /**
     * Only the first history entry receives the image. A null or empty array skips that step, but
     * the view is still shown and the text still hidden and cleared.
     */
    @Override
        public void run() {
        if (this.histories != null && this.histories.length > 0) {
            this.histories[0].setDrawable(this.image.getDrawable());
        }
        this.view.setVisibility(View.VISIBLE);
        this.text.setVisibility(View.GONE);
        this.text.setText("");
    }

}

/*
 * Runs ViewUtil.rotateHistory over Main's histories with the given image view, so it uses the
 * history list Main holds when the task runs, not when it is built.
 */
package com.belvaren.massistant;

import android.widget.ImageView;

import com.belvaren.massistant.view.ViewUtil;

/**
 * Обновляет данные в панели истории диалогов.
 */
final class ImageUpdateTask implements Runnable {

    private Main main;
    private ImageView image;

    ImageUpdateTask(Main main, ImageView image) {
        this.main = main;
        this.image = image;
    }

    @Override
    public final void run() {
    	ViewUtil.getInstance();
        ViewUtil.rotateHistory(main.histories, image);
    }
}

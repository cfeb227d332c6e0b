/*
 * Click listener for one reaction image. It clears the gallery's selection, notifies the gallery's
 * optional listener, then reports the item's index to the action handler under the gallery's state
 * type.
 */
package com.belvaren.massistant.view;

import android.view.View;

import com.belvaren.massistant.engine.ActionHandler;
import com.belvaren.massistant.engine.ActionLabel;

/**
 * Listens to clicks to images in reaction gallery.
 */
final class ReactClickListener implements View.OnClickListener {
    private ReactsGallery gallery;
    private ActionHandler callback;
    private ActionLabel item;

    public ReactClickListener(final ReactsGallery gallery, final ActionHandler handler, final ActionLabel action) {
        this.gallery = gallery;
        this.item = action;
        this.callback = handler;
    }

    /**
     * Submit the selected item to callback.
     */
    @Override
    public final void onClick(final View view) {
        // The gallery's state is reset and its listener notified before the handler receives the
        // action.
        gallery.clearSelection();
        // galleryListener is optional; when it is null, that step is skipped.
        if (gallery.galleryListener != null) {
            gallery.galleryListener.onReactClicked();
        }
        callback.onDialogAction(gallery.stateType, view, item.getIndex(), null);
    }
}

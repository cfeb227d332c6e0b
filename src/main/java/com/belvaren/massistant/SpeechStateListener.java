/*
 * When the speech service reports that it has become inactive, it resets the position of the
 * visible panel's first child, if that child is a ReactsIndicatedGallery.
 */
package com.belvaren.massistant;

import android.view.View;

import com.belvaren.massistant.service.FlagCallback;
import com.belvaren.massistant.view.ReactsIndicatedGallery;

/**
 * Возвращает живую панель в исходное положение, когда речевой сервис сообщает о неактивном состоянии.
 */
final class SpeechStateListener implements FlagCallback {

    private Main main;

    SpeechStateListener(Main paramMain) {
        this.main = paramMain;
    }

    @Override
    public final void onToggle(boolean isActive) {
        if (!isActive) {
            // Only child 0 is checked; an active state, or any other view type there, leaves the
            // panel untouched.
            View panelView = this.main.reactionPanelVisible.getChildAt(0);
            if (panelView instanceof ReactsIndicatedGallery)
                ((ReactsIndicatedGallery) panelView).resetPosition();
        }
    }
}

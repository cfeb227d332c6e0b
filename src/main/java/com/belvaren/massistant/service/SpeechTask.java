package com.belvaren.massistant.service;

import android.text.TextUtils;

final class SpeechTask implements Runnable {
    private SpeechService speechService;

    SpeechTask(SpeechService speechService) {
        this.speechService = speechService;
    }

    /**
     * Stops the current phrase while keeping the stream volume.
     */
    public final void run() {
        // Volume is read before the fade-out so it can be put back afterwards.
        this.speechService.targetVolume = this.speechService.audioManager.getStreamVolume(this.speechService.streamType);
        try {
            this.speechService.stopSpeaking();
            if (this.speechService.speechEngine != null) {
                SpeechService.fadeOutVolume(this.speechService);
                SpeechService.markInterrupted(this.speechService);
                this.speechService.speechEngine.stop();
            }
        } finally {
            // Runs even if stopping throws: volume and play state are restored, then pending text
            // plays or the callback is released.
            this.speechService.audioManager.setStreamVolume(this.speechService.streamType, this.speechService.targetVolume, 0);
            SpeechService.resetPlayState(this.speechService);
            if (!TextUtils.isEmpty(this.speechService.pendingText)) {
                this.speechService.playPendingText();
            } else {
                this.speechService.releaseCallback();
            }
        }
    }
}

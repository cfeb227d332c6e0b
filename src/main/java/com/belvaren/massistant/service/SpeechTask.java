package com.belvaren.massistant.service;

import android.text.TextUtils;

final class SpeechTask implements Runnable {
    private SpeechService speechService;

    SpeechTask(SpeechService speechService) {
        this.speechService = speechService;
    }

    /**
     * Restarts the speech engine while keeping the stream volume.
     */
    public final void run() {
        // Volume is read before shutdown so it can be put back afterwards.
        this.speechService.targetVolume = this.speechService.audioManager.getStreamVolume(this.speechService.streamType);
        try {
            this.speechService.stopSpeaking();
            if (this.speechService.speechEngine != null) {
                this.speechService.detachSpeechEngine();
                this.speechService.speechEngine.shutdown();
            }
            this.speechService.prepareSpeech();
        } finally {
            // Runs even if prepareSpeech throws: volume and voice are restored, then pending text
            // plays or the callback is released.
            this.speechService.audioManager.setStreamVolume(this.speechService.streamType, this.speechService.targetVolume, 0);
            this.speechService.restoreVoice();
            if (!TextUtils.isEmpty(this.speechService.pendingText)) {
                this.speechService.playPendingText();
            } else {
                this.speechService.releaseCallback();
            }
        }
    }
}

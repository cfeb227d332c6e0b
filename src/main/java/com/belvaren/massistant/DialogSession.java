package com.belvaren.massistant;

/**
 * Starts a new turn of the conversation: the phrase still being spoken is cut off and the
 * animation codes queued for it are dropped.
 */
final class DialogSession {
    private Main main;

    DialogSession(Main paramMain) {
        this.main = paramMain;
    }

    final void begin() {
        if (main.speechMachine != null) {
            main.speechMachine.stopSpeech();
        }
        if (main.animationController != null) {
            main.animationController.clearQueue();
        }
    }
}

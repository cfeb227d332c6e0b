package com.belvaren.massistant;

import com.belvaren.massistant.speech.SpeechListener;

/**
 * Main's own voice input, without the voice dialog: it fills the text field of a text question or,
 * in a web app, hands what was heard to the page. MicRecognitionListener gets its events.
 */
public final class InformerManager {
    private SpeechListener recognizer;

    InformerManager(Main main) {
        recognizer = new SpeechListener(main.getApplicationContext());
        recognizer.setCallback(new MicRecognitionListener(main));
    }

    public final boolean isActive() {
        return recognizer.isListening();
    }

    public final void startListening() {
        if (!recognizer.isListening()) {
            recognizer.start();
        }
    }

    final void onRecognitionFinished() {
        recognizer.stop();
    }

    /**
     * A recognition still running when the user answers otherwise.
     */
    final boolean hasPending() {
        return recognizer.isListening();
    }

    final void flush() {
        recognizer.stop();
    }
}

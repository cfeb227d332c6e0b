package com.belvaren.massistant.speech;

import java.util.ArrayList;

/**
 * Handles {@link SpeechListener} events.
 */
public abstract class SpeechCallbacks {

    /**
     * Sound level in the input stream has changed
     */
    public void onRmsChanged(float level) {
        // empty by default
    }

    /**
     * The user stopped speaking.
     */
    public void onEndOfSpeech() {
        // empty by default
    }

    /**
     * The recognizer is ready to listen and the user may start speaking. Called before
     * onEndOfSpeech or any result.
     */
    public void onReadyForSpeech() {
        // empty by default
    }

    /**
     * Speech recognition failed due user inactivity.
     */
    public abstract void onTimeout();

    /**
     * Speech recognized successfully.
     *
     * @param reactions is a list of possible responses as <code>ArrayList</code>
     */
    public abstract void onResults(ArrayList<String> reactions);

    /**
     * On error of recognition service
     *
     * @param code is a String value that identifies error
     */
    public abstract void onError(String code);
}

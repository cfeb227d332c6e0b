package com.belvaren.massistant.service.speech;

/**
 * A text-to-speech engine of the speech module: an SVOX voice or Android TTS.
 */
public interface SpeechEngine {

    /**
     * Speaks the text; the listener hears onDone when it has been spoken.
     */
    void speak(String text, String requestId);

    void stop();

    /**
     * Releases the engine; it does not speak again afterwards.
     */
    void init();

    void setListener(SpeechListener listener);
}

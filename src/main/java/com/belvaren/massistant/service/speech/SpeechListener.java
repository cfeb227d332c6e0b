package com.belvaren.massistant.service.speech;

/**
 * Hears from a {@link SpeechEngine} that an utterance has been spoken.
 */
public interface SpeechListener {

    /**
     * @param requestId the id given to speak, or null when the engine does not keep ids
     */
    void onDone(String requestId);
}

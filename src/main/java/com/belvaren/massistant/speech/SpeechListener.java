/*
 * Wraps Android's SpeechRecognizer. start builds a fresh recognizer for each session with a
 * language tag from the default locale and a free-form model, and stop ends and destroys it.
 * Platform events go to one SpeechCallbacks: readiness, loudness and end of speech as they arrive;
 * results as the phrase list, or as an error when that list is absent or empty; errors as a name
 * string, except speech timeout, which goes to onTimeout. Each forwarder returns early when no
 * callback is set.
 */
package com.belvaren.massistant.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Wrapper over {@link SpeechRecognizer} that forwards its events to {@link SpeechCallbacks}
 */
public class SpeechListener implements RecognitionListener {

    private static final String TAG = SpeechListener.class.getSimpleName();

    /**
     * True after startListening; cleared by stop, onError and onResults.
     */
    private boolean listening;
    private Context context;

    private SpeechRecognizer recognizer;
    private SpeechCallbacks callback;

    public SpeechListener(Context context) {
        this.context = context;
    }

    public final void setCallback(SpeechCallbacks callbacks) {
        callback = callbacks;
    }

    public final void start() {
        // When no recognition service is available it returns without any callback, and listening
        // stays false.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            return;
        }

        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(this);

        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Builds a tag such as "en-US" from the default locale's language and country.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                String.format("%s-%s", Locale.getDefault().getLanguage(),
                        Locale.getDefault().getCountry()));
        // "free_form" is the value of RecognizerIntent.LANGUAGE_MODEL_FREE_FORM.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());

        recognizer.startListening(intent);
        listening = true;
    }

    public final boolean isListening() {
        return listening;
    }

    public final void stop() {
        listening = false;
        // Repeated calls only clear the flag, since the recognizer field is null after the first
        // call.
        if (recognizer != null) {
            recognizer.stopListening();
            try {
                // An IllegalArgumentException from destroy is swallowed, so the field below is
                // still cleared.
                recognizer.destroy();
            } catch (IllegalArgumentException e) {
                // ignored
            }

            recognizer = null;
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        // nothing
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        // nothing
    }

    @Override
    public void onEndOfSpeech() {
        if (callback != null) {
            callback.onEndOfSpeech();
        }
    }

    @Override
    public void onError(int error) {
        // Cleared before the callback check so the flag is correct even with no callback.
        listening = false;
        if (callback == null) {
            return;
        }

        String errorCode;
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                errorCode = "ERROR_AUDIO";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                errorCode = "ERROR_CLIENT";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                errorCode = "ERROR_INSUFFICIENT_PERMISSIONS";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                errorCode = "ERROR_NETWORK";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                errorCode = "ERROR_NETWORK_TIMEOUT";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                errorCode = "ERROR_NO_MATCH";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                errorCode = "ERROR_RECOGNIZER_BUSY";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                errorCode = "ERROR_SERVER";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                // Speech timeout is routed to onTimeout instead of being reported as an error.
                callback.onTimeout();
                return;
            // Also covers 0, which onResults passes when no phrases arrive, since none of the
            // listed constants equals 0.
            default:
                errorCode = "UNKNOWN_ERROR";
        }

        callback.onError(errorCode);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        // nothing
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        // nothing
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        if (callback != null) {
            callback.onReadyForSpeech();
        }
    }

    @Override
    public void onResults(Bundle results) {
        listening = false;
        if (callback == null) {
            return;
        }

        ArrayList<String> strings = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        if (strings == null || strings.isEmpty()) {
            // Reported through onError(0), so callbacks receive "UNKNOWN_ERROR".
            onError(0);
        } else {
            callback.onResults(strings);
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        if (callback != null) {
            callback.onRmsChanged(rmsdB);
        }
    }
}

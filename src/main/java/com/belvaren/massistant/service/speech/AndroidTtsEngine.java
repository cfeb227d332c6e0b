package com.belvaren.massistant.service.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Speaks through the device's Android text-to-speech engine.
 */
public final class AndroidTtsEngine extends UtteranceProgressListener implements SpeechEngine, TextToSpeech.OnInitListener {
    private final TextToSpeech tts;
    private SpeechListener listener;

    public AndroidTtsEngine(Context context, SpeechListener listener) {
        this.listener = listener;
        tts = new TextToSpeech(context, this);
        tts.setOnUtteranceProgressListener(this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(new Locale("ru", "RU"));
        }
    }

    @Override
    public void speak(String text, String requestId) {
        // An utterance the engine refuses is reported done at once, so the speech module does not
        // wait for it.
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, requestId) != TextToSpeech.SUCCESS) {
            onDone(requestId);
        }
    }

    @Override
    public void stop() {
        tts.stop();
    }

    @Override
    public void init() {
        tts.shutdown();
    }

    @Override
    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
        if (listener != null) {
            listener.onDone(utteranceId);
        }
    }

    @Override
    public void onError(String utteranceId) {
        onDone(utteranceId);
    }
}

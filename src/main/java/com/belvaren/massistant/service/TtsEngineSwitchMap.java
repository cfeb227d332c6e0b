package com.belvaren.massistant.service;

import com.belvaren.massistant.service.speech.SpeechEngineType;

/**
 * Switch cases for SpeechEngineType: SVOX is 1, TTS is 2, and any other ordinal stays 0.
 */
final class TtsEngineSwitchMap {

    static final int[] $SwitchMap$com$ifree$massistant$service$speech$SpeechEngineType = new int[SpeechEngineType.values().length];

    static {
        try {
            $SwitchMap$com$ifree$massistant$service$speech$SpeechEngineType[SpeechEngineType.SVOX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ifree$massistant$service$speech$SpeechEngineType[SpeechEngineType.TTS.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}

package com.belvaren.massistant.service;

import com.belvaren.massistant.service.speech.VoiceEngine;

/**
 * Switch cases for VoiceEngine: SVOX is 1, TTS is 2, and any other ordinal stays 0.
 */
final class TtsEngineSwitchMap {

    static final int[] $SwitchMap$com$ifree$massistant$service$speech$SpeechEngineType = new int[VoiceEngine.values().length];

    static {
        try {
            $SwitchMap$com$ifree$massistant$service$speech$SpeechEngineType[VoiceEngine.SVOX.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$ifree$massistant$service$speech$SpeechEngineType[VoiceEngine.TTS.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}

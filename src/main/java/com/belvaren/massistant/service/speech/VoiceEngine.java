package com.belvaren.massistant.service.speech;

/**
 * The engine SpeechService speaks through.
 */
public enum VoiceEngine {
    SVOX,
    TTS
}

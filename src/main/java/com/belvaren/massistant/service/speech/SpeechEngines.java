package com.belvaren.massistant.service.speech;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.service.assistant.VoiceProduct;
import com.belvaren.massistant.service.i.tts.SvoxSpeaker;

/**
 * Builds the engines of the speech module.
 */
public final class SpeechEngines {
    private SpeechEngines() {
    }

    /**
     * An SVOX speaker for an installed voice (the old one, given the new voice, when it is one);
     * Android TTS when the voice is not installed or SVOX fails to start. The old engine is
     * released when it is replaced.
     */
    public static SpeechEngine svox(MAssistantService service, VoiceProduct voice, SpeechEngine old, VoiceSettings settings) {
        boolean installed = voice.isAvailable(service);
        if (installed && old instanceof SvoxSpeaker) {
            ((SvoxSpeaker) old).applyVoice(voice, settings);
            return old;
        }
        if (old != null) {
            old.init();
        }
        if (installed) {
            try {
                return new SvoxSpeaker(service, voice, settings);
            } catch (Exception e) {
                // falls back to Android TTS
            }
        }
        return new AndroidTtsEngine(service, null);
    }

    public static SpeechEngine tts(MAssistantService service, SpeechListener listener) {
        return new AndroidTtsEngine(service, listener);
    }
}

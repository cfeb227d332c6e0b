/*
 * Push that mirrors the text-to-speech setting of a SpeechService. isEnabled reads the service's
 * TTS flag, setEnabled writes both the push setting and the TTS flag, and refresh does nothing.
 * When the speech service is unavailable, setEnabled is ignored and isDismissible returns true.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.SpeechService;
import com.belvaren.massistant.service.AbstractModule;

public class SpeechPush extends Push {
    private SpeechService speechService;

    public SpeechPush(AbstractModule module, MAssistantService service, SpeechService ss) {
        super(module, service, R.raw.speech_push);
        speechService = ss;
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.ACTION_SPEECH_PUSH";
    }

    @Override
    public final int getRawResId() {
        return R.raw.speech_push;
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // The stored push flag and the TTS flag change together or not at all. This keeps
        // isEnabled, which reads only the TTS flag, in line with what was saved.
        if (speechService.isAvailable()) {
            super.setEnabled(enabled);
            speechService.setTtsEnabled(enabled);
        }
    }

    @Override
    public final boolean isDismissible() {
        return !speechService.isAvailable();
    }

    @Override
    public final boolean isEnabled() {
        return speechService == null ? false : speechService.isTtsEnabled();
    }
}

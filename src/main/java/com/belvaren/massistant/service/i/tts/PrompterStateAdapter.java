/*
 * Turns prompter state events into a SpeechListener callback, calling onDone(null) when playback
 * goes from PLAYING directly to IDLE.
 */
package com.belvaren.massistant.service.i.tts;

import com.belvaren.massistant.service.speech.SpeechListener;

import svox.prompter.PState;
import svox.prompter.PrompterEventAdapter;

final class PrompterStateAdapter extends PrompterEventAdapter {

    private SpeechListener listener;
    private PState state = PState.IDLE;

    PrompterStateAdapter(SpeechListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void eventStateChanged(PState to) {
        if (state == PState.PLAYING && to == PState.IDLE)
            listener.onDone(null);
        super.eventStateChanged(to);
        // The state is stored after the check, so the next event is compared with this one.
        state = to;
    }
}

/*
 * Starts voice input when the microphone view is clicked and speech recognition is available;
 * otherwise Main shows a recognition error. Clicks on any other view do nothing.
 */
package com.belvaren.massistant;

import android.graphics.drawable.ClipDrawable;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.ImageView;

import com.belvaren.massistant.engine.StateType;

/**
 * Запускает голосовой ввод по нажатию на микрофон.
 */
final class MicrophoneClickListener implements View.OnClickListener {

    private Main main;

    MicrophoneClickListener(Main paramMain) {
        this.main = paramMain;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.microphone)
            if (SpeechRecognizer.isRecognitionAvailable(this.main)) {
                // While the informer manager is active, a new listening session is not started, so
                // repeated taps are ignored.
                if (main.informerManager.isActive())
                    return;
                // голосовой ввод возможен только в режиме редактирования текста
                if ((main.currentDialog != null) && (main.currentDialog.getCurrentType() == StateType.TEXT_EDIT)) {
                	// Each microphone view is looked up in the currently visible panel and may be
                	// absent, in which case it is skipped. The active icon's ClipDrawable is kept
                	// on Main, the progress icon is shown and the passive icon is hidden.
                	ImageView activeMic = (ImageView) main.reactionPanelVisible.findViewById(R.id.mic_active);
                    if (activeMic != null)
                        main.secondaryMicDrawable = ((ClipDrawable) activeMic.getDrawable());
                    View progressMic = main.reactionPanelVisible.findViewById(R.id.mic_progress);
                    if (progressMic != null)
                        progressMic.setVisibility(View.VISIBLE);
                    View passiveMic = main.reactionPanelVisible.findViewById(R.id.mic_passive);
                    if (passiveMic != null)
                        passiveMic.setVisibility(View.INVISIBLE);
                    // Listening starts only after the icons have been switched.
                    main.informerManager.startListening();
                }
            } else
            	Main.showRecognitionError(this.main);
    }
}

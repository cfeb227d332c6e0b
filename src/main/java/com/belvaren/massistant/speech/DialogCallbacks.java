/*
 * Shared SpeechDialog callbacks that turn recognizer events into on-screen feedback: mic level,
 * on-air indicator, thinking text and progress animation. Timeout and result handling stay with
 * subclasses.
 */
package com.belvaren.massistant.speech;

import android.view.View;

import com.belvaren.massistant.R;

abstract class DialogCallbacks extends SpeechCallbacks {

    private SpeechDialog dialog;

    DialogCallbacks(SpeechDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
        int newLevel = 0;

        // Maps loudness to a ClipDrawable level. 10 dB or less shows nothing; above that, 20 dB
        // gives 5150 + round(20 / 40 × 4850) = 7575, and 40 dB gives 10000, the full level.
        if (rmsdB > 10f) {
            final int startLevel = 5150;
            final int levelInterval = 4850;

            newLevel = startLevel
                    + Math.round(Math.abs(rmsdB) / 40f * levelInterval);
        }

        dialog.micLevel.setLevel(newLevel);
    }

    @Override
    public final void onError(String code) {
        // The toast comes first; dismiss then runs SpeechDialog.onDismiss, which broadcasts
        // whatever result is set, or the reset action.
        dialog.showError();
        dialog.dismiss();
    }

    @Override
    public final void onEndOfSpeech() {
        dialog.statusText.setText(R.string.voice_recognition_thinking);

        dialog.progressView.setVisibility(View.VISIBLE);
        dialog.micLevel.setLevel(0);
        dialog.airIndicator.setBackgroundResource(R.drawable.off_air);

        SpeechDialog.restartAnimation(dialog.progressView);
        dialog.micContainer.invalidate();
    }

    @Override
    public final void onReadyForSpeech() {
        dialog.statusText.setVisibility(View.VISIBLE);
        dialog.airIndicator.setBackgroundResource(R.drawable.on_air);
        // Ends the dimmed mic effect started in SpeechDialog.start.
        dialog.micContainer.clearAnimation();
    }
}

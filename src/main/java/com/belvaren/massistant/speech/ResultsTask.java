/*
 * Runs SpeechDialog.findSkillResult, which sends a network request, on a background thread and
 * hands the outcome, possibly null, to handleResult on the main thread.
 */
package com.belvaren.massistant.speech;

import android.os.AsyncTask;

import com.belvaren.massistant.skills.recognition.RecognitionResult;

import java.util.ArrayList;

final class ResultsTask extends AsyncTask<ArrayList<String>, Void, RecognitionResult> {

    private SpeechDialog dialog;

    ResultsTask(SpeechDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected final RecognitionResult doInBackground(ArrayList<String>[] array) {
        // Only the first list passed to execute is used.
        return dialog.findSkillResult(array[0]);
    }

    @Override
    protected final void onPostExecute(RecognitionResult result) {
        // A cancelled task leaves the dialog untouched.
        if (isCancelled()) {
            return;
        }

        dialog.handleResult(result);
    }
}

package com.belvaren.massistant.speech;

import java.util.ArrayList;

final class ResultsCallback extends DialogCallbacks {

    private SpeechDialog dialog;

    ResultsCallback(SpeechDialog dialog) {
        super(dialog);
        this.dialog = dialog;
    }

    @Override
    public final void onTimeout() {
        dialog.dismiss();
    }

    @Override
    public final void onResults(ArrayList<String> reactions) {
        // A match with an expected reaction is answered locally. Otherwise the dialog stays open
        // until the server lookup finishes.
        int reactIndex = dialog.indexOfReaction(reactions);

        if (reactIndex >= 0) {
            dialog.resultIntent = dialog.createIntent(SpeechDialog.ACTION_REACT);
            // the user said one of the expected reactions
            dialog.resultIntent.putExtra(SpeechDialog.EXTRA_REACT_INDEX, reactIndex);
            dialog.dismiss();
        } else {
            // user tells something else, try find skills to process the request
            new ResultsTask(dialog).execute(reactions);
        }
    }
}

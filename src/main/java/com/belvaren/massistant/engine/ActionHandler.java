package com.belvaren.massistant.engine;

import android.view.View;

/**
 * Receives the user's answer to a state: the React's index for a button, with the typed text,
 * date or time as data for an editor.
 */
public interface ActionHandler {
    void onDialogAction(StateType type, View view, int index, Object data);
}

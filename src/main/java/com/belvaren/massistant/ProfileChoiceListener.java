/*
 * Puts the chosen string into the edit field of the visible panel after removing dialog 0.
 */
package com.belvaren.massistant;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Вставляет в центральное поле ввода выбранную пользователем строку.
 */
final class ProfileChoiceListener implements DialogInterface.OnClickListener {

    private Main main;
    private ArrayList choices;

    ProfileChoiceListener(Main main, ArrayList choices) {
        this.main = main;
        this.choices = choices;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.main.removeDialog(0);
        // which is the position of the tapped item, so choices must be in the same order as the
        // dialog's items; for example, tapping the second item uses choices.get(1).
        String selectedString = (String) this.choices.get(which);
    	EditText editText = (EditText) main.reactionPanelVisible.findViewById(R.id.editText);
        editText.setText(selectedString);
    }
}

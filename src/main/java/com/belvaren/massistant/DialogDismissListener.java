package com.belvaren.massistant;

import android.content.DialogInterface;

/**
 * Закрывает диалог и никаких действий по этому поводу не совершает.
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {

    private Main main;
    
    DialogDismissListener(Main paramMain) {
        this.main = paramMain;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // removeDialog drops the cached dialog 0 instead of only hiding it.
        this.main.removeDialog(0);
    }
}

/*
 * Runnable posted by MainEventListener.showMessage that pushes the message into Main's history
 * views through ViewUtil.shiftHistory.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.view.ViewUtil;

final class ShowTextTask implements Runnable
{
    private Main main;
    
    private String text;
    
    ShowTextTask(Main main, String text)
    {
        this.main = main;
        this.text = text;
    }

    @Override
    public final void run()
    {
        ViewUtil.getInstance().shiftHistory(main.histories, text);
    }
}

/*
 * Runnable that passes the chosen answer index to the entertainment page's JavaScript answer
 * function, at most once per set of offered answers.
 */
package com.belvaren.massistant;

final class AnswerJsTask implements Runnable
{
    private Main main;
    
    private int index;

    AnswerJsTask(Main main, int index)
    {
        this.main = main;
        this.index = index;
    }
    
    @Override
    public final void run()
    {
        // Only an index inside the current reactList is sent, and the list is then emptied.
        // Example: with 3 answers, index 2 is sent, the length becomes 0, and a following task
        // with index 1 fails 1 < 0.
        if (index < main.reactList.length)
        {
            main.reactList = new String[0];
            
            main.webInteraction.webAppHideDialogs();
            
            main.entertainmentWebView.requestFocus();
            main.entertainmentWebView.loadUrl("javascript:answer(" + index + ");");
        }
    }
}

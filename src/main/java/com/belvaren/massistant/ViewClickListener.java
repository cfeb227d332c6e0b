/*
 * Click handler bound to one view. A click on that target stops the reaction gallery and then
 * resets the web app UI; clicks from any other view do nothing.
 */
package com.belvaren.massistant;

import android.view.View;

final class ViewClickListener implements View.OnClickListener 
{
    private Main main;
    
    private View target;
    
    ViewClickListener(Main main, View target) 
    {
        this.main = main;
        this.target = target;
    }

    @Override
    public final void onClick(View v)
    {
        if (v == target) 
        {
            main.stopReactGallery();
            
            Main.resetWebAppUi(main);
        }
    }
}

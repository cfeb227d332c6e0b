/*
 * Runnable that sets Main's background view to the given bitmap, or loads the default background
 * instead.
 */
package com.belvaren.massistant;

import android.graphics.Bitmap;

final class BitmapDisplayTask implements Runnable
{
    private Main main;
    
    private Bitmap bitmap;
    
    private String tag;
    
    BitmapDisplayTask(Main main, Bitmap bitmap, String tag)
    {
        this.main = main;
        this.bitmap = bitmap;
        this.tag = tag;
    }

    @Override
    public final void run()
    {
        // A bitmap and a tag are both required. If either is missing the default background is
        // used, so a real bitmap with a null tag still shows the default.
        if ((bitmap != null) && (tag != null))
        {
            main.applyBackground(main.backgroundView, bitmap);
        }
        else
        {
            main.loadDefaultBackground(main.backgroundView);
        }
    }
}

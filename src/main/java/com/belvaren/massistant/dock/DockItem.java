package com.belvaren.massistant.dock;

import android.graphics.drawable.Drawable;

/**
 * One dock entry: higher order comes first; basement items are listed in the basement.
 */
public class DockItem {
    public int order;
    public boolean inBasement;
    public Drawable icon;
    public CharSequence title;
}

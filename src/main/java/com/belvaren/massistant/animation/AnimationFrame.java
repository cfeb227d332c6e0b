package com.belvaren.massistant.animation;

import android.graphics.Bitmap;

/**
 * A picture with the path it was read from (the background of an animation set).
 */
public interface AnimationFrame {
    Bitmap getBitmap();

    String getBackgroundPath();
}

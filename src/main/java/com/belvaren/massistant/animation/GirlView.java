package com.belvaren.massistant.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the character's current frame, scaled to the view's width and standing on its bottom
 * edge. The players set frames from their own threads.
 */
public class GirlView extends View {
    volatile Bitmap bitmap;
    private final Rect destination = new Rect();

    public GirlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = bitmap;
        if (frame != null && frame.getWidth() > 0) {
            int width = getWidth();
            int height = frame.getHeight() * width / frame.getWidth();
            destination.set(0, getHeight() - height, width, getHeight());
            canvas.drawBitmap(frame, null, destination, null);
        }
    }
}

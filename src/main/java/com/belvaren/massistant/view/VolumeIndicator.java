/*
 * Draws an optional background bitmap and, over it, a clockwise wedge of a fill bitmap that starts
 * at twelve o'clock and sweeps level tenths of a full turn. The constructor decodes both bitmaps
 * from styled attributes and prepares an offscreen mask the size of the fill. onDraw rebuilds the
 * wedge in that mask on every draw and composites the fill into it. setLevel changes the sweep and
 * requests a redraw.
 */
package com.belvaren.massistant.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.belvaren.massistant.VolumeIndicatorStyleable;

public class VolumeIndicator extends View {

    // view attributes
    private final Bitmap backgroundBitmap;
    private final Bitmap fillBitmap;
    /**
     * Fill-sized offscreen buffer where the wedge and the fill are combined before being drawn to
     * the view.
     */
    private final Bitmap maskBitmap;
    private final Canvas maskCanvas;
    private final Paint bitmapPaint;
    private final Paint fillPaint;
    private final Xfermode xfermode;
    /**
     * Fill bounds widened by 1 px on every side so the arc's rim lies just outside the fill image.
     */
    private final RectF arcBounds;
    private final Path arcPath;
    private final float centerX;
    private final float centerY;

    // model attributes
    private int level = 6;

    public VolumeIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, VolumeIndicatorStyleable.VolumeIndicator);

        // Attribute index 0 is the background and index 1 the fill; a missing attribute gives id 0
        // and no bitmap.
        final int backgroundResourceId = typedArray.getResourceId(0, 0);
        if (backgroundResourceId > 0) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResourceId);
        } else {
            backgroundBitmap = null;
        }

        final int fillResourceId = typedArray.getResourceId(1, 0);
        if (fillResourceId > 0) {
            fillBitmap = BitmapFactory.decodeResource(getResources(), fillResourceId);
        } else {
            fillBitmap = null;
        }

        float cx = 0;
        float cy = 0;
        RectF bounds = null;

        // Without a fill bitmap there is no mask, center or arc bounds, and onDraw draws only the
        // background.
        if (fillBitmap == null) {
            maskCanvas = null;
            maskBitmap = null;
        } else {
            float w = fillBitmap.getWidth();
            float h = fillBitmap.getHeight();
            bounds = new RectF(-1, -1, w + 1, h + 1);

            cx = w / 2;
            cy = h / 2;

            maskBitmap = Bitmap.createBitmap(fillBitmap.getWidth(), fillBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
        centerX = cx;
        centerY = cy;
        arcBounds = bounds;

        typedArray.recycle();


        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps fill pixels only where the mask already has alpha, so the red paint color
        // only marks the wedge and never shows.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        fillPaint.setColor(0xffff0000);

        arcPath = new Path();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With a background the view is exactly the background's size, whatever the measure specs
        // ask.
        if (backgroundBitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            final int widthSize = backgroundBitmap.getWidth();
            final int heightSize = backgroundBitmap.getHeight();

            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }

        if (fillBitmap != null) {
            arcPath.reset();
            // Sweep is level × 36 degrees: level 6 gives 216 and level 10 a full circle. Joining
            // the arc's end to the center closes the path into a pie wedge when filled.
            arcPath.addArc(arcBounds, -90, (((float) level)/10)*360f);
            arcPath.lineTo(centerX, centerY);

            // create the mask
            maskCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            // The previous wedge was cleared just above; the xfermode is removed so the new wedge
            // draws normally before the fill is combined with it.
            fillPaint.setXfermode(null);
            maskCanvas.drawPath(arcPath, fillPaint);

            // draw into the mask
            fillPaint.setXfermode(xfermode);
            maskCanvas.drawBitmap(fillBitmap, 0, 0, fillPaint);

            // draw the mask into the view's canvas
            canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Values outside 0 to 10 are ignored and keep the current level; accepted values trigger a
     * redraw through invalidate.
     */
    public void setLevel(final int level) {
        if (level > 10 || level < 0) {
            return;
        }
        this.level = level;
        invalidate();
    }
}

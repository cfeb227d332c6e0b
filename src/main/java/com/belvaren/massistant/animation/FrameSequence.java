package com.belvaren.massistant.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvaren.massistant.view.AnimationTypeEntry;

import java.io.InputStream;

/**
 * Walks the frames of one list. A frame n of list L of type T is the PNG "T/L/n.png", read from
 * the assets under the set's key for a type stored in the assets (location 0), else from the set's
 * directory. offset is the step after each frame (1, or 0 to hold the frame); frames asked for
 * with play are stepped first, one at a time, in their direction.
 */
public final class FrameSequence {
    private final AnimationLibrary library;
    private final AnimationTypeEntry type;
    private final String list;
    private final int count;
    int position;
    int offset = 1;
    int pendingFrames;
    private int direction = 1;
    private boolean hold = true;

    FrameSequence(AnimationLibrary library, AnimationTypeEntry type, String list, int count, int position) {
        this.library = library;
        this.type = type;
        this.list = list;
        this.count = count;
        this.position = position;
    }

    /**
     * A held sequence goes on until play releases it and its frames have played.
     */
    public final boolean hasNext() {
        if (pendingFrames > 0) return true;
        if (offset == 0) return hold;
        return position >= 0 && position < count;
    }

    /**
     * Decodes the frame at position, then steps; null past either end.
     */
    public final Bitmap decodeNextFrame(Context context, BitmapFactory.Options options) {
        Bitmap bitmap = decodeFrame(context, options);
        if (pendingFrames > 0) {
            pendingFrames--;
            position = Math.max(0, Math.min(count - 1, position + direction));
        } else {
            position += offset;
        }
        return bitmap;
    }

    /**
     * Asks for frames in a direction (-1 or 1); frames still pending the other way are taken off
     * first. hold false lets the sequence end once they have played.
     */
    public final void play(int direction, int frames, boolean hold) {
        if (direction != this.direction) {
            frames -= pendingFrames;
            pendingFrames = 0;
            if (frames < 0) {
                frames = -frames;
            } else {
                this.direction = direction;
            }
        }
        pendingFrames += frames;
        this.hold = hold;
    }

    /**
     * Moves to the next frame; false when there is none.
     */
    public final boolean advance() {
        position++;
        return position < count;
    }

    public final Bitmap decodeFrame(Context context, BitmapFactory.Options options) {
        if (position < 0 || position >= count) {
            return null;
        }
        AnimationTypeSet set = library.getAnimationSet();
        String path = String.format("%s/%s/%d.png", type.getId(), list, position);
        InputStream in = null;
        try {
            if (type.getLocation() == 0) {
                in = context.getAssets().open(set.getKey() + "/" + path);
            } else {
                in = new java.io.FileInputStream(set.getDirectory() + "/" + path);
            }
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
    }
}

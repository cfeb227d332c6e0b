package com.belvaren.massistant.animation;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The playback state that AnimationPlayer.snapshot saves and restore puts back.
 */
public final class PlayerSnapshot {
    final RingBuffer bitmapBuffer;
    final Map frameMap;
    final Map indexMap;
    final FrameSequence sequence;
    final AnimationCode animation;
    final AnimationTrack rotateTrack;
    final AnimationQueue queue;
    final WeakReference hostView;

    PlayerSnapshot(RingBuffer bitmapBuffer, Map frameMap, Map indexMap, FrameSequence sequence,
                   AnimationCode animation, AnimationTrack rotateTrack, AnimationQueue queue, WeakReference hostView) {
        this.bitmapBuffer = bitmapBuffer;
        this.frameMap = frameMap;
        this.indexMap = indexMap;
        this.sequence = sequence;
        this.animation = animation;
        this.rotateTrack = rotateTrack;
        this.queue = queue;
        this.hostView = hostView;
    }
}

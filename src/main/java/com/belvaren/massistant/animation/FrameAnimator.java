/*
 * Plays frame animations for a GirlView from a worker thread that runs its own looper.
 * ThreadBodyTask creates the handler and starts the tasks. FrameTickTask repeats every 75 ms and
 * queues PrepareFrameTask to decode the next bitmap into currentBitmap, then InvalidateTask
 * redraws the view on its own thread. StopFrameTask cancels the tasks and quits the looper. Only a
 * weak reference to the view is kept, and once the view is collected the tasks request a stop.
 */
package com.belvaren.massistant.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class FrameAnimator {
  private Thread thread;
  Handler handler;
  
  WeakReference viewRef;
  
  int frameIndex = -1;
  FrameSequence currentFrame;
  Bitmap currentBitmap = null;
  
  AnimationCode[] frames;
  
  public FrameAnimator(AnimationCode[] frame, GirlView view) {
    super();
    // Weak, so the animator does not keep the view alive.
    viewRef = new WeakReference<GirlView>(view);
    frames = frame;
    decodeOptions = new BitmapFactory.Options();
    // A reused 16 KB scratch buffer for every decode.
    decodeOptions.inTempStorage = new byte[0x4000];
  }
  
  private Runnable threadBody = new ThreadBodyTask(this);
  Runnable frameTick = new FrameTickTask(this);
  Runnable invalidateTask = new InvalidateTask(this);
  Runnable prepareFrameTask = new PrepareFrameTask(this);
  
  private Runnable stopTask = new StopFrameTask(this);
  final BitmapFactory.Options decodeOptions;
  
  // Starts the worker thread that decodes frames on its own looper
  public final void start() {
    // Only the first call starts a thread, and the field is never cleared, so calling start again
    // after a stop does not restart it.
    if (thread == null) {
      thread = new Thread(threadBody);
      thread.setName(FrameAnimator.class.getSimpleName());
      thread.start();
    }
  }
  
  public final void requestStop() {
    // Does nothing before the worker has created its handler, or after StopFrameTask has cleared
    // it.
    if (handler != null) {
      handler.post(stopTask);
    }
  }
}

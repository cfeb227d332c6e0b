/*
 * Plays a frame-by-frame animation on a Handler thread. Callers post numbered messages, and
 * handleMessage changes a queue of animations, a small bitmap buffer and the current frame
 * sequence. MSG_PLAY_FRAMES ticks every 75 ms, shows a buffered bitmap and asks MSG_LOAD_FRAMES to
 * refill the buffer. The refill moves to the next queued animation when the sequence ends,
 * broadcasting its code and updating the speech state machine. Rotation mode plays an animation's
 * secondary track under MSG_SCROLL_FRAMES, then MSG_CHECK_EXIT plays back to its middle frame.
 */
package com.belvaren.massistant.animation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.belvaren.massistant.d.SpeechStateMachine;
import com.belvaren.massistant.view.AnimationCoupledScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Message handling, the snapshot and restore methods and the queue queries all lock the player's
 * monitor, so queue and sequence state change only under that lock.
 */
public class AnimationPlayer extends Handler {

   /**
    * Message codes dispatched in handleMessage; MSG_ADD_CODES, MSG_ADD_FIRST, MSG_ROTATE,
    * MSG_SCROLL_FRAMES and MSG_ADD_CODES_LIST read their arguments from the message Bundle.
    */
   public static final int MSG_PLAY_FRAMES = 1;
   public static final int MSG_LOAD_FRAMES = 2;
   public static final int MSG_ADD_CODES = 3;
   public static final int MSG_ADD_FIRST = 4;
   public static final int MSG_SCROLL_FRAMES = 5;
   public static final int MSG_ROTATE = 6;
   public static final int MSG_CHECK_EXIT = 7;
   public static final int MSG_CLEAR_QUEUE = 9;
   public static final int MSG_QUIT = 10;
   public static final int MSG_ANIMATION_CHANGED = 11;
   public static final int MSG_ADD_CODES_LIST = 14;

   /**
    * Milliseconds between MSG_PLAY_FRAMES ticks, which gives roughly 13 frames per second (1000 /
    * 75 ≈ 13.3).
    */
   private static final int PLAY_MESSAGE_DELAY = 75;

   private AnimationLibrary library;

   /**
    * Holds the most recent batch from MSG_ADD_CODES. It is cleared and refilled on each such
    * message, then filtered and expanded with transition codes before being queued.
    */
   private final List<String> codes = new ArrayList<>();

   /**
    * True from MSG_ROTATE until MSG_CHECK_EXIT starts the return to the middle frame;
    * MSG_SCROLL_FRAMES moves the sequence only while it is set.
    */
   private boolean rotating = false;

   /**
    * Holds decoded frames waiting to be shown; MSG_LOAD_FRAMES decodes into it only while it holds
    * fewer than two.
    */
   private RingBuffer bitmapBuffer;

   /**
    * Divisor that turns a scroll distance into a frame count in MSG_SCROLL_FRAMES.
    */
   private final float scale;
   private final BitmapFactory.Options decodeOptions;

   private final SpeechStateMachine speech;

   public AnimationPlayer(
      View coupledView, GirlView frameView, AnimationLibrary library, float scale, SpeechStateMachine speechMachine
   ) {
      this.library = library;
      this.scale = scale;

      speech = speechMachine;

      queue = new AnimationQueue();

      bitmapBuffer = new RingBuffer();

      // Views are held weakly, and every use goes through deref and tolerates null.
      frameViewRef = new WeakReference<>(frameView);
      viewRef = new WeakReference<>(coupledView);

      drawEnabled = true;

      // One 16 KB scratch buffer is set on these options and reused by every frame decode.
      decodeOptions = new BitmapFactory.Options();
      decodeOptions.inTempStorage = new byte[16384];
   }

   /**
    * Returns the coupled view's context, or null once that view is collected; decoding and
    * broadcasting are skipped in that case.
    */
   private Context getContext() {
      final View view = (View)AnimationPlayer.deref(viewRef);
      return (view == null) ? null : view.getContext();
   }

   /**
    * Codes for which MSG_LOAD_FRAMES, when a sequence ends, does not take the next queued
    * animation but fetches the current one's sequence again. For an animation with a dependency,
    * the dependent animation's code is checked instead.
    */
   private final Set skippedCodes = new HashSet<>();

   /**
    * The animation whose frames are being decoded. It stays set after its sequence ends, so it
    * repeats while the queue is empty.
    */
   private volatile AnimationCode currentAnimation;
   private Bitmap currentBitmap;

   /**
    * Starts as NONE, so the first animation always triggers either startAnimation or stopAnimation
    * on the speech machine.
    */
   private AnimationType speechState = AnimationType.NONE;

   @Override
   public synchronized void handleMessage(Message msg) {
      switch (msg.what) {
         case MSG_CLEAR_QUEUE:
            queue.clear();
            break;
         case MSG_PLAY_FRAMES:
            // остановить отправку сообщений из этой очереди и добавить
            // новые сообщения позже
            removeMessages(MSG_PLAY_FRAMES);
            // A null read means no decoded frame is ready.
            currentBitmap = (Bitmap) bitmapBuffer.read();

            if (currentBitmap == null) {
               // обратиться за новыми кадрами
               sendEmptyMessage(MSG_LOAD_FRAMES);
               // дождаться, чтобы они были загружены, а после - продолжить воспроизведение
               sendEmptyMessageDelayed(MSG_PLAY_FRAMES, PLAY_MESSAGE_DELAY);
               // и, на всякий случай, сразу отправить сигнал на перерисовку поля анимации
               final View view = (View) AnimationPlayer.deref(viewRef);
               if (view != null)
                  view.post(scrollTask);
            }
            else {
               // With drawing disabled, neither the frame nor the next tick is scheduled, so the
               // playback loop stops until another MSG_PLAY_FRAMES arrives.
               if (drawEnabled) {
                  final GirlView frameView = (GirlView) AnimationPlayer.deref(frameViewRef);
                  if (frameView != null) {
                     frameView.setBitmap(currentBitmap);
                     final View view = (View) AnimationPlayer.deref(viewRef);
                     if (view != null)
                        view.post(invalidateTask);
                  }

                  // The refill is queued before the next tick, so the slot just consumed is
                  // decoded during the 75 ms wait.
                  sendEmptyMessage(MSG_LOAD_FRAMES);
                  sendEmptyMessageDelayed(MSG_PLAY_FRAMES, PLAY_MESSAGE_DELAY);
               }
            }
            break;
         case MSG_LOAD_FRAMES:
            // Collapses any further queued refill requests into this one.
            removeMessages(MSG_LOAD_FRAMES);

            final int bufferSize = bitmapBuffer.size();

            // Two frames is the buffer's target; with both slots full nothing is decoded.
            if (bufferSize >= 2) {
               break;
            }
            else
               if (currentSequence == null) {
                  if (queue.size() > 0) {
                     currentAnimation = queue.nextAnimation();
                     broadcastAnimationType(currentAnimation);
                  }

                  if (currentAnimation == null) {
                     break;
                  }
                  updateSpeechState();

                  final AnimationTrack anim = currentAnimation.getTrack();

                  indexMap = anim.getIndexMap();
                  frameMap = anim.getFrameMap();

                  currentSequence = anim.getSequence();

                  if (currentSequence == null) {
                     break;
                  }
               }

            // Example: one buffered frame gives lacks = 1, so one frame is decoded; an empty
            // buffer gives two.
            final int lacks = 2 - bufferSize;

            // A decoded bitmap is kept only if the sequence reported another frame before that
            // decode; otherwise the branch below ends this sequence.
            boolean hasNext = currentSequence.hasNext();

            for (int i = 0; i < lacks; i++) {
               Bitmap bitmap = null;
               if (currentSequence != null) {
                  final Context context = getContext();
                  if (context != null)
                     bitmap = currentSequence.decodeNextFrame(context, decodeOptions);
               }

               if (bitmap != null && hasNext) {
                  bitmapBuffer.add(bitmap);
                  hasNext = currentSequence.hasNext();
               }
               else {
                  // The sequence ended or a decode failed, so the code decides whether to move on
                  // in the queue.
                  final String code = (currentAnimation != null) ? currentAnimation.getCode() : null;
                  // проверить, не помечен ли код как пропускаемый
                  boolean skip;
                  if (currentAnimation != null) {
                     if (!currentAnimation.hasDependency())
                        skip = skippedCodes.contains(code);
                     else {
                        skip = false;
                        final AnimationTrack track = currentAnimation.getSecondaryTrack();
                        if (track != null) {
                           final AnimationItem dependentAnimation = track.getDependentAnimation();
                           if (dependentAnimation instanceof AnimationCode) {
                              final String depCode = ((AnimationCode) dependentAnimation).getCode();

                              skip = skippedCodes.contains(depCode);
                           }
                        }
                     }
                  }
                  else
                     skip = false;

                  // The queue advances only for a code not in skippedCodes. Otherwise, or when the
                  // queue is empty, the same animation's sequence is fetched again below.
                  if (!skip) {
                     if (queue.size() > 0) {
                        currentAnimation = queue.nextAnimation();
                        broadcastAnimationType(currentAnimation);
                     }
                  }

                  if (currentAnimation == null) {
                     break;
                  }
                  updateSpeechState();

                  final AnimationTrack anim = currentAnimation.getTrack();

                  // The frame and index maps follow the new track, so getFrameMap and getIndexMap
                  // match the frames being decoded.
                  frameMap = anim.getFrameMap();
                  indexMap = anim.getIndexMap();

                  currentSequence = anim.getSequence();

                  // Reaching the end of a sequence also leaves rotation mode.
                  if (rotating)
                     rotating = false;

                  // Requests another refill, so the slots left empty by this break are filled from
                  // the new sequence.
                  if (i < lacks)
                     sendEmptyMessage(MSG_LOAD_FRAMES);

                  break;
               }
            }

            break;
         case MSG_ADD_CODES:
            // The Bundle key "codes" carries the new batch; a missing or empty array leaves
            // everything unchanged.
            final String[] newCodes = msg.getData().getStringArray("codes");
            if (newCodes == null || newCodes.length == 0) {
               break;
            }

            codes.clear();

            Collections.addAll(codes, newCodes);

            // A new batch ends rotation by queuing the exit check. A queue holding exactly one
            // entry, such as the current animation that MSG_ROTATE stashes, is emptied so that
            // entry does not play before the batch.
            if (rotating) {
               scheduleExit();

               if (queue.size() == 1)
                  queue.clear();
            }

            // Unknown codes are dropped first, because insertTransition calls getType on the
            // library lookups of both neighbours.
            removeUnavailableCodes(codes);

            // Transition codes are inserted between the last queued (or current) code and the
            // batch, and between consecutive batch codes.
            appendTransitions(library, buildCodeList(), codes);

            for (final String code : codes) {
               final AnimationCode animation = library.getAnimation(code);
               if (animation != null)
                  queue.addAnimation(animation);
            }

            // Restarts the playback loop in case it had stopped.
            sendEmptyMessage(MSG_PLAY_FRAMES);
            break;
         case MSG_ADD_FIRST:
            if (rotating)
               scheduleExit();

            // Dropping the buffered frames and the sequence makes the next refill start the new
            // head at once, instead of finishing the current animation.
            bitmapBuffer.clear();
            currentSequence = null;

            // сохранить текущую анимацию в очереди
            if (queue.isEmpty() && currentAnimation != null)
               queue.addAnimation(currentAnimation);

            final String firstCode = msg.getData().getString("code");
            final AnimationCode animation = library.getAnimation(firstCode);

            if (animation != null)
               queue.addFirst(animation);

            break;
         case MSG_ROTATE:
            final String startCode = msg.getData().getString("code");
            final AnimationCode startAnimation = library.getAnimation(startCode);

            if (startAnimation != null) {
               // Rotation plays the animation's secondary track, not its main one.
               rotateTrack = startAnimation.getSecondaryTrack();

               frameMap = rotateTrack.getFrameMap();
               indexMap = rotateTrack.getIndexMap();

               // начать с середины дорожки
               final int start = rotateTrack.getFrameCount() / 2;
               // Example: 41 frames gives start 20; offset 0 and this position make the sequence
               // begin decoding there.
               currentSequence = rotateTrack.getSequence();
               currentSequence.offset = 0;
               currentSequence.position = start;

               // The interrupted animation is kept in the queue so it resumes after rotation ends.
               if (queue.isEmpty() && currentAnimation != null)
                  queue.addAnimation(currentAnimation);

               // currentSequence is already set and the buffer is emptied, so the next refill
               // decodes from the rotation track rather than from the queue.
               bitmapBuffer.clear();

               rotating = true;
            }

            break;
         case MSG_SCROLL_FRAMES:
            if (rotating && currentSequence != null && rotateTrack != null) {
               // distance is the scroll amount and increment its sign. Example: distance 30 with
               // scale 1.5 gives round(20) = 20 frames.
               final int total = msg.getData().getInt("distance");
               final int direction = msg.getData().getInt("increment");

               int frames = Math.round(total / scale);

               if (direction > 0) { // проверить правую границу
                  // Right edge example: position 40 plus 5 pending plus 20 frames exceeds a last
                  // position of 60, so frames becomes 60 - 45 = 15.
                  if (currentSequence.position + currentSequence.pendingFrames + frames > rotateTrack.getLastPosition()) {
                     frames = rotateTrack.getLastPosition() - (currentSequence.position + currentSequence.pendingFrames);
                  }
               }
               else { // проверить левую границу
                  // Left edge example: position 10 minus 3 pending minus 20 frames is below 0, so
                  // frames becomes 10 - 3 = 7.
                  if (currentSequence.position - currentSequence.pendingFrames - frames < 0) {
                     // сколько кадров до левой границы еще есть
                     frames = currentSequence.position - currentSequence.pendingFrames;
                  }
               }

               currentSequence.play(direction, frames, true);
            }
            break;
         case MSG_CHECK_EXIT:
            removeMessages(MSG_CHECK_EXIT);

            if (!rotating || currentSequence == null || rotateTrack == null) {
               rotating = false;

               break;
            }

            // While scroll frames are still pending, the check is re-posted immediately, so the
            // exit waits until the scroll has been played out.
            final int remainder = currentSequence.pendingFrames;

            if (remainder > 0) {
               sendEmptyMessage(MSG_CHECK_EXIT);

               break;
            }

            rotating = false;

            // вернуться к середине дорожки
            final int middle = rotateTrack.getFrameCount() / 2;
            // Example: 41 frames gives middle 20; at position 26, back is -6, so six frames are
            // played leftward.
            final int back = middle - currentSequence.position;
            // Already at the middle: clearing the sequence lets the next refill return to the
            // queued animation.
            if (back == 0) {
               currentSequence = null;
               break;
            }

            Direction direction;
            int absIncrement;

            if (back > 0) {
               direction = Direction.RIGHT;
               absIncrement = back;
            }
            else if (back < 0) {
               direction = Direction.LEFT;
               absIncrement = -back;
            }
            else
               break;

            currentSequence.play(
               direction.increment, absIncrement, false
            );
            break;
         case MSG_ANIMATION_CHANGED:
            // перевести очередь и текущую анимацию на экземпляры из новой библиотеки
            if (!queue.isEmpty()) {
               // Codes the new library lacks are dropped from the rebuilt queue.
               final AnimationQueue newQueue = new AnimationQueue();

               for (final AnimationCode code : queue) {
                  AnimationCode newCode = library.getAnimation(code.getCode());
                  if (newCode != null)
                     newQueue.addAnimation(newCode);
               }

               queue = newQueue;
            }

            if (currentAnimation != null) {
               // Becomes null if the new library has no animation for the current code.
               currentAnimation = library.getAnimation(currentAnimation.getCode());
            }

            // Clearing the sequence forces the next refill to start from the new instances; frames
            // already buffered are still shown.
            currentSequence = null;
            break;
         case MSG_ADD_CODES_LIST:
            if (rotating)
               scheduleExit();

            bitmapBuffer.clear();
            currentSequence = null;

            // сохранить текущую анимацию в очереди
            if (queue.isEmpty() && currentAnimation != null)
               queue.addAnimation(currentAnimation);

            // The Bundle key "code" holds the ordered list of codes to put in front of the queue.
            final ArrayList<String> codeList = msg.getData().getStringArrayList("code");

            int insertAt = 0;
            for (int i = 0; i < codeList.size(); i++) {
               final String code = codeList.get(i);
               final AnimationCode codeInstance = library.getAnimation(code);

               if (codeInstance != null) {
                  // Inserts in list order at the head, ahead of the existing queue. The insert
                  // index counts only the codes actually inserted.
                  queue.add(insertAt++, codeInstance);
               }
            }

            break;
         case MSG_QUIT:
            // Ends the looper of the thread handling this message, so no later message is
            // processed, pending frame ticks included.
            Looper.myLooper().quit();
            break;
      }
   }

   /**
    * Removes, in place, every code for which the library has no animation.
    */
   private void removeUnavailableCodes(final List codes) {
      final Iterator iter = codes.iterator();
      while (iter.hasNext()) {
         final String code = (String) iter.next();
         if (library.getAnimation(code) == null) {
            iter.remove();
         }
      }
   }

   /**
    * Rewrites codes so that neighbours of different types are joined by the library's transition
    * path. The first code's left neighbour is the last element of queue, if there is one. Example:
    * queue ending in A with codes [B, C] puts A→B transitions at the head, then B, then B→C
    * transitions, then C.
    */
   private static void appendTransitions(
      final AnimationLibrary library, final List queue, final List codes
   ) {
      final List newCodeList = new ArrayList<>(codes);

      String left = null;
      if (queue != null && !queue.isEmpty()) {
         left = (String) queue.get(queue.size() - 1);
      }

      for (int i = 0; i < codes.size(); i++) {
         String right;
         if (left == null)
            left = (String)codes.get(i);
         else {
            right = (String)codes.get(i);
            insertTransition(library, left, right, newCodeList);
            left = right;
         }
      }

      codes.clear();
      codes.addAll(newCodeList);
   }

   /**
    * Finds leftCode's position in list and inserts the path codes right after it, in path order.
    * If leftCode is not in list, the search leaves -1 and the path goes at the head. Nothing is
    * added when both types match or no path exists.
    */
   private static void insertTransition(
      final AnimationLibrary library, final String leftCode, final String rightCode, final List list
   ) {
      final AnimationCode leftAnimation = library.getAnimation(leftCode);
      final AnimationCode rightAnimation = library.getAnimation(rightCode);

      final String
         leftType = leftAnimation.getType(),
         rightType = rightAnimation.getType();

      if (!leftType.equals(rightType)) {
         final List transitionList = library.getTransitions().findPath(leftType, rightType);
         if (!transitionList.isEmpty()) {
            int i, left = -1;
            if (list != null && !list.isEmpty()) {
               for (i = 0; i < list.size(); i++) {
                  if (list.get(i) == leftCode) {
                     left = i;
                     break;
                  }
               }
            }

            i = 1;
            for (final Object item : transitionList) {
               final String transitionCode = (String)item;

               list.add(left + i++, transitionCode);
            }
         }
      }
   }

   /**
    * Announces the new animation's code to receivers in this app's own package. Skipped when the
    * animation is null or the view's context is gone.
    */
   private void broadcastAnimationType(final AnimationCode animation) {
      if (animation != null) {
         final Context context = getContext();

         if (context != null) {
            final Intent broadcast = new Intent();

            broadcast.setPackage(context.getPackageName());
            broadcast.setAction("com.belvaren.massistant.animation.ANIMATION_TYPE_CHANGED");

            broadcast.putExtra("com.belvaren.massistant.animation.NEW_TYPE", animation.getCode());

            context.sendBroadcast(broadcast);
         }
      }
   }

   /**
    * Notifies the speech machine only when playback changes between speech and non-speech
    * animations; currentAnimation must be non-null.
    */
   private void updateSpeechState() {
      final AnimationType state = (currentAnimation.isSpeech()) ?
         AnimationType.SPEECH : AnimationType.NO_SPEECH;
      if (speechState != state) {
         speechState = state;

         switch (state) {
            case SPEECH:
               speech.startAnimation();
               break;
            case NO_SPEECH:
               speech.stopAnimation();
               break;

         }
      }
   }

   private FrameSequence currentSequence;
   private AnimationTrack rotateTrack;

   private Map frameMap, indexMap;

   private final WeakReference frameViewRef;

   WeakReference viewRef;

   private AnimationQueue queue;
   private volatile boolean drawEnabled;

   WeakReference hostView;

   /**
    * Reports whether the animation that will be showing once the queue drains has type "notepad".
    * That is the queue's last entry, or the current animation if the queue is empty.
    */
   public final synchronized boolean isNotepadCurrent() {
      AnimationCode animation;
      if (queue != null && !queue.isEmpty()) {
         animation = null;
         try {
            animation = queue.getLast();
         } catch (NoSuchElementException e) {
            // очередь опустела, используется текущая анимация
         }
         if (animation == null)
            animation = currentAnimation;
      }
      else
         animation = currentAnimation;

      return AnimationPlayer.isNotepad(animation);
   }

   public static boolean isNotepad(final AnimationCode animation) {
      return animation != null && "notepad".equals(animation.getType());
   }

   /**
    * Dereferences a weak reference, returning null when either the reference or its referent is
    * missing.
    */
   static Object deref(final WeakReference reference) {
      return (reference == null) ? null : reference.get();
   }

   /**
    * Posts MSG_CHECK_EXIT to this handler, which ends rotation asynchronously.
    */
   private void scheduleExit() {
      final Message checkMsg = Message.obtain();
      checkMsg.what = AnimationPlayer.MSG_CHECK_EXIT;

      sendMessage(checkMsg);
   }

   public final boolean isRotating() {
      return rotating;
   }

   /**
    * Maps of the track currently being decoded; they change whenever the sequence switches.
    */
   public final Map getFrameMap() {
      return frameMap;
   }

   public final Map getIndexMap() {
      return indexMap;
   }

   /**
    * Removes any redraw tasks still posted to the coupled view, so none run after detaching.
    */
   public final void detachCallbacks() {
      final View ctl = (View)deref(viewRef);

      if (ctl != null) {
         ctl.removeCallbacks(invalidateTask);
         ctl.removeCallbacks(scrollTask);
      }
   }

   /**
    * Both tasks are created once and posted repeatedly; keeping them in fields lets
    * detachCallbacks remove them.
    */
   private final Runnable invalidateTask = new PlayerInvalidateTask(this);

   private final Runnable scrollTask = new ScrollInvalidateTask(this);

   /**
    * Both redraw tasks redraw this host view; it is held weakly like the other views.
    */
   public final void setHostView(final View view) {
      hostView = new WeakReference<>(view);
   }

   /**
    * Lists codes in play order for planning transitions: the queue's codes, or only the current
    * code when the queue is empty, or null when there is neither. The queue is copied before
    * iterating.
    */
   private synchronized List buildCodeList() {
      final List codeList;

       if (queue.isEmpty()) {
          codeList = (currentAnimation != null) ?
             Arrays.asList(new String[] {currentAnimation.getCode()}) : null;
       }
          else {
             codeList = new LinkedList<>();

             for (final AnimationCode animation : new ArrayList<>(queue)) {
                if (animation != null) {
                   final String code = animation.getCode();
                   codeList.add(code);
                }
             }
          }

      return codeList;
   }

   /**
    * Captures references to the playback state under the player's lock; rotating, speechState,
    * codes and skippedCodes are not part of it.
    */
   public final synchronized PlayerSnapshot snapshot() {
      return new PlayerSnapshot(
         bitmapBuffer,
         frameMap, indexMap,
         currentSequence,
         currentAnimation,
         rotateTrack,
         queue,
         hostView
      );
   }

   /**
    * Puts that state back under the same lock, leaving the rotating flag and the speech state
    * unchanged.
    */
   public final synchronized void restore(final PlayerSnapshot snapshot) {
      bitmapBuffer = snapshot.bitmapBuffer;
      frameMap = snapshot.frameMap;
      indexMap = snapshot.indexMap;
      currentSequence = snapshot.sequence;
      currentAnimation = snapshot.animation;
      rotateTrack = snapshot.rotateTrack;
      queue = snapshot.queue;
      hostView = snapshot.hostView;
   }

   /**
    * library is replaced immediately, but the queue moves to the new instances only when
    * MSG_ANIMATION_CHANGED is handled on the player's thread.
    */
   public final void setLibrary(final AnimationLibrary newLibrary) {
      library = newLibrary;
      // запросить перезагрузку кадров с новыми
      // экземплярами анимаций, а старые анимации передать
      // на обработку сборщику мусора
      sendEmptyMessage(MSG_ANIMATION_CHANGED);
   }

   /**
    * Membership is checked in MSG_LOAD_FRAMES when a sequence ends.
    */
   public final void addSkippedCode(final String code) {
      skippedCodes.add(code);
   }

   public final void clearSkippedCodes() {
      skippedCodes.clear();
   }

}

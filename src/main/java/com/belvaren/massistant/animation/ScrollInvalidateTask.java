/*
 * Posted when the frame buffer is empty, it redraws only the host view: it calls refresh on an
 * AnimationCoupledScrollView and invalidate on any other view. It does nothing once the player or
 * the host view has been collected.
 */
package com.belvaren.massistant.animation;

import android.view.View;

import com.belvaren.massistant.view.AnimationCoupledScrollView;

final class ScrollInvalidateTask extends WeakRunnable {

   public ScrollInvalidateTask(final AnimationPlayer player) {
      super(player);
   }

   @Override
   public final void run() {
      final AnimationPlayer player = (AnimationPlayer) viewRef.get();
      if (player != null) {
         final View coupled = (View)AnimationPlayer.deref(player.hostView);
         if (coupled != null) {
            if (coupled instanceof AnimationCoupledScrollView) {
               final AnimationCoupledScrollView sv = (AnimationCoupledScrollView)coupled;
               sv.refresh();
            }
            else {
               coupled.invalidate();
            }
         }
      }
   }

}

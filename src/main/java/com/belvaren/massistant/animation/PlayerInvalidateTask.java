/*
 * Runs on the UI thread after the player shows a new frame. It invalidates the player's coupled
 * view, then refreshes the host view if it is an AnimationCoupledScrollView and invalidates it
 * otherwise. It does nothing once the player has been collected.
 */
package com.belvaren.massistant.animation;

import android.view.View;

import com.belvaren.massistant.view.AnimationCoupledScrollView;

final class PlayerInvalidateTask extends WeakRunnable {

   public PlayerInvalidateTask(final AnimationPlayer player) {
      super(player);
   }

   @Override
   public final void run() {
      // The inherited weak reference holds the player, not a view.
      final AnimationPlayer player = (AnimationPlayer) viewRef.get();

      if (player != null) {
         final View ctl = (View)AnimationPlayer.deref(player.viewRef);
         if (ctl != null) {
            ctl.invalidate();
         }

         final View coupled = (View)AnimationPlayer.deref(player.hostView);

         if (coupled != null) {
            if (coupled instanceof AnimationCoupledScrollView) {
               final AnimationCoupledScrollView animationCoupledScrollView = (AnimationCoupledScrollView)coupled;
               animationCoupledScrollView.refresh();
            }
            else {
               coupled.invalidate();
            }
         }
      }
   }

}

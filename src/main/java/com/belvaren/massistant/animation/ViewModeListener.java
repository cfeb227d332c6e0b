/*
 * Reacts to view mode changes. Any mode that is neither null nor NORMAL_MODE replaces the host's
 * animation queue with the library's "many-letters" codes, skipping nulls; if no codes remain, the
 * queue is left untouched.
 */
package com.belvaren.massistant.animation;

import java.util.ArrayList;
import java.util.List;

import com.belvaren.massistant.view.ViewMode;

public class ViewModeListener {
  private static final String TAG = ViewModeListener.class.getSimpleName();
  private final AnimationHost model;
  private final AnimationLibrary settings;

  public ViewModeListener(AnimationHost animationModel, AnimationLibrary animationSettings) {
    model = animationModel;
    settings = animationSettings;
  }

  public final void onViewUpdated(ViewMode mode) {
    String message = "onViewUpdated, new mode = " + mode + ", old mode = " + null;

    if (mode == null) {
      return;
    } else if (mode == ViewMode.NORMAL_MODE) {
      return;
    } else {

      List<String> animations = new ArrayList<String>();
      addNonEmpty(animations, settings.getCodes("many-letters"));
      if (!animations.isEmpty()) {
        // Runs in order clear, queue, flush, so only the new codes end up being played.
        model.clearQueue();
        model.queueCodes(animations);
        model.flushQueue();
      }
    }
  }

  private static void addNonEmpty(List<String> target, List<String> codes) {
    if (target != null && codes != null && !codes.isEmpty()) {
      for (String code : codes) {
        if (target != null && code != null) {
          target.add(code);
        }
      }
    }
  }
}

/*
 * Animates the time picker's layout into the previousAnswer view, with TimePickerSnapshotAnimation
 * replacing the picker with an image of the formatted time.
 */
package com.belvaren.massistant.animation;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvaren.massistant.R;

public final class TimePickerAnimation extends BaseAnimationController {
  @Override
  protected final void playAnimation() {
    TextView previousAnswer = (TextView) middleLayer.findViewById(R.id.previousAnswer);
    LinearLayout layout = (LinearLayout) target;
    animateIn(layout, layout, previousAnswer, new TimePickerSnapshotAnimation(this,
          previousAnswer, layout));
  }
}

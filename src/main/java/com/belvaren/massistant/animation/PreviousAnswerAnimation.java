/*
 * Animates the chosen answer button into the previousAnswer view, with LastAnswerStyler finishing
 * the restyle. When the bottom layer's first child is a ReactsIndicatedGallery, every button in it
 * stops taking clicks, the other buttons fade out, and the gallery indicator is hidden.
 */
package com.belvaren.massistant.animation;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvaren.massistant.R;
import com.belvaren.massistant.view.ReactsIndicatedGallery;

public final class PreviousAnswerAnimation extends BaseAnimationController {
  
  public PreviousAnswerAnimation() {
    super();
    new Handler();
  }
  
  @Override
  public final void playAnimation() {
    TextView previousAnswer = (TextView) middleLayer.findViewById(R.id.previousAnswer);
    animateIn(target, target, previousAnswer, new LastAnswerStyler(this, previousAnswer));
    
    View content = bottomLayer.getChildAt(0);
    if (content instanceof ReactsIndicatedGallery) {
      LinearLayout buttonLayer = ((ReactsIndicatedGallery) content).getButtonLayout();
      if (buttonLayer != null) {
        for (int i = 0; i < buttonLayer.getChildCount(); ++i) {
          View child = buttonLayer.getChildAt(i);
          if (child != null) {
            // Listeners are removed from every button, the target included, so taps no longer do
            // anything.
            child.setOnClickListener(null);
            if (child != target) {
              // Only the buttons that were not chosen fade, over 1000 ms.
              child.startAnimation(createFadeAnimation(1, 0, 1000, true));
            }
          }
        }
      }
    }
    
    View gc = bottomLayer.getChildAt(0);
    if (gc instanceof ReactsIndicatedGallery) {
      ((ReactsIndicatedGallery) gc).getIndicator().hide();
    }
  }
}

/*
 * Plays the answer animation for a text-entry answer. It fades out the widgets around the edit
 * field, hides the cursor, and then passes the field and the previousAnswer view to animateIn. An
 * EditTextSnapshotAnimation goes with them; it copies the typed text over and turns the field into
 * an image of that text.
 */
package com.belvaren.massistant.animation;

import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvaren.massistant.R;

public final class EditTextAnimation extends BaseAnimationController {
  @Override
  protected final void playAnimation() {
    TextView previousAnswer = (TextView) middleLayer.findViewById(R.id.previousAnswer);
    LinearLayout layout = (LinearLayout) target;
    View button = layout.findViewById(R.id.editText2);
    View label1 = layout.findViewById(R.id.label1);
    View label2 = layout.findViewById(R.id.label2);
    // All three views share one 200 ms fade instance, and fillAfter keeps them invisible once it
    // ends.
    Animation fadeOut = createFade(1, 0, 200);
    fadeOut.setFillAfter(true);
    button.startAnimation(fadeOut);
    label1.startAnimation(fadeOut);
    label2.startAnimation(fadeOut);

    EditText editText = (EditText) layout.findViewById(R.id.editText1);
    
    // Turns the cursor off so none is drawn while the field animates.
    editText.setCursorVisible(false);

    animateIn(editText, editText, previousAnswer, new EditTextSnapshotAnimation(this,
          previousAnswer, editText));
  }
}

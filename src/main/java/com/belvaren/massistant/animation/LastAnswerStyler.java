/*
 * Completes PreviousAnswerAnimation. applyFinalState restyles the chosen answer button to look
 * like answerView, applying its typeface, text size, a last_answer background and left gravity,
 * and sizes the button to wrap its content. onAnimationEnd hides the button and posts
 * ApplyStyleTask, so the controller's reset runs after this callback.
 */
package com.belvaren.massistant.animation;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvaren.massistant.R;
import com.belvaren.massistant.view.AutoSelectionButton;
import com.belvaren.massistant.view.ViewUtil;

final class LastAnswerStyler extends AnimationEndListener {
  private TextView answerView;
  final PreviousAnswerAnimation owner;
  
  LastAnswerStyler(PreviousAnswerAnimation parent, TextView textView) {
    owner = parent;
    answerView = textView;
  }

  @Override
  public final void applyFinalState() {
    if (owner.target instanceof Button) {
      Button answer = (Button) owner.target;
      // Style 0 is normal. The text size is read in pixels and converted with ViewUtil.pxToDp
      // before setTextSize.
      answer.setTypeface(answerView.getTypeface(), 0);
      answer.setTextSize(ViewUtil.pxToDp(owner.context, Math.round(answerView.getTextSize())));
      answer.setBackgroundResource(R.drawable.last_answer);
      answer.setGravity(Gravity.LEFT);
    } else if (owner.target instanceof AutoSelectionButton) {
      AutoSelectionButton answer = (AutoSelectionButton) owner.target;
      answer.setTypeface(answerView.getTypeface(), 0);
      answer.setTextSize(ViewUtil.pxToDp(owner.context, Math.round(answerView.getTextSize())));
      answer.setBackgroundResource(R.drawable.last_answer);
      answer.setTextGravity(Gravity.LEFT);
      answer.refresh();
    }
    
    ViewGroup.LayoutParams params = owner.target.getLayoutParams();
    // RelativeLayout params are edited in place, so their placement rules survive. Any other kind
    // is replaced with fresh LinearLayout params, which drops earlier margins or weight.
    if (owner.target.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
      params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    } else {
      params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    owner.target.setLayoutParams(params);
  }
  
  @Override
  public final void onAnimationEnd(Animation animation) {
    // The target is hidden first, and ApplyStyleTask then posts the reset.
    owner.target.setVisibility(View.INVISIBLE);
    owner.target.post(new ApplyStyleTask(this));
  }
}

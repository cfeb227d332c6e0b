/*
 * Finishes a text-entry answer animation in two steps. applyFinalState moves the typed text into
 * answerView, clears the field, and makes the field show a bitmap of answerView at the same size.
 * onAnimationEnd hides the field and posts EndEditTextTask, so the controller's reset runs after
 * the animation callback returns.
 */
package com.belvaren.massistant.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

final class EditTextSnapshotAnimation extends AnimationEndListener {
  final EditTextAnimation owner;
  private TextView answerView;
  private EditText editText;

  EditTextSnapshotAnimation(EditTextAnimation parent, TextView textView, EditText edText) {
    owner = parent;
    answerView = textView;
    editText = edText;
  }

  @Override
  public final void applyFinalState() {
    answerView.setText(editText.getText());

    editText.setText((String) null);

    // answerView must already be laid out, because createBitmap rejects a width or height of zero.
    Bitmap snapshot =
          Bitmap.createBitmap(answerView.getWidth(), answerView.getHeight(),
                Bitmap.Config.ARGB_8888);
    // DENSITY_NONE stops the drawable from rescaling the pixels by screen density.
    snapshot.setDensity(Bitmap.DENSITY_NONE);
    Canvas canvas = new Canvas(snapshot);
    answerView.draw(canvas);
    BitmapDrawable drawable = new BitmapDrawable(snapshot);

    // Clearing the minimum width lets setWidth shrink the field down to the snapshot's width.
    editText.setMinimumWidth(0);
    LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    editText.setLayoutParams(params);
    editText.setBackgroundDrawable(drawable);
    editText.setWidth(answerView.getWidth());
    editText.setHeight(answerView.getHeight());
  }

  @Override
  public final void onAnimationEnd(Animation animation) {
    // The field is hidden first, and the reset is deferred to the queue so it runs after this
    // callback.
    editText.setVisibility(View.INVISIBLE);
    editText.post(new EndEditTextTask(this));
  }
}

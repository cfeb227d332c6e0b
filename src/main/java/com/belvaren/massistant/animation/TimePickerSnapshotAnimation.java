/*
 * Completes the time answer animation. applyFinalState writes the picker's time into answerView,
 * draws answerView into a bitmap, and replaces the picker layout's children with that bitmap as
 * background. onAnimationEnd hides the layout and posts EndTimePickerTask, so the controller's
 * reset runs after this callback.
 */
package com.belvaren.massistant.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belvaren.massistant.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

final class TimePickerSnapshotAnimation extends AnimationEndListener {
  private LinearLayout layout;
  final TimePickerAnimation owner;
  private TextView answerView;
  
  TimePickerSnapshotAnimation(TimePickerAnimation parent, TextView textView, LinearLayout child) {
    owner = parent;
    answerView = textView;
    layout = child;
  }

  @Override
  public final void applyFinalState() {
    TextView previousAnswer = answerView;
    TimePickerAnimation timePickerAnimation = owner;

    TimePicker picker = (TimePicker) layout.findViewById(R.id.timePicker);
    // Starts from the current date and time, so the seconds and date carry over, but only the hour
    // and minute are formatted.
    Date value = new Date();
    value.setHours(picker.getCurrentHour());
    value.setMinutes(picker.getCurrentMinute());
    // For 14:05 this gives "14:05" in 24-hour view, or "02:05 PM" otherwise, with the marker taken
    // from the default locale.
    String pattern = picker.is24HourView() ? "HH:mm" : "hh:mm a";
    DateFormat format = new SimpleDateFormat(pattern);

    previousAnswer.setText(format.format(value));

    // answerView must already have a nonzero size, or createBitmap throws.
    Bitmap snapshot = 
        Bitmap.createBitmap(answerView.getWidth(), answerView.getHeight(), Bitmap.Config.ARGB_8888);
    // With DENSITY_NONE, the drawable's intrinsic size equals the bitmap's pixel size, and that
    // size is what the childless wrap_content layout takes on.
    snapshot.setDensity(Bitmap.DENSITY_NONE);
    Canvas canvas = new Canvas(snapshot);
    answerView.draw(canvas);
    BitmapDrawable drawable = new BitmapDrawable(snapshot);

    // Once the picker is removed, the snapshot background is all the layout shows.
    layout.removeAllViews();
    LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
    layout.setLayoutParams(params);
    layout.setBackgroundDrawable(drawable);
  }
  
  @Override
  public final void onAnimationEnd(Animation animation) {
    layout.setVisibility(View.INVISIBLE);
    layout.post(new EndTimePickerTask(this));
  }
}

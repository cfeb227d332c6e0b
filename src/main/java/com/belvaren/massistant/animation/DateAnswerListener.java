package com.belvaren.massistant.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * After the move, replaces the date picker with a bitmap of the answer text.
 */
final class DateAnswerListener extends AnimationEndListener {
    final DatePickerQuestion owner;
    private TextView answerView;
    private LinearLayout layout;

    DateAnswerListener(DatePickerQuestion parent, TextView textView, LinearLayout child) {
        owner = parent;
        answerView = textView;
        layout = child;
    }

    @Override
    public final void applyFinalState() {
        answerView.setText(DatePickerQuestion.formatSelectedDate(owner, layout));

        Bitmap snapshot =
            Bitmap.createBitmap(answerView.getWidth(), answerView.getHeight(), Bitmap.Config.ARGB_8888);
        snapshot.setDensity(Bitmap.DENSITY_NONE);
        answerView.draw(new Canvas(snapshot));

        layout.removeAllViews();
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setBackgroundDrawable(new BitmapDrawable(snapshot));
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        layout.setVisibility(View.INVISIBLE);
        layout.post(new Runnable() {
            @Override
            public void run() {
                owner.reset();
            }
        });
    }
}

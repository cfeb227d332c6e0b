package com.belvaren.massistant.alarm;

import android.view.animation.Animation;

/**
 * When the slider has slid back, clears its animation and makes the text and icon opaque again.
 */
final class SliderAnimationListener implements Animation.AnimationListener
{
	private final SliderTouchListener listener;

	SliderAnimationListener(SliderTouchListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		SliderAlarmView owner = this.listener.owner;
		owner.slider.clearAnimation();
		if (this.listener.textColors != null)
		{
			this.listener.textColors = this.listener.textColors.withAlpha(255);
			owner.sliderBackground.setTextColor(this.listener.textColors);
		}
		if (owner.icon != null)
		{
			owner.icon.setAlpha(255);
		}
		owner.actionView.invalidate();
	}
}

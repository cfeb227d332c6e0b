package com.belvaren.massistant.alarm;

import android.content.res.ColorStateList;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * Dragging the slider fully right fires the negative choice; releasing earlier animates it back to
 * the left edge.
 */
final class SliderTouchListener implements View.OnTouchListener
{
	final SliderAlarmView owner;

	// An old X value.
	private float downX;
	// A slider return translation animation.
	private TranslateAnimation slideAnimation;
	// The distance the slider can travel to the right.
	private int width;
	// The distance from the slider to the middle of the root.
	private int midOffset;
	// The text color to change with movements.
	ColorStateList textColors;

	SliderTouchListener(SliderAlarmView owner)
	{
		this.owner = owner;
	}


	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN :
			{
				// Event coordinates are relative to actionView but compared with the slider's
				// bounds in its parent, so both must share an origin.
				if (event.getX() < this.owner.slider.getRight() && event.getX() > this.owner.slider.getLeft()
						&& event.getY() > this.owner.slider.getTop() && event.getY() < this.owner.slider.getBottom())
				{
					this.owner.slider.setPressed(true);
					// Initialize the old value.
					this.downX = event.getX();
					// Max value it can reach
					this.width = owner.sliderRoot.getWidth() - owner.slider.getRight();
					// Example: root 600 wide, slider right edge at 100: width 500, midOffset 200.
					this.midOffset = owner.sliderRoot.getWidth() / 2 - owner.slider.getRight();

					// Captures the starting colors that the alpha changes are applied to.
					this.textColors = this.owner.sliderBackground.getTextColors();

					this.owner.actionView.invalidate();
				}
				break;
			}

			case MotionEvent.ACTION_MOVE :
			{
				if (this.owner.slider.isPressed())
				{
					// The horizontal movement since the last event.
					int delta = (int) (event.getX() - this.downX);

					// Stop the slider offset from exceeding the right bound.
					if ((this.owner.slider.getRight() + delta) > this.owner.sliderRoot.getWidth())
					{
						// Both clamps keep the slider inside 0 to the root width.
						delta = this.owner.sliderRoot.getWidth() - this.owner.slider.getRight();
					}

					// Stop the slider offset from exceeding the left bound.
					if (this.owner.slider.getLeft() + delta < 0)
					{
						delta = -this.owner.slider.getLeft();
					}

					// Move the slider.
					this.owner.slider.offsetLeftAndRight(delta);

					// Get the slider right edge to know the color of the text.
					final int cr = (this.owner.sliderRoot.getWidth() / 2) - this.owner.slider.getRight();
					// Alpha falls linearly from 255 as the right edge nears the root's middle, and
					// is 0 past it. Example: edge at 200 with midOffset 200 gives 255 * 100 / 200
					// = 127.
					final int newAlpha = cr > 0 ? (255 * cr / midOffset) : 0;

					// Change the color.
					this.textColors = this.textColors.withAlpha(newAlpha);
					// withAlpha returns a new list, which is why the field is reassigned.
					this.owner.sliderBackground.setTextColor(this.textColors);

					// Change the opacity of the icon.
					if (this.owner.icon != null)
					{
						this.owner.icon.setAlpha(newAlpha);
					}

					// Reset on every move, so delta is measured from the previous event, not from
					// the press.
					this.downX = event.getX();
					this.owner.actionView.invalidate();

					// The slider reached the right edge.
					if (this.owner.slider.getRight() == this.owner.sliderRoot.getWidth())
					{
						// Fires on each move event while the slider stays at the edge, so it can
						// fire more than once per drag.
						this.owner.fireNegative();
					}
				}
				break;
			}

			case MotionEvent.ACTION_UP :
			{
				if (this.owner.slider.isPressed())
				{
					this.owner.slider.setPressed(false);

					// Now make slider back from the last position with a
					// translation animation.
					int count = this.owner.slider.getLeft();
					// The slider jumps to left 0 at once; the animation only draws it travelling
					// from its old offset.
					this.owner.slider.offsetLeftAndRight(-this.owner.slider.getLeft());

					// There will be a simple translate animation.
					this.slideAnimation = new TranslateAnimation(count, 0, this.owner.slider.getTop(),
							this.owner.slider.getTop());
					// Full travel takes 250 ms. Example: left 250 with width 500 gives 125 ms.
					this.slideAnimation.setDuration(count * 250L / this.width);

					this.owner.slider.setAnimation(this.slideAnimation);
					this.slideAnimation.setAnimationListener(new SliderAnimationListener(this));
				}
				break;
			}
		}

		// Consuming every event, including ACTION_DOWN, keeps the gesture's later MOVE and UP
		// events coming here.
		return true;
	}
}

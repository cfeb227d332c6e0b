/*
 * Builds the slider alarm UI. It inflates the layout and labels the slider and snooze button with
 * text resolved through ValueResolver. It then attaches a click listener to snooze and a touch
 * listener to the action area. The package-private view fields are filled by createView and read
 * directly by those listeners, so createView must run before any touch or click reaches them.
 */
package com.belvaren.massistant.alarm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ValueResolver;

public final class SliderAlarmView extends AlarmView
{
	View sliderRoot;
	View actionView;
	TextView sliderBackground;
	Button slider;
	Button snoozeButton;
	Drawable icon;

	/**
	 * Both listeners are built with the instance, before createView has filled the fields they
	 * read.
	 */
	private View.OnTouchListener touchListener = new SliderTouchListener(this);
	private View.OnClickListener clickListener = new SliderClickListener(this);


	public SliderAlarmView(Context context)
	{
		super(context);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public final View createView()
	{
		final Context context = getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.slider_alarm, null);

		this.sliderRoot = view.findViewById(R.id.sliderRoot);
		this.actionView = view.findViewById(R.id.actionView);
		this.sliderBackground = (TextView) view.findViewById(R.id.slider_backround);
		this.slider = (Button) view.findViewById(R.id.slider);

		String resolvedText = ValueResolver.resolve(context, context.getString(R.string.slider_alarm_cancel));
		this.slider.setText(resolvedText);
		this.snoozeButton = (Button) view.findViewById(R.id.alarmSnoozeButton);

		resolvedText = ValueResolver.resolve(context, context.getString(R.string.slider_alarm_snooze));
		this.snoozeButton.setText(resolvedText);

		// Take the right compound drawable of the slider background and make
		// it fully opaque.
		this.icon = this.sliderBackground.getCompoundDrawables()[2];
		this.icon.setAlpha(0xff);

		this.snoozeButton.setOnClickListener(this.clickListener);
		// Touches go to the action view, not the slider itself; the touch listener hit-tests each
		// press against the slider's bounds before dragging it.
		this.actionView.setOnTouchListener(this.touchListener);

		return view;
	}
}

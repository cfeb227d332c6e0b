/*
 * Builds the two-button alarm UI. It inflates its layout, sets snooze and cancel labels resolved
 * through ValueResolver, and attaches one shared click listener to both buttons.
 */
package com.belvaren.massistant.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.ValueResolver;

final class TwoButtonsAlarmView extends AlarmView
{
	private View.OnClickListener clickListener = new TwoButtonsClickListener(this);

	public TwoButtonsAlarmView(Context context)
	{
		super(context);
	}


	@Override
	public final View createView()
	{
		final Context context = getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);
		// With a null parent, no container layout params are applied; the caller attaches the
		// returned view.
		final View view = inflater.inflate(R.layout.two_buttons_alarm, null);

		final Button snoozeButton = (Button) view.findViewById(R.id.alarmSnoozeButton);

		String resolvedText = ValueResolver.resolve(context, context.getString(R.string.button_alarm_snooze));

		snoozeButton.setText(resolvedText);

		final Button cancelButton = (Button) view.findViewById(R.id.alarmCancelButton);
		resolvedText = ValueResolver.resolve(context, context.getString(R.string.button_alarm_cancel));
		cancelButton.setText(resolvedText);

		// One listener serves both buttons and tells them apart by view id, so snooze fires
		// positive and cancel fires negative.
		snoozeButton.setOnClickListener(this.clickListener);
		cancelButton.setOnClickListener(this.clickListener);

		return view;
	}
}

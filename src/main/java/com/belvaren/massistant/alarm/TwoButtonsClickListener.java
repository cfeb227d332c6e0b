/*
 * Routes clicks by view id: the snooze button id fires the owner's positive callback and the
 * cancel id its negative one. Any other id does nothing.
 */
package com.belvaren.massistant.alarm;

import android.view.View;

import com.belvaren.massistant.R;

final class TwoButtonsClickListener implements View.OnClickListener
{
	private TwoButtonsAlarmView owner;

	TwoButtonsClickListener(TwoButtonsAlarmView owner)
	{
		this.owner = owner;
	}


	@Override
	public final void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.alarmSnoozeButton :
				owner.firePositive();
				break;
			case R.id.alarmCancelButton :
				owner.fireNegative();
				break;
			default :
				break;
		}
	}
}

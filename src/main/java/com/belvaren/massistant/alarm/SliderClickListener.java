/*
 * Turns a click on the owner's snooze button into a positive alarm result; clicks on other views
 * are ignored.
 */
package com.belvaren.massistant.alarm;

import android.view.View;

final class SliderClickListener implements View.OnClickListener
{
	private SliderAlarmView owner;

	SliderClickListener(SliderAlarmView owner)
	{
		this.owner = owner;
	}


	@Override
	public final void onClick(View view)
	{
		if (view == this.owner.snoozeButton)
		{
			this.owner.firePositive();
		}
	}

}

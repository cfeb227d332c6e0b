/*
 * Holds an alarm's title, message and action strings, fixed by the constructor, and picks which
 * AlarmView subclass to build for a given AlarmType.
 */
package com.belvaren.massistant.alarm;

import android.content.Context;

public final class AlarmContent
{
	private String title;
	private String message;
	private String action;

	public AlarmContent(String title, String message, String action)
	{
		this.title = title;
		this.message = message;
		this.action = action;
	}

	/**
	 * A null type makes the switch throw NullPointerException, and any enum constant without a
	 * case here yields null.
	 */
	public static AlarmView createView(AlarmType type, Context context)
	{
		AlarmView view = null;
		switch (type)
		{
			case TWO_BUTTONS :
				view = new TwoButtonsAlarmView(context);
				break;
			case SLIDER :
				view = new SliderAlarmView(context);
				break;
			default :
				break;
		}

		return view;
	}

	public final String getTitle()
	{
		return title;
	}


	public final String getMessage()
	{
		return message;
	}


	public final String getAction()
	{
		return action;
	}
}

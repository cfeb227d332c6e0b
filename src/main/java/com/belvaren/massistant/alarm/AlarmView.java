/*
 * Base for alarm UIs. Subclasses inflate their layout in createView and call firePositive or
 * fireNegative. Those forward to the listener given to setListener and do nothing while none is
 * set.
 */
package com.belvaren.massistant.alarm;

import android.content.Context;
import android.view.View;

public abstract class AlarmView
{
	private AlarmListener listener;
	private Context context;


	public AlarmView(Context context)
	{
		this.context = context;
	}


	public final void setListener(AlarmListener listener)
	{
		this.listener = listener;
	}


	public abstract View createView();


	protected final void firePositive()
	{
		if (listener != null)
		{
			listener.onPositive();
		}
	}


	protected final void fireNegative()
	{
		if (listener != null)
		{
			listener.onNegative();
		}
	}


	protected final Context getContext()
	{
		return context;
	}
}

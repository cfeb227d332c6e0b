/*
 * Supplies the current time to the variable system and formats time values for display.
 * getProperty answers a fixed set of keys, findVariable gives the DATE or TIME type for the date
 * and time keys, and format2 renders values as text. The display pattern is "HH:mm" or "h:mm a",
 * chosen on each format2 call from ArrayChecks.is24Hour.
 */
package com.belvaren.massistant.service;

import android.util.Log;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.skills.variables.VariableType;
import com.belvaren.massistant.skills.variables.types.Time;
import com.belvaren.massistant.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeService extends ServiceAdapter implements ValueFormatter
{
	private static String TAG19 = TimeService.class.getSimpleName();
	
	@Override
	public String getName()
	{
		return "time";
	}

	@Override
	public Object getProperty(String key)
	{
		Object value = null;
		if (key.equals("isNight"))
		{
			Calendar now = Calendar.getInstance();
			int hour = now.get(Calendar.HOUR_OF_DAY);
			// Night is 23:00 to 06:59 local time: hour 23 gives "true", hour 7 gives "false". The
			// result is a String, not a Boolean.
			value = String.valueOf(hour < 7 || hour >= 23);
		}
		else if ("current".equals(key))
		{
			value = System.currentTimeMillis();
		}
		else if ("currentDate".equals(key))
		{
			// Takes the calendar from DateUtils.nowGmt and zeroes its time fields, giving the
			// start of that day in the calendar's zone.
			Calendar now = DateUtils.nowGmt();
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			value = now;
		}
		else if ("currentDatetime".equals(key))
		{
			value = DateUtils.nowGmt();
		}
		else if ("currentTime".equals(key) || "current_time".equals(key))
			value = new Time(Calendar.getInstance());
		// Keys not listed above give null; unlike findVariable, this method does not fall back to
		// the base class.
		return value;
	}
	
	@Override
	public VariableType findVariable(String name)
	{
		if (name.equals("currentDate"))
			return VariableType.DATE;
		else if ("currentTime".equals(name) || "current_time".equals(name))
			return VariableType.TIME;
		return super.findVariable(name);
	}
	
	@Override
	public String format2(String format, Object object)
	{
		// The pattern is built on each call, so a change to the 24-hour setting takes effect on
		// the next format.
		SimpleDateFormat time;
		if (ArrayChecks.is24Hour(context))
			time = new SimpleDateFormat("HH:mm");
		else
			time = new SimpleDateFormat("h:mm a");
		
		if ("time".equals(format))
		{
		    // An Integer is treated as seconds through DateUtils.secondsToDate, and a Long as
		    // epoch milliseconds. Any other type logs a warning and falls through to "".
		    if (object != null && object instanceof Integer) 
	        {
		        return time.format(DateUtils.secondsToDate(((Integer) object).intValue()));
	        }
		    else if (object != null && object instanceof Long) 
		    {
		        return time.format(new Date(((Long) object).longValue()));
		    }
		    else Log.w(TAG19, "Failed to identify datetime format");
		}
		else if ("datetime".equals(format))
		{
			try
			{
				// Accepts any value whose string form parses as epoch milliseconds, and prints
				// only the time of day.
				long datetime = Long.parseLong(String.valueOf(object));
				return time.format(datetime);
			}
			catch (NumberFormatException exc)
			{
				Log.e(TAG19, "Datetime is not a number: " + object);
			}
		}		
		else if ("today".equals(format))
		{
			String today_tomorrow[] = context.getResources().getStringArray(R.array.today);
			
			Calendar now = Calendar.getInstance();
			Calendar tomorrow = Calendar.getInstance();
			tomorrow.add(Calendar.DATE, 1);
			Calendar declared = Calendar.getInstance();
			// This parse is not caught, so a non-numeric value throws NumberFormatException to the
			// caller. A date that is neither today nor tomorrow falls through to "".
			declared.setTimeInMillis(Long.parseLong(String.valueOf(object)));
			if ((declared.get(Calendar.YEAR) == now.get(Calendar.YEAR)) &&
				(declared.get(Calendar.MONTH) == now.get(Calendar.MONTH)) &&
				(declared.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)))
			{
				return today_tomorrow[0];
			}
			if ((declared.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)) &&
				(declared.get(Calendar.MONTH) == tomorrow.get(Calendar.MONTH)) &&
				(declared.get(Calendar.DAY_OF_MONTH) == tomorrow.get(Calendar.DAY_OF_MONTH)))
			{
				return today_tomorrow[1];
			}
		} else
			throw new NotImplementedException(String.format("Format %s is NOT implemented in %s", format, getName()));
		return "";
	}
	
	public TimeService(MAssistantService mAssistantService) 
	{
		super(mAssistantService);
	}
}

/*
 * Stores the user's temperature and wind speed unit choices in PreferenceStore and uses them to
 * convert and label numbers. The constructor loads a map of UnitFormatters keyed "degree" and
 * "windspeed". onCreate starts a CountryCodeResolver when either choice is unset, and
 * applyDefaultUnits fills the missing choices from country defaults. format2 turns the input into
 * an int, converts it through the chosen UnitDefinition, and builds a short or full label.
 */
package com.belvaren.massistant.service;

import android.util.Log;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.profile.ProfileListener;
import com.belvaren.massistant.service.units.UnitDefinition;
import com.belvaren.massistant.service.units.UnitFormatter;

import java.util.Map;

public class UnitsService extends ServiceAdapter implements ValueFormatter
{
	static final String TAG20 = UnitsService.class.getSimpleName();
	
	@Override
	public void onCreate()
	{
		
		// The resolver starts only while a unit is still unset, so once both are chosen no lookup
		// happens.
		if ((getDegree() == null) || (getWindspeed() == null))
		{
			CountryCodeResolver resolver = new CountryCodeResolver(this);
			resolver.start();
		}
	}

	@Override
	public String getName()
	{
		return "units";
	}
	
	@Override
	public void setProperty(String name, Object property)
	{
		if ("degree".equals(name))
		{
			// String.valueOf turns a null property into the string "null" before it is stored.
			setDegree(String.valueOf(property));
			// Only a degree change broadcasts widget settings; a windspeed change does not.
			service.broadcastWidgetSettings();
		}
		else if ("windspeed".equals(name))
			setWindspeed(String.valueOf(property));
		else
			super.setProperty(name, property);
	}
	
	@Override
	public Object getProperty(String name)
	{
		Object value = null;
		if ("degree".equals(name))
			value = getDegree();
		else if ("windspeed".equals(name))
			value = getWindspeed();
		else if ("degree.desc".equals(name))
		{
			// The description stays null when getDefinition returns null for the stored key.
			UnitDefinition def = getFormatter("degree", getDegree());
			if (def != null)
				value = def.getDescription();
		}
		else if ("windspeed.desc".equals(name))
		{
			UnitDefinition def = getFormatter("windspeed", getWindspeed());
			if (def != null)
				value = def.getDescription();
		}
		else
			value = super.getProperty(name);
		return value;
	}
	
	public String getDegree()
	{
		// Null means no unit has been chosen yet, which onCreate and applyDefaultUnits rely on.
		return PreferenceStore.getInstance(context).getString("units_service_degrees", null);
	}
	
	void setDegree(String degree)
	{
		PreferenceStore.getInstance(context).put("units_service_degrees", degree);
	}
	
	public String getWindspeed()
	{
		return PreferenceStore.getInstance(context).getString("units_service_windspeed", null);
	}
	
	void setWindspeed(String windspeed)
	{
		PreferenceStore.getInstance(context).put("units_service_windspeed", windspeed);
	}
	
	@Override
	public String format2(String format, Object value)
	{
		int intValue;
		Log.d(TAG20, "Try to format: " + format + " value " + value);
		if (value instanceof Integer)
			intValue = (Integer) value;
		else if (value instanceof String)
		{
			String text = (String) value;
			// A range is split on the literal ".." and each end is formatted recursively. If
			// conversion leaves the numbers unchanged, "-3..5" with degree_short becomes "-3..+5".
			// Text that does not split into exactly two parts, such as "1..2..3", is returned
			// unchanged.
			if (text.contains(".."))
			{
				String[] ends = text.split("\\.\\.");
				if (ends.length == 2)
					text = format2(format, ends[0]) + ".." + format2(format, ends[1]);
				return text;
			}
			else
			{
				try
				{
					// Decimals are rounded, so "12.6" becomes 13. Non-numeric text is returned as
					// it is.
					intValue = Math.round(Float.parseFloat((String) value));
				}
				catch (NumberFormatException exc)
				{
					return text;
				}
			}
		}
		else
		{
			// Every other type, including null, throws.
			throw new NotImplementedException(String.format("Unsupported data type %s in %s format", value, getName()));
		}
		
		String formatted;
		if ("windspeed_short".equals(format))
			formatted = formatUnit(intValue, "windspeed", getWindspeed(), false).label;
		else if ("windspeed_full".equals(format))
			formatted = formatUnit(intValue, "windspeed", getWindspeed(), true).label;
		else if ("degree_short".equals(format))
			formatted = describeSigned(formatUnit(intValue, "degree", getDegree(), false));
		else if ("degree_full".equals(format))
			formatted = describeSigned(formatUnit(intValue, "degree", getDegree(), true));
		else if ("megabytes".equals(format))
		{
			// Uses the original value rather than intValue, so fractions survive until after
			// division. For example, "1572864" gives 1.5 MB, which Math.round turns into 2.
			float bytes = (value instanceof Integer) ? (Integer) value : Float.parseFloat((String) value);
			int megabytes = Math.round(bytes / 1024f / 1024f);
			formatted = context.getString(R.string.format_mb, megabytes);
		}
		else if ("price".equals(format))
			formatted = context.getString(R.string.format_price, value);
		else
			throw new NotImplementedException(String.format("Format %s is NOT implemented in %s", format, getName()));
		return formatted;
	}
	
	/**
	 * Adds "+" only to positive converted numbers: 5 gives "+5", 0 gives "0", and -3 keeps its own
	 * minus sign as "-3".
	 */
	private static String describeSigned(ResultHolder holder)
	{
		String label = holder.label;
		if (holder.count > 0)
			label = "+" + label;
		return label;
	}

	/**
	 * A raw map from formatter name to UnitFormatter; callers cast each value they take from it.
	 */
	Map formatters;
	final ProfileListener listener5 = new CountryCodeListener(this);
	
	public UnitsService(MAssistantService mAssistantService) 
	{
		super(mAssistantService);
		formatters = UnitFormatter.createFormatters();
	}
	
	// fills in the units the user has not chosen yet with the defaults for the country
	void applyDefaultUnits(String countryCode)
	{
		// Only unset choices are filled, so a unit the user already picked is kept.
		if (getDegree() == null)
			setDegree(((UnitFormatter) formatters.get("degree")).getDefaultDefinition(countryCode).getKey());
		if (getWindspeed() == null)
			setWindspeed(((UnitFormatter) formatters.get("windspeed")).getDefaultDefinition(countryCode).getKey());
	}
	
	private UnitDefinition getFormatter(String formatter, String value)
	{
		return ((UnitFormatter) formatters.get(formatter)).getDefinition(value);
	}
	
	/**
	 * Converts the source through the definition's formatter. The full form is "<number> <label>"
	 * and the short form is the number alone. count keeps the converted number so that
	 * describeSigned can test its sign.
	 */
	private ResultHolder formatUnit(int source, String formatter, String value, boolean fullString)
	{
		UnitDefinition def = getFormatter(formatter, value);
		int converted = def.getFormatter().convert(source);
		String label;
		if (fullString)
		{
			label = String.format("%d %s", converted, def.getLabel());
		}
		else
		{
			label = String.format("%d", converted);
		}
		
		ResultHolder holder = new ResultHolder((byte) 0);
		holder.label = label;
		holder.count = converted;
		
		return holder;
	}
}

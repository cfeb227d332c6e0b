package com.belvaren.massistant.service;

import android.util.Log;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.profile.ProfileListener;
import com.belvaren.massistant.service.units.UnitDefinition;
import com.belvaren.massistant.service.units.UnitFormatter;

import java.util.Map;

/**
 * Stores the user's temperature and wind-speed units and formats values in them.
 */
public class UnitsService extends ServiceAdapter implements ValueFormatter
{
	static final String TAG20 = UnitsService.class.getSimpleName();
	
	@Override
	public void onCreate()
	{
		
		// Country lookup starts only while at least one unit is still unset.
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
			setDegree(String.valueOf(property));
			// Only a degree change is broadcast to widgets; a windspeed change is not.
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
		return PreferenceStore.getInstance(context).getString("units_service_degrees", null);
	}
	
	void setDegree(String string)
	{
		PreferenceStore.getInstance(context).put("units_service_degrees", string);
	}
	
	public String getWindspeed()
	{
		return PreferenceStore.getInstance(context).getString("units_service_windspeed", null);
	}
	
	void setWindspeed(String string)
	{
		PreferenceStore.getInstance(context).put("units_service_windspeed", string);
	}
	
	@Override
	public String format2(String format, Object object)
	{
		int intValue;
		Log.d(TAG20, "Try to format: " + format + " value " + object);
		// Accepts an Integer or a string. Numeric strings are rounded, e.g. "12.6" becomes 13. A
		// range "a..b" formats each end, e.g. "-3.4..5" with degree_short gives "-3..+5".
		// Non-numeric strings come back unchanged; any other type throws.
		if (object instanceof Integer)
			intValue = (Integer) object;
		else if (object instanceof String)
		{
			String string = (String) object;
			if (string.contains(".."))
			{
				String[] array = string.split("\\.\\.");
				// A string with more than one ".." does not split into two parts and is returned
				// as is.
				if (array.length == 2)
					string = format2(format, array[0]) + ".." + format2(format, array[1]);
				return string;
			}
			else
			{
				try
				{
					intValue = Math.round(Float.parseFloat((String) object));
				}
				catch (NumberFormatException exc)
				{
					return string;
				}
			}
		}
		else
		{
			throw new NotImplementedException(String.format("Unsupported data type %s in %s format", object, getName()));
		}
		
		String string;
		if ("windspeed_short".equals(format))
			string = formatUnit(intValue, "windspeed", getWindspeed(), false).label;
		else if ("windspeed_full".equals(format))
			string = formatUnit(intValue, "windspeed", getWindspeed(), true).label;
		else if ("degree_short".equals(format))
			string = describeSigned(formatUnit(intValue, "degree", getDegree(), false));
		else if ("degree_full".equals(format))
			string = describeSigned(formatUnit(intValue, "degree", getDegree(), true));
		else if ("megabytes".equals(format))
		{
			// Bytes to whole megabytes, rounded: "1572864" is 1.5 MB and shows 2.
			float f = (object instanceof Integer) ? (Integer) object : Float.parseFloat((String) object);
			int result = Math.round(f / 1024f / 1024f);
			string = context.getString(R.string.format_mb, result);
		}
		else if ("price".equals(format))
			string = context.getString(R.string.format_price, object);
		else
			throw new NotImplementedException(String.format("Format %s is NOT implemented in %s", format, getName()));
		return string;
	}
	
	/**
	 * Only positive values get a '+'. Negatives already carry '-', and zero stays unsigned.
	 */
	private static String describeSigned(ResultHolder holder)
	{
		String label = holder.label;
		if (holder.count > 0)
			label = "+" + label;
		return label;
	}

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
		// Fills only units that are unset, so an explicit user choice is never overwritten.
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
	 * Converts the value into the stored unit. The full form appends the unit label, e.g. "20
	 * <label>"; the short form is the number alone.
	 */
	private ResultHolder formatUnit(int source, String formatter, String value, boolean fullString)
	{
		UnitDefinition def = getFormatter(formatter, value);
		int val = def.getFormatter().convert(source);
		String dest;
		if (fullString)
		{
			dest = String.format("%d %s", val, def.getLabel());
		}
		else
		{
			dest = String.format("%d", val);
		}
		
		ResultHolder holder = new ResultHolder((byte) 0);
		holder.label = dest;
		holder.count = val;
		
		return holder;
	}
}

package com.belvaren.massistant.skills.variables;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvaren.massistant.registry.RegistryObserver;
import com.belvaren.massistant.registry.RegistryStore;
import com.belvaren.massistant.skills.variables.types.Location;
import com.belvaren.massistant.skills.variables.types.StringTable;
import com.belvaren.massistant.skills.variables.types.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The values of the declared variables (global ones from R.raw.api, "skill.name" ones from the
 * skills), typed by their declaration and kept in SharedPreferences. A value never set reads as
 * the declared default. Values written without a declaration keep the type they came with.
 */
public final class VariableStore implements RegistryStore {
	private static final String TYPE_SUFFIX = "#type";

	private static VariableStore instance;

	private final Context context;
	private final SharedPreferences preferences;
	private final Map definitions = new HashMap();
	private final Map listeners = new HashMap();
	private RegistryObserver observer;

	private VariableStore(final Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("variables", Context.MODE_PRIVATE);
	}

	/** One store per application. */
	public static synchronized VariableStore getInstance(final Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new VariableStore(application);
		}
		return instance;
	}

	public static VariableStore forService(final Context context) {
		return getInstance(context);
	}

	public static VariableStore forContext(final Context context) {
		return getInstance(context);
	}

	/** The store key of a skill's variable: "skill.name". */
	public static String qualifiedKey(final String skill, final String name) {
		return skill + "." + name;
	}

	public static String keyFor(final String skill, final String name) {
		return qualifiedKey(skill, name);
	}

	public synchronized void addVariables(final List variables) {
		for (Object item : variables) {
			VariableDefinition definition = (VariableDefinition) item;
			definitions.put(definition.getName(), definition);
		}
	}

	public synchronized VariableDefinition getDefinition(final String name) {
		return (VariableDefinition) definitions.get(name);
	}

	public VariableDefinition getVariable(final String name) {
		return getDefinition(name);
	}

	public boolean isKnownVariable(final String name) {
		return getDefinition(name) != null;
	}

	/** The stored value, else the declared default; null when neither is there. */
	public synchronized Comparable getValue(final String name) {
		VariableDefinition definition = typeOf(name);
		if (definition == null) {
			return null;
		}
		Comparable value = VariableConverter.loadVariable(definition, name, preferences);
		if (value == null && definition.getDefaultValue() != null) {
			// loadVariable reads relative dates and places; plain defaults are parsed here
			value = VariableConverter.parseValue(definition.getType(), definition.getDefaultValue());
		}
		return value;
	}

	/** The stored value only. */
	public synchronized Object readValue(final String name) {
		return preferences.contains(name) ? getValue(name) : null;
	}

	public Object get(final String name) {
		return getValue(name);
	}

	/**
	 * Stores the value as its variable's type (text is parsed); a null value removes it. Tells
	 * the variable's listeners, and the registry when the variable is kept in the profile.
	 */
	public boolean setValue(final String name, final Object value) {
		return store(name, value, true);
	}

	private boolean store(final String name, final Object value, final boolean tellRegistry) {
		boolean saved;
		VariableDefinition definition;
		synchronized (this) {
			definition = getDefinition(name);
			VariableType type = definition != null ? definition.getType() : typeOfValue(value);
			if (definition == null) {
				preferences.edit().putString(name + TYPE_SUFFIX, type.name()).commit();
			}
			saved = VariableConverter.writePreference(type, name, preferences,
					definition == null && type == VariableType.STRING && value != null ? value.toString() : value);
		}
		notifyListeners(name, getValue(name));
		if (tellRegistry && definition != null && definition.isSaveInProfile() && observer != null) {
			observer.onRegistryUpdated(this);
		}
		return saved;
	}

	public void put(final String name, final Object value) {
		setValue(name, value);
	}

	public void set(final String name, final Object value) {
		setValue(name, value);
	}

	/** Forgets the stored value, so the variable reads as its default again. */
	public void remove(final String name) {
		synchronized (this) {
			preferences.edit().remove(name).remove(name + TYPE_SUFFIX).commit();
		}
		notifyListeners(name, getValue(name));
	}

	public synchronized void addListener(final String name, final VariableHolder listener) {
		List list = (List) listeners.get(name);
		if (list == null) {
			list = new ArrayList();
			listeners.put(name, list);
		}
		list.add(listener);
	}

	public synchronized void removeListener(final String name, final VariableHolder listener) {
		List list = (List) listeners.get(name);
		if (list != null) {
			list.remove(listener);
		}
	}

	@Override
	public void setObserver(final RegistryObserver observer) {
		this.observer = observer;
	}

	/** The stored values of the variables kept in the profile, as text. */
	@Override
	public synchronized Map loadAll() {
		Map data = new HashMap();
		for (Iterator i = definitions.values().iterator(); i.hasNext();) {
			VariableDefinition definition = (VariableDefinition) i.next();
			if (definition.isSaveInProfile() && preferences.contains(definition.getName())) {
				data.put(definition.getName(),
						VariableConverter.formatValue(definition.getType(), getValue(definition.getName())));
			}
		}
		return data;
	}

	/** Takes the pulled values of the variables kept in the profile; other names are skipped. */
	@Override
	public void saveAll(final Map data) {
		for (Iterator i = data.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			VariableDefinition definition = getDefinition(String.valueOf(entry.getKey()));
			if (definition != null && definition.isSaveInProfile()) {
				Object value = entry.getValue();
				// what came from the registry is not sent back to it
				store(definition.getName(), value == null ? null : VariableConverter.parseValue(definition.getType(), value.toString()), false);
			}
		}
	}

	/** The declaration, or for an undeclared value the type it was stored with. */
	private VariableDefinition typeOf(final String name) {
		VariableDefinition definition = getDefinition(name);
		if (definition == null) {
			VariableType type = VariableType.fromString(preferences.getString(name + TYPE_SUFFIX, null));
			if (type != null) {
				definition = new VariableDefinition();
				definition.setName(name);
				definition.setType(type);
			}
		}
		return definition;
	}

	private static VariableType typeOfValue(final Object value) {
		if (value instanceof Boolean) {
			return VariableType.BOOLEAN;
		} else if (value instanceof Integer) {
			return VariableType.INTEGER;
		} else if (value instanceof Calendar) {
			return VariableType.DATETIME;
		} else if (value instanceof Time) {
			return VariableType.TIME;
		} else if (value instanceof StringTable) {
			return VariableType.TABLE;
		} else if (value instanceof Location) {
			return VariableType.LOCATION;
		}
		return VariableType.STRING;
	}

	private void notifyListeners(final String name, final Object value) {
		List list;
		synchronized (this) {
			list = (List) listeners.get(name);
			list = list == null ? null : new ArrayList(list);
		}
		if (list != null) {
			for (Object listener : list) {
				((VariableHolder) listener).onVariableChanged(name, value);
			}
		}
	}
}

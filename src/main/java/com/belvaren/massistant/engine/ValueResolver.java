package com.belvaren.massistant.engine;

import android.content.Context;

import com.belvaren.massistant.binding.ReflectiveVariableResolver;
import com.belvaren.massistant.binding.ServiceVariableResolver;
import com.belvaren.massistant.skills.variables.VariableConverter;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.skills.variables.VariableType;
import com.belvaren.massistant.skills.variables.types.StringTable;
import com.belvaren.massistant.skills.variables.types.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Puts the values of variables into text: {name} (PreferenceStore), {module.prop} (a module's
 * property), {skill.var[.field]} (VariableStore), {name, format} and {table[row][column]}.
 */
public final class ValueResolver {
    /** {name}, {name, format} or {table[row][column]}; other braces (CSS, scripts) are text. */
    private static final Pattern REFERENCE = Pattern.compile("\\{([\\w.]+(\\[\\d+\\]\\[\\d+\\])?(\\s*,\\s*[^{}]+)?)\\}");

    /** name, optional [row][column], optional ", format" */
    private static final Pattern PARTS = Pattern.compile("\\s*([^,\\[\\]]+?)\\s*(\\[(\\d+)\\]\\[(\\d+)\\])?\\s*(,\\s*(.+?))?\\s*");

    private ValueResolver() {
    }

    /**
     * The text with every reference replaced by its value as text; null when a referenced value
     * cannot be had. Null and empty text pass through.
     */
    public static String resolveText(Context context, String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        Matcher m = REFERENCE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (m.find()) {
            Object value = resolveReference(context, m.group(1));
            if (value == null) {
                return null;
            }
            m.appendReplacement(result, Matcher.quoteReplacement(toText(value)));
        }
        m.appendTail(result);
        return result.toString();
    }

    public static String resolve(Context context, String text) {
        return resolveText(context, text);
    }

    /**
     * The typed value (Calendar, Time, Integer, a list...) when the whole text is one reference,
     * else the resolved text.
     */
    public static Object resolveObject(Context context, String text) {
        if (text != null) {
            Matcher m = REFERENCE.matcher(text.trim());
            if (m.matches()) {
                return resolveReference(context, m.group(1));
            }
        }
        return resolveText(context, text);
    }

    public static Object resolveValue(Context context, String text) {
        return resolveObject(context, text);
    }

    public static Object resolveLiteral(Context context, String text) {
        return resolveObject(context, text);
    }

    /**
     * Converts a value to the type; a format ('pattern' or a date/number pattern, or a module's
     * "module.spec") turns it into text first.
     */
    public static Object convertValue(Context context, Object value, VariableType type, String format) {
        Object result = value;
        if (format != null && value != null) {
            String pattern = format.startsWith("'") && format.endsWith("'") && format.length() > 1
                    ? format.substring(1, format.length() - 1) : format;
            if (value instanceof Calendar) {
                result = VariableConverter.formatDateWithPattern(VariableType.DATETIME, value, pattern);
            } else if (value instanceof Time) {
                result = VariableConverter.formatDateWithPattern(VariableType.TIME, value, pattern);
            } else if (value instanceof Date) {
                result = new SimpleDateFormat(pattern).format((Date) value);
            } else if (pattern.equals(format) && pattern.contains(".")) {
                result = new ServiceVariableResolver(context, null, null).format(value, format);
            } else if (value instanceof Number) {
                result = String.format(pattern, value);
            }
        }
        if (result == null || type == null) {
            return result;
        }
        if (type == VariableType.STRING) {
            return result instanceof String ? result : toText(result);
        }
        return result instanceof String ? VariableConverter.parseValue(type, (String) result) : result;
    }

    /**
     * Holds the first declared variable of a text that has neither a value (its module's property
     * or its stored value) nor a default.
     */
    public static final class Reference {
        private final VariableDefinition type;

        Reference(VariableDefinition type) {
            this.type = type;
        }

        /** Null when every variable of the text has a value. */
        public VariableDefinition getType() {
            return type;
        }
    }

    public static Reference parse(Context context, String text) {
        if (text != null) {
            VariableStore store = VariableStore.getInstance(context);
            Matcher m = REFERENCE.matcher(text);
            while (m.find()) {
                Matcher parts = PARTS.matcher(m.group(1));
                if (parts.matches()) {
                    VariableDefinition definition = store.getDefinition(parts.group(1));
                    if (definition != null && definition.getDefaultValue() == null
                            && resolveReference(context, definition.getName()) == null) {
                        return new Reference(definition);
                    }
                }
            }
        }
        return new Reference(null);
    }

    /** true for Boolean.TRUE and for the text "true" in any case. */
    public static boolean toBoolean(Object value) {
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.parseBoolean(String.valueOf(value));
    }

    public static Boolean resolve(Object value) {
        return Boolean.valueOf(toBoolean(value));
    }

    /** The value of one reference: "name", "name, format" or "table[row][column]". */
    private static Object resolveReference(Context context, String reference) {
        Matcher parts = PARTS.matcher(reference);
        if (!parts.matches()) {
            return null;
        }
        String name = parts.group(1);
        String format = parts.group(6);
        boolean cell = parts.group(2) != null;
        Object value;
        try {
            try {
                value = new ServiceVariableResolver(context, name, cell ? null : format).resolve();
            } catch (ClassNotFoundException e) {
                value = null;
            }
            if (value == null && name.contains(".")) {
                // no such module (or no service to ask): a variable of the VariableStore
                value = new ReflectiveVariableResolver(context, name, cell ? null : format).resolve();
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            // an unknown variable or a format that does not fit its value
            return null;
        }
        if (cell && value instanceof StringTable) {
            value = ((StringTable) value).get(Integer.parseInt(parts.group(3)), Integer.parseInt(parts.group(4)));
        } else if (cell) {
            value = null;
        }
        return value;
    }

    private static String toText(Object value) {
        if (value instanceof Calendar) {
            Calendar c = (Calendar) value;
            SimpleDateFormat format = new SimpleDateFormat(c.get(Calendar.HOUR_OF_DAY) == 0
                    && c.get(Calendar.MINUTE) == 0 ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm");
            format.setTimeZone(c.getTimeZone());
            return format.format(c.getTime());
        }
        return String.valueOf(value);
    }
}

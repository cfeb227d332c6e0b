/*
 * Resolves a dotted variable name against the VariableStore and, when a third segment names a
 * member, reads that public field or calls that no-argument method on the stored value. load
 * splits the name, falls back to the definition's default value when the store holds nothing, and
 * records the definition in variableDescriptor. formatValue formats with that descriptor's type,
 * so it relies on load having run first.
 */
package com.belvaren.massistant.binding;

import android.content.Context;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.skills.variables.VariableConverter;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableStore;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class ReflectiveVariableResolver extends VariableResolver {
	/**
	 * Definition of the variable handled by the last load call; null until load has run.
	 */
	private VariableDefinition variableDescriptor;
	private static final String logTag = ReflectiveVariableResolver.class.getSimpleName();

	public ReflectiveVariableResolver(Context context, String varName, String formatSpec) {
		super(context, varName, formatSpec);
	}

	/**
	 * getField finds public fields only, inherited ones included. A null value or a refused read
	 * gives null, while a missing field throws NoSuchFieldException so that load can try a method
	 * instead.
	 */
	private static Object readField(Object value, String fieldName) throws IllegalAccessException, NoSuchFieldException {
		Object result = null;
		if (value != null) {
			try {
				Field field = value.getClass().getField(fieldName);
				result = field.get(value);
			} catch (SecurityException ex) {
				// field not accessible, the result stays null
			} catch (IllegalArgumentException ex) {
				// field not readable on this object, the result stays null
			}
		}
		return result;
	}

	@Override
	protected final Object load(String variableName) {
		VariableStore vars = VariableStore.forContext(context);
		// assume we got <bean name>.<field name>.<subfield>
		String[] tokens = variableName.split("\\.");
		String subField = null;
		// A three-part name is split into bean.field plus a subfield only when the store does not
		// know the full name; for example, an unknown "a.b.c" loads "a.b" and then reads member
		// "c".
		if (tokens.length == 3) {
			if (!vars.isKnownVariable(variableName)) {
				// field part detected
				subField = tokens[2];
				variableName = tokens[0] + "." + tokens[1];
			}
		}
		Object value = vars.readValue(variableName);
		variableDescriptor = vars.getDefinition(variableName);
		// A null stored value falls back to the definition's default text, parsed into the
		// definition's type.
		if (value == null && variableDescriptor.getDefaultValue() != null) {
			String defValue = variableDescriptor.getDefaultValue();
			value = VariableConverter.parseValue(variableDescriptor.getType(), defValue);
		}
		// Without a subfield, the stored or default value is returned as is.
		if (ArrayChecks.isEmpty(subField))
			return value;
		// now read subfield on alog value fields or getter methods

		try {
			value = readField(value, subField);
		} catch (NoSuchFieldException ex) {
			try {
				// With no public field of that name, a public no-argument method of the same name
				// is called; for example, "c" calls value.c().
				value = value.getClass().getMethod(subField).invoke(value);
			} catch (NoSuchMethodException ex1) {
				// Reflection failures are rethrown unchecked, so resolve's callers only see
				// ClassNotFoundException as checked.
				throw new RuntimeException(String.format("So such field or method %s", subField));
			} catch (InvocationTargetException ex1) {
				throw new RuntimeException(ex1);
			} catch (IllegalAccessException ex1) {
				throw new RuntimeException(ex1);
			}
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}

		return value;
	}

	public final VariableDefinition getVariableDescriptor() {
		return variableDescriptor;
	}

	@Override
	protected final String formatValue(Object value, String formatSpec) {
		return VariableConverter.formatDateWithPattern(variableDescriptor.getType(), value, formatSpec);
	}
}

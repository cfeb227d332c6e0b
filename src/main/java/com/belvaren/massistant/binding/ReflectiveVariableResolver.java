package com.belvaren.massistant.binding;

import android.content.Context;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.skills.variables.VariableConverter;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableStore;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class ReflectiveVariableResolver extends VariableResolver {
	private VariableDefinition variableDescriptor;
	private static final String logTag = ReflectiveVariableResolver.class.getSimpleName();

	public ReflectiveVariableResolver(Context context, String varName, String formatSpec) {
		super(context, varName, formatSpec);
	}

	/**
	 * getField sees only public fields, inherited ones included. A null object gives null.
	 */
	private static Object readField(Object obj, String field) throws IllegalAccessException, NoSuchFieldException {
		Object result = null;
		if (obj != null) {
			try {
				Field f = obj.getClass().getField(field);
				result = f.get(obj);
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
		if (tokens.length == 3) {
			if (!vars.isKnownVariable(variableName)) {
				// field part detected
				subField = tokens[2];
				variableName = tokens[0] + "." + tokens[1];
			}
		}
		Object obj = vars.readValue(variableName);
		variableDescriptor = vars.getDefinition(variableName);
		// Expects a definition for every name read. A stored null falls back to the default parsed
		// by its type.
		if (obj == null && variableDescriptor.getDefaultValue() != null) {
			String defValue = variableDescriptor.getDefaultValue();
			obj = VariableConverter.parseValue(variableDescriptor.getType(), defValue);
		}
		if (ArrayChecks.isEmpty(subField))
			return obj;
		// now read subfield on alog obj fields or getter methods

		try {
			// Tries a public field first, then a public no-argument method of the same name.
			// "user.profile.name" reads field name, else name().
			obj = readField(obj, subField);
		} catch (NoSuchFieldException ex) {
			try {
				obj = obj.getClass().getMethod(subField).invoke(obj);
			} catch (NoSuchMethodException ex1) {
				throw new RuntimeException(String.format("So such field or method %s", subField));
			} catch (InvocationTargetException ex1) {
				throw new RuntimeException(ex1);
			} catch (IllegalAccessException ex1) {
				throw new RuntimeException(ex1);
			}
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}

		return obj;
	}

	public final VariableDefinition getVariableDescriptor() {
		return variableDescriptor;
	}

	@Override
	protected final String formatValue(Object obj, String formatSpec) {
		// Uses the descriptor set by load, so it depends on a dotted name having been loaded
		// first.
		return VariableConverter.formatDateWithPattern(variableDescriptor.getType(), obj, formatSpec);
	}
}

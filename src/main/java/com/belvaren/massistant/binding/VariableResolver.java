/*
 * Base for resolving a named variable to a value and optionally formatting it as text. resolve
 * sends dotted names to the subclass's load and plain names to the PreferenceStore, then applies
 * the format spec when one was given. format hands quoted specs to the subclass's formatValue and
 * dotted specs to a service module acting as ValueFormatter. getService finds the assistant
 * service from whichever of three context types was supplied.
 */
package com.belvaren.massistant.binding;

import android.content.Context;

import com.belvaren.massistant.Main;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.Notepad;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.NotImplementedException;
import com.belvaren.massistant.service.ValueFormatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VariableResolver {
	protected Context context;
	private String formatSpec;
	private String variableName;
	/**
	 * Group 1 is at least two characters, so "date.long" splits into "date" and ".long".
	 */
	private static final Pattern dottedNamePattern = Pattern.compile("(\\w.+?)((\\.\\w+){1,3})");
	/**
	 * The greedy group captures everything between the first and the last single quote.
	 */
	private static final Pattern quotedPattern = Pattern.compile("'(.*)'");

	public VariableResolver(Context context, String varName, String formatSpec) {
		this.formatSpec = formatSpec;
		variableName = varName;
		this.context = context;
	}

	/**
	 * Returns null when no name was set; a given format spec is applied even when the loaded value
	 * is null.
	 */
	public final Object resolve() throws ClassNotFoundException {
		Object result = null;
		if (variableName != null) {
			// Any dot routes the name to the subclass. Plain names are read from preferences with
			// a null default.
			if (variableName.contains(".")) {
				result = load(variableName);
			} else{
				result = PreferenceStore.getInstance(context).getValue(variableName, null);
			}

			if (formatSpec != null) {
				result = format(result, formatSpec);
			}
		}

		return result;
	}

	protected abstract Object load(String name) throws ClassNotFoundException;

	protected abstract String formatValue(Object value, String formatSpec);

	protected final MAssistantService getService() {
		MAssistantService service = null;
		Context context = this.context;
		// Returns null when the context is none of the three known types.
		if(context instanceof Main) {
			service = ((Main)context).getAssistantService();
		} else if(context instanceof Notepad) {
			service = ((Notepad)context).getService();
		} else if(context instanceof MAssistantService) {
			service = (MAssistantService)context;
		}

		return service;
	}

	/**
	 * "'literal'" goes to formatValue, and "service.spec" goes to that service's ValueFormatter.
	 * Any other spec, or any failure, yields String.valueOf(value), which is "null" for null.
	 */
	public final String format(Object value, String formatSpec) {
		String result;
		if(formatSpec == null) {
			result = String.valueOf(value);
		} else {
			Matcher matcher = quotedPattern.matcher(formatSpec);
			Matcher nameMatcher;
			String serviceName;
			String spec;
			Object service;
			if(matcher.find()) {
				result = formatValue(value, matcher.group(1));
			} else {
				nameMatcher = dottedNamePattern.matcher(formatSpec);
				if(!nameMatcher.find()) {
					result = String.valueOf(value);
				} else {
					serviceName = nameMatcher.group(1);
                    // The spec is whatever follows the service name and its dot; for example,
                    // "date.long" gives service "date" and spec "long".
                    spec = formatSpec.substring(serviceName.length());
                    spec = spec.substring(1);
                    service = this.getService();
					if(service == null) {
						result = String.valueOf(value);
					} else {
						// A module that is not a ValueFormatter, or one throwing
						// NotImplementedException, falls back to String.valueOf.
						AbstractModule module = ((MAssistantService)service).findService(serviceName);
						if(module instanceof ValueFormatter) {
							ValueFormatter formatter = (ValueFormatter)module;

							try {
								result = formatter.format2(spec, value);
							} catch(NotImplementedException ex) {
								result = String.valueOf(value);
							}
						} else {
							result = String.valueOf(value);
						}
					}
				}
			}
		}

		return result;
	}
}

/*
 * Resolves names of the form service.property by asking the running assistant service for the
 * named module and reading the property from it. The name is split with a shared regex, and the
 * module is found through getService. The module's definition of that variable is kept in
 * variable, where callers can read it after load. Literal format specs are refused.
 */
package com.belvaren.massistant.binding;

import android.content.Context;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.NotImplementedException;
import com.belvaren.massistant.skills.variables.VariableType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceVariableResolver extends VariableResolver {
	 private static final String logTag = ServiceVariableResolver.class.getSimpleName();
	 /**
	  * The lazy first group stops at the earliest point where one to three ".word" segments
	  * follow; for example, "a.b.c" gives "a" and ".b.c".
	  */
	 private static final Pattern dottedNamePattern2 = Pattern.compile("(\\w.*?)((\\.\\w+){1,3})");
	 private VariableType variable;

	public ServiceVariableResolver(Context context, String varName, String formatSpec) {
		 super(context, varName, formatSpec);
	}

	@Override
	protected final Object load(String name) throws ClassNotFoundException {
		Object result = null;
		 Matcher matcher = dottedNamePattern2.matcher(name);
		 if(matcher.find()) {
			 String[] parts = splitMatch(matcher);
			 String serviceName = parts[0];
			 String varName = parts[1];

			 // Without a reachable service, the result stays null and variable keeps its previous
			 // value.
			 MAssistantService service = getService();
			 if(service != null) {
				 AbstractModule module = service.findService(serviceName);
				 // An unknown module is reported as ClassNotFoundException, which resolve passes
				 // on to its caller.
				 if(module == null) {
           	      throw new ClassNotFoundException();
				 }

				 // A module that cannot read the property yields null, but its variable definition
				 // is still looked up.
				 try {
					 result = module.getProperty(varName);
				 } catch (NotImplementedException ex) {
					 // property not readable, the result stays null
				 }
				 variable = module.findVariable(varName);
			 }
		 }

		 return result;
	}

	@Override
	protected final String formatValue(Object value, String formatSpec) {
		throw new UnsupportedOperationException("Cannot format internal service variable with literal format");
	}

	/**
	 * Public form of the same split; returns null when the text has no dotted part.
	 */
	public static String[] parseName(String source) {
		Matcher matcher = dottedNamePattern2.matcher(source);
		if(matcher.find()) {
			return splitMatch(matcher);
		} else {
			return null;
		}
	}

	/**
	 * Drops the leading dot of the second group, so "a.b.c" yields {"a", "b.c"}.
	 */
	private static String[] splitMatch(Matcher matcher) {
		String[] result = new String[2];
		result[0] = matcher.group(1);
		String fieldPart = matcher.group(2);
		if(fieldPart != null) {
			fieldPart = fieldPart.substring(1);
			result[1] = fieldPart;
		}
		return result;
	}

	public final VariableType getVariable() {
		return variable;
	}
}

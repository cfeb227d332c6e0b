package com.belvaren.massistant.command;

import android.content.Context;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.engine.VariableChecker;
import com.belvaren.massistant.engine.VariableStatus;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.NotImplementedException;
import com.belvaren.massistant.skills.variables.VariableConverter;
import com.belvaren.massistant.skills.variables.VariableDefinition;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.skills.variables.VariableType;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command pattern to run given method. Method call example:
 * {'alarmservice'.'createalarm'('NOON','Eat')} where alarmservice - is an
 * identifier of registered instance of some exported functionality,
 * 'createalarm' - method name, 'NOON' - first parameter, 'Eat' - second
 * parameter. Input values could be literals or variable references.
 * 
 */
public class ActionInvoker {
	private static final String TAG = ActionInvoker.class.getSimpleName();
	/**
	 * Groups: 1 is the service name, up to the first dot; 2 is the method name, which may hold
	 * dots; 4 is the text inside the outermost parentheses; 6 is the bracketed output format. E.g.
	 * "alarm.create(NOON, Eat)[fmt]" gives "alarm", "create", "NOON, Eat", "fmt".
	 */
	private static final Pattern ACTION_PATTERN = Pattern.compile("(.+?)\\.([\\w|\\.]+){0,1}(\\((.*)\\)){0,1}(\\[(.+?)\\]){0,1}");
	/**
	 * Finds the first "[...]" anywhere in the raw command, even one the full pattern could not
	 * match.
	 */
	private static final Pattern BRACKET_PATTERN = Pattern.compile("\\[(.+?)\\]");
	private final String serviceName;
	private final String methodName;
	private final Object[] arguments;
	private final String target;
	private final String outputFormat;
	/**
	 * Held weakly so the invoker does not keep the service alive; once it is collected, execute
	 * returns false.
	 */
	private WeakReference serviceRef;
	private VariableStore variables;
	private String command;

	/**
	 * Construct invoker with pre-configured action command. This invoker will
	 * invoke provided method on provided service.
	 * 
	 * Command format:
	 * 
	 * <pre>
	 * servicename1.method(param1, param2,...)
	 * method name should contain '.' to dispatch method
	 * params separated by specified separator, or by any combination of ','+space
	 * params are literals or variables
	 * </pre>
	 * 
	 * @param service
	 *            service instance
	 * @param targetId
	 *            id of target passed to the service method
	 * @param command
	 *            string or variable
	 * @param separator
	 *            regex pattern to separate of arguments
	 */
	public ActionInvoker(MAssistantService service, String targetId, String command, String separator, VariableStore variables) {
		this.variables = variables;
		this.serviceRef = new WeakReference(service);
		this.target = targetId;
		this.command = command;

		// The command must be non-null. matches() needs the whole string, so text without a dot
		// leaves every field null and execute treats the command as a variable reference.
		Matcher commandMatcher = ACTION_PATTERN.matcher(command);
		if (commandMatcher.matches()) {
			serviceName = commandMatcher.group(1);
			methodName = commandMatcher.group(2);

			// more stuff for method?
			if (commandMatcher.groupCount() >= 4 && commandMatcher.group(4) != null) {
				String innerParams = commandMatcher.group(4);
				// calculate splitter, allow spaces
				String splitter = separator != null ? separator + "\\s*" : ",\\s*";
				String[] rawArguments = innerParams.split(splitter);
				arguments = new Object[rawArguments.length];
				for (int i = 0; i < rawArguments.length; i++) {
					// Arguments are resolved once, here, not on every execute. The service must be
					// a Context for this cast.
					arguments[i] = ValueResolver.resolveValue((Context) service, rawArguments[i]);
				}
			} else {
				// parameterless
				arguments = null;
			}

			// output conversion format
			if (commandMatcher.groupCount() >= 6) {
				outputFormat = commandMatcher.group(6);
			} else {
				outputFormat = null;
			}
		} else {
			serviceName = null;
			methodName = null;
			arguments = null;

			outputFormat = null;
		}

	}

	/**
	 * Invoke preconfigured method with arguments from configuration.
	 * 
	 * @return method result, null or false
	 */
	public final Object execute() {
		return execute(null);
	}

	/**
	 * Execute command with provided input as first parameter.
	 * 
	 * @param input
	 *            first parameter or 0 parameters only
	 * @return calculated value, null or false
	 */
	public final Object execute(final Object input) {
		final MAssistantService service = ((MAssistantService)this.serviceRef.get());
		final Object resultValue;
		if (service == null) {
			resultValue = false;
		} else {
			// select arguments on how action was defined
			final Object[] args = input != null ? new Object[] { input } : arguments;
			// if this is not a service method
			if (serviceName == null || methodName == null) {
				// extract variable name
				final Matcher variableMatcher = VariableChecker.variablePattern.matcher(command);
				if (variableMatcher.find()) {
					// The status of checkVariable("name"): "ok", "null" or "undefined".
					final VariableStatus status = VariableChecker.checkVariableStatus(variables, variableMatcher.group());
					final String statusText = status.getValue();
					// try to find bracket
					final String format;
					// outputFormat is set here only when the pattern matched with no method name,
					// e.g. "x.[fmt]". Otherwise the first bracket in the raw command is used.
					if (outputFormat == null) {
						final Matcher bracketMatcher = BRACKET_PATTERN.matcher(command);
						if (bracketMatcher.find()) {
							final String bracket = bracketMatcher.group(1);
							format = bracket;
						} else {
							format = null;
						}
					} else {
						format = outputFormat;
					}
					// show transformed value
					if (format != null) {
						resultValue = ValueResolver.convertValue(service, statusText, VariableType.STRING, format);
					} else {
						resultValue = statusText;
					}
				} else {
					String message = "no such action '" + command + "'";
					resultValue = false;
				}
			} else {
				// call method
				AbstractModule module = service.findService(serviceName);
				// Unknown services fall back to a method call on a stored variable. E.g.
				// "user.name.trim" splits into service "user" and method "name.trim", then into
				// variable "user.name" and method "trim". Here the result is not passed through
				// outputFormat.
				if (module == null) {
					String message = "no such service '" + serviceName + "'";
					resultValue = invokeMethod(String.format("%s.%s", serviceName, methodName), args);
				} else {
					Object value;
					try {
						// A format rejection returns false at once, without output conversion.
						value = module.invokeNamed(service.getActivity(), target, methodName, args);
					} catch (NotImplementedException e) {
						// do not wrap ex with error msg, too heavy for input recognition
						return false;
					}
					// transform result if needed
					if (outputFormat != null) {
						resultValue = ValueResolver.convertValue(service, value, VariableType.STRING, outputFormat);
					} else {
						resultValue = value;
					}
				}
			}
		}
		return resultValue;
	}

	/**
	 * This method required to obtain readable command text.
	 * 
	 * @return original user input
	 */
	public final String getCommand() {
		return command;
	}

	private Object invokeMethod(String source, Object[] args) {
		Object response = null;
		// find() is used, so text around the match is tolerated. The variable name must contain
		// exactly one dot.
		String improvedPattern = "([\\w\\d_]+\\.[\\w\\d_]+)\\.([\\w\\d_]+)";
		Pattern pattern = Pattern.compile(improvedPattern);
		Matcher matcher = pattern.matcher(source);

		if (matcher.find()) {
			String variableName = matcher.group(1);
			String methodName = matcher.group(2);
			if (variableName != null && variableName.length() != 0 && methodName != null && methodName.length() != 0) {
				// A stored value takes precedence; otherwise the definition's default is parsed by
				// its declared type.
				Comparable value = variables.getValue(variableName);
				if (value == null) {
					VariableDefinition definition = variables.getDefinition(variableName);
					if (definition != null) {
						final String defaultValue = definition.getDefaultValue();
						if (defaultValue != null) {
							VariableType type = definition.getType();
							value = VariableConverter.parseValue(type, defaultValue);
						}
					}
				}
				if (value != null) {
					// construct parameter types, parameterless call when no arguments given
					Class[] argClasses = new Class[args != null ? args.length : 0];
					for (int i = 0; i < argClasses.length; i++) {
						Object argument = args[i];
						argClasses[i] = argument.getClass();
					}

					try {
						Method method = findMethod(value.getClass(), methodName, argClasses);
						// can return anything
						response = method.invoke(value, args);
						// variable object can be changed inside method
						// store variable each time it used
						variables.setValue(variableName, value);
					} catch (NoSuchMethodException e) {
						response = null;
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}
			}
		}

		return response;
	}

	private static Method findMethod(Class cls, String name, Class[] argClasses) throws NoSuchMethodException {
		try {
			return cls.getMethod(name, argClasses);
		} catch (NoSuchMethodException e) {
			for (Method candidate : cls.getMethods()) {
				Class[] parameterTypes = candidate.getParameterTypes();
				if (!candidate.getName().equals(name) || parameterTypes.length != argClasses.length) {
					continue;
				}
				boolean matches = true;
				for (int i = 0; i < parameterTypes.length && matches; i++) {
					matches = boxed(parameterTypes[i]).isAssignableFrom(argClasses[i]);
				}
				if (matches) {
					return candidate;
				}
			}
			throw e;
		}
	}

	private static Class boxed(Class type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == boolean.class) return Boolean.class;
		if (type == char.class) return Character.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return type;
	}
}

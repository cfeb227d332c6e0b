/*
 * Parses a remote, remoteget or remotepost command and performs the HTTP call through
 * HttpSkillClient. It then copies the chosen response entries into the VariableStore and reports
 * success as "true" or "false" to the target state via ConditionDispatcher. start does both steps
 * on the calling thread. evaluate and deliverResult split them so that AsyncBackendRequest can run
 * the network part in the background.
 */
package com.belvaren.massistant.remoting;

import android.content.Context;

import com.belvaren.massistant.engine.ConditionDispatcher;
import com.belvaren.massistant.engine.ControllerRef;
import com.belvaren.massistant.engine.State;
import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.skills.web.HttpSkillClient;
import com.belvaren.massistant.skills.web.WebRequestException;
import com.belvaren.massistant.skills.variables.VariableStore;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendRequest implements RemoteRequest {
	private static final String logTag = BackendRequest.class.getSimpleName();
	private final Context context;
	private final String command;
	private final State target;
	private final ControllerRef handler;
	private final RequestType requestType;
	private final String dialogName;

	/**
	 * Positional params are the command, target state, controller, context, dialog name and
	 * request type; a wrong type at any index throws ClassCastException.
	 */
	public BackendRequest(Object[] params) {
		command = (String) params[0];
		target = (State) params[1];
		handler = (ControllerRef) params[2];
		context = (Context) params[3];
		dialogName = (String) params[4];
		requestType = (RequestType) params[5];
	}

	@Override
	public final void start() {
		boolean result = matchCommand(command, context);
		deliverResult(result);
	}

	public final boolean evaluate() {
		boolean result = matchCommand(command, context);
		return result;
	}

	public final void deliverResult(boolean result) {
		try {
			if (result)
				ConditionDispatcher.applyField(target, "true", handler);
			else
				ConditionDispatcher.applyField(target, "false", handler);
		} catch (Exception ex) {
			// Dispatch failures are rethrown with the dialog name attached.
			String message = String.format("BackendRequest::onPostExecute - error in dialog %s", dialogName);
			throw new RuntimeException(message, ex);
		}
	}

	private boolean matchCommand(String command, Context context) {
		Matcher matcher;
		switch (requestType) {
			// The GET case handles itself and returns; POST and REMOTE only choose a pattern and
			// share the code after the switch.
			case REMOTE_GET:
				Matcher getMatcher = RemotePatterns.remoteGetPattern.matcher(command);
				if (!getMatcher.find()) {
					return false;
				}

				String url = getMatcher.group(2);
				String varNames = getMatcher.group(1);

				// Output mappings look like key: {varName} and map a response key to a store
				// variable.
				String vars_pattern = "([\\w\\d_\\.]+):[ ]*\\{([\\w\\d_\\.]+)\\}";
				Map<String, String> varNamesMap = extractPairs(varNames, vars_pattern);

				// The URL may reference variables; an unresolvable URL aborts with false before
				// any request.
				String uri = ValueResolver.resolveText(context, url);

				if (uri == null)
					return false;

				Map<String, String> result;
				try {
					result = HttpSkillClient.getInstance(context).fetchMap(uri);
				} catch (WebRequestException ex) {
					return false;
				}

				boolean assignOperationResult = assignVariables(varNamesMap, result);

				return assignOperationResult;

			case REMOTE_POST:
				matcher = RemotePatterns.remotePostPattern.matcher(command);
				break;

			case REMOTE:
				matcher = RemotePatterns.remotePattern.matcher(command);
				break;

			default:
				// unknown request type
				return false;
		}

		// Group 1 is the output mapping, group 2 the URL and group 3 the argument list.
		if (matcher.find()) {
			String outMappingSpec = matcher.group(1);
			String urlPart = matcher.group(2);
			String argsPart = matcher.group(3);

			// Arguments look like key: value or key: "value", and the value may hold dots,
			// brackets or braces that are resolved next.
			String arg_pattern = "([\\w\\d_\\.]+):[ ]*\\\"?([\\w\\d_\\.\\[\\]\\{\\}]+)\\\"?";
			Map<String, String> argsMap = extractPairs(argsPart, arg_pattern);
			// resolve argument values

			for (String key : argsMap.keySet()) {
				// One unresolved argument fails the whole request before any network call.
				String val = ValueResolver.resolveText(context, argsMap.get(key));
				if (val == null) return false;

				// Overwriting an existing key is not a structural change, so the keySet iteration
				// stays valid.
				argsMap.put(key, val);
			}

			String vars_pattern = "([\\w\\d_\\.]+):[ ]*\\{([\\w\\d_\\.]+)\\}";
			Map<String, String> varNamesMap = extractPairs(outMappingSpec, vars_pattern);

			Map<String, String> result = null;
			try {
				result = HttpSkillClient.getInstance(context).postArguments(urlPart, argsMap);
			} catch (WebRequestException ex) {
				return false;
			}

			boolean assignOperationResult = assignVariables(varNamesMap, result);

			return assignOperationResult;
		} else {
			return false;
		}
	}

	/**
	 * Writes nothing and returns false when the response lacks any requested key; otherwise it
	 * stores source[key] under dest[key]. For example, mapping {temp: t} with response {temp:
	 * "12", city: "X"} stores "12" in variable t.
	 */
	private boolean assignVariables(Map<String, String> dest, Map<String, String> source) {
		// the response must have at least as many entries as requested
		boolean result = true;

		if (dest.size() != source.size() && source.size() < dest.size()) {
			result = false;
		}

		if (result && !source.keySet().containsAll(dest.keySet())) {
			result = false;
		}

		if (result) {
			// An empty mapping succeeds without touching the store.
			if (dest.size() == 0) return true;

			for (String key: dest.keySet()) {
				String variableName = dest.get(key);
				String value = source.get(key);
				VariableStore.forContext(context).put(variableName, value);
			}
		}

		return result;
	}

	/**
	 * No match gives an empty map, and a repeated key keeps its last value.
	 */
	private static Map<String, String> extractPairs(String spec, String pattern_str) {
		Pattern pattern = Pattern.compile(pattern_str);
		Matcher matcher = pattern.matcher(spec);
		HashMap<String, String> pairs = new HashMap<String, String>();
		while (matcher.find()) {
			String key = matcher.group(1);
			String val = matcher.group(2);
			pairs.put(key, val);
		}
		return pairs;
	}
}

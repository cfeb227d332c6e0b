/*
 * Evaluates a script condition string and moves the state machine to the matching branch. classify
 * picks a kind by regex: remote-request patterns first, then comparisons, then field syntax, then
 * GET and POST remote patterns, and a method call otherwise. execute acts on that kind. A
 * comparison resolves both operands through the service resolver or the variable store and
 * compares them. A method condition runs an action, inline or as a task on the UI thread, and the
 * remote kinds start a backend request. Comparison, field and method results end in applyField,
 * which matches a string against the state's labels to run actions and pick the next state.
 */
package com.belvaren.massistant.engine;

import android.content.Context;
import android.os.Looper;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.binding.ServiceVariableResolver;
import com.belvaren.massistant.command.ActionInvoker;
import com.belvaren.massistant.command.ActionTask;
import com.belvaren.massistant.remoting.AsyncBackendRequest;
import com.belvaren.massistant.remoting.BackendRequest;
import com.belvaren.massistant.remoting.RemotePatterns;
import com.belvaren.massistant.remoting.RequestType;
import com.belvaren.massistant.skills.variables.VariableConverter;
import com.belvaren.massistant.skills.variables.VariableStore;
import com.belvaren.massistant.skills.variables.VariableType;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConditionDispatcher {
	private static final String TAG = ConditionDispatcher.class.getSimpleName();
	/**
	 * Accepts text that starts with a braced reference such as "{name} rest"; the lazy .+? stops
	 * at the first closing brace.
	 */
	private static final Pattern FIELD_PATTERN = Pattern.compile("\\{.+?\\}.*");
	/**
	 * Group 3 is the name inside braces, group 5 the optional part after a comma, group 7 a
	 * bracketed part, group 8 the operator and group 9 the right side. For example, "{age} >= 18"
	 * gives "age", ">=" and "18". The two-character operators are listed first. If "<" were tried
	 * first, "a <= 5" would match "<" with right side "= 5".
	 */
	private static final Pattern COMPARING_PATTERN = Pattern.compile("((\\{(.+?)(,\\s*(.+?)){0,1}\\}){0,1}(\\[(.+?)\\]){0,1})\\s*(<=|>=|>|<)\\s*(.+)");
	/**
	 * Same layout, but the right side must also be braced and group 9 is the name inside it, e.g.
	 * "{a} < {b}" gives "b".
	 */
	private static final Pattern COMPARING_FIELD_PATTERN = Pattern.compile("((\\{(.+?)(,\\s*(.+?)){0,1}\\}){0,1}(\\[(.+?)\\]){0,1})\\s*(<=|>=|>|<)\\s*\\{(.+)\\}");

	
	/**
	 * The order of tests settles overlaps. A string both remote and comparison patterns accept
	 * counts as a remote request. "{age} >= 18" is COMPARING_BASED even though FIELD_PATTERN would
	 * also accept it.
	 */
	public static final synchronized ConditionKind classify(String condition) {
		if(RemotePatterns.remotePattern.matcher(condition).matches()) {
			return ConditionKind.VARIABLE_BACKEND_REQUEST;
		}
		if(COMPARING_PATTERN.matcher(condition).matches() || COMPARING_FIELD_PATTERN.matcher(condition).matches()) {
			return ConditionKind.COMPARING_BASED;
		}
		if(FIELD_PATTERN.matcher(condition).matches()) {
			return ConditionKind.FIELD_BASED;
		}
		
		if (RemotePatterns.remoteGetPattern.matcher(condition).matches()) {
			return ConditionKind.VARIABLE_BACKEND_GET_REQUEST;
		}
		if (RemotePatterns.remotePostPattern.matcher(condition).matches()) {
			return ConditionKind.VARIABLE_BACKEND_POST_REQUEST;
		}
		return ConditionKind.METHOD_BASED;
	}
	
	
	/**
	 * Packs the arguments into an array in a fixed order for the request classes. It uses
	 * AsyncBackendRequest on the UI thread and BackendRequest elsewhere, then starts it.
	 */
	private static void dispatchRequest(String condition,  State state,
			ControllerRef controller, MAssistantService service, String description, RequestType remote_post, boolean isUIThread) {
		Object[] objects = new Object[] {condition, state, controller, service, description, remote_post};
		(isUIThread ? new AsyncBackendRequest(objects) : new BackendRequest(objects)).start();
	}
	
	
	public static final void execute(MAssistantService service, String description, String condition, 
			State state, final ControllerRef controller, VariableStore store) {
		// The current thread is the UI thread when it equals the main looper's thread; this
		// decides which method and request paths are used.
		boolean isUIThread = Thread.currentThread() == Looper.getMainLooper().getThread();
		switch (classify(condition)) {
		case COMPARING_BASED:
			String firstCondition; String operator; String secondCondition;
			// The field-to-field form is tried first because COMPARING_PATTERN's (.+) would also
			// accept "{b}" and treat it as a literal to parse.
			Matcher m = COMPARING_FIELD_PATTERN.matcher(condition);
			boolean secondIsField = false;
			if(m.find()) {
				firstCondition = m.group(3);
				operator = m.group(8);
				secondCondition = m.group(9);
				secondIsField = true;
			} else {
				m = COMPARING_PATTERN.matcher(condition);
				if(m.find()) { 
					firstCondition = m.group(3);
					operator = m.group(8);
					secondCondition = m.group(9);
				} else {
					throw new IllegalArgumentException(condition + " is not a condition");
				}
			}
			
			Object firstValue1 = null; VariableType firstType = null;
			try {
				// A null or non-Comparable result from the resolver, or a ClassNotFoundException,
				// leaves the type unset so the variable store is used.
				ServiceVariableResolver baseVariableResolver = new ServiceVariableResolver(service, firstCondition, null);
				firstValue1 = baseVariableResolver.resolve();
				if(firstValue1 == null || !(firstValue1 instanceof Comparable)) {
					firstValue1 = null;
				} else {
					firstType = baseVariableResolver.getVariable();
				}
			} catch (ClassNotFoundException nfex) {
				// falls back to the variable store below
			}
			
			VariableStore vs = VariableStore.getInstance(service);
			
			// The store supplies both type and value whenever the resolver did not give both.
			if(firstValue1 == null || firstType == null) {
				firstType = vs.getDefinition(firstCondition).getType();
				firstValue1 = vs.getValue(firstCondition);
			}

			// A store value that is not Comparable fails here with ClassCastException.
			Comparable firstValue = (Comparable) firstValue1;
			boolean result;
			if(secondIsField) {//compare with another variable
				Object secondValue1 = null; VariableType secondType = null;
				try {
					ServiceVariableResolver baseVariableResolver = new ServiceVariableResolver(service, secondCondition, null);
					secondValue1 = baseVariableResolver.resolve();
					if(secondValue1 == null || !(secondValue1 instanceof Comparable)) {
						secondValue1 = null;
					} else {
						secondType = baseVariableResolver.getVariable();
					}
				} catch (ClassNotFoundException nfex) {
					// falls back to the variable store below
				}
				
				if(secondValue1 == null || secondType == null) {
					secondType = vs.getDefinition(secondCondition).getType();
					secondValue1 = vs.getValue(secondCondition);
				}
				// Both operands must share one VariableType before compareTo is reached.
				if(secondType != firstType) {
					throw new ClassCastException(String.format("Left operand type %s doesn't match right operand type", firstType, secondType));
				}
				Comparable secondValue = (Comparable) secondValue1;
				result = compareValues(firstValue, secondValue, operator);
			} else {
				// A literal right side is parsed into the left operand's type, e.g. "18" into
				// firstType. A null result means the text does not fit that type.
				Object secondValue = VariableConverter.parseValue(firstType, secondCondition);
				if(secondValue == null) {
					throw new ClassCastException(String.format("Can't parse %s to %s", secondCondition, firstType));
				}
				result = compareValues(firstValue, (Comparable) secondValue, operator);
			}
			// The boolean becomes "true" or "false" and selects the label with that value.
			applyField(state, String.valueOf(result), controller);
			break;
		case FIELD_BASED:
			// A field condition matches the state's own label text against its parameter labels.
			String title = state.getLabel();
			applyField(state, title, controller);
			break;
		case METHOD_BASED:
			// The method's return value reaches applyField through MethodCallback.
			MethodCallback callback = new MethodCallback(state, controller);
			String currentState = state.getDescription();
			// On the UI thread ActionTask runs the action and receives the callback. Elsewhere
			// ActionInvoker runs inline and its result goes to the callback directly.
			if(isUIThread) {
				ActionTask task = new ActionTask(service, description, condition, currentState, store);
				task.execute2(null, callback);
			} else {
				ActionInvoker invoker = new ActionInvoker(service, description, condition, currentState, store);
				Object value = invoker.execute();
				callback.onResult(value);
			}
			break;
		case VARIABLE_BACKEND_REQUEST:
			dispatchRequest(condition,  state, controller, service, description, RequestType.REMOTE, isUIThread);
			break;
		case VARIABLE_BACKEND_POST_REQUEST:
			dispatchRequest(condition, state, controller, service, description, RequestType.REMOTE_POST, isUIThread);
			break;
		case VARIABLE_BACKEND_GET_REQUEST:
			dispatchRequest(condition, state, controller, service, description, RequestType.REMOTE_GET, isUIThread);
			break;
		default:
			break;
		}
	}

	/**
	 * Scans the state's parameter labels for the first whose value equals the given string. If
	 * none matches, the loop leaves o at the last label visited.
	 */
	public static final void applyField(State state, String value,
			ControllerRef controller) {
		Iterator<ActionLabel> iterator=state.getParameters().values().iterator();
		ActionLabel o = null;
		while(iterator.hasNext()){
			o = iterator.next();
			if(value.equals(o.getValue())){
				break;
			}
		}
		if(o==null)
			o = (ActionLabel) state.getParameters().values().iterator().next();
		Object[] objects = new Object[] { o.getValue() };
		// The chosen label is recorded on the state machine before its animations, actions or
		// transition run.
		StateMachine.recordVisit(controller.controller, o);
		String target;

		List animations = o.getAnimations();
		
		// Only a non-empty animation list is handed to the animator.
		if (animations != null &&	 animations.size() > 0) {
			controller.controller.animator.onItemsUpdated(animations);
		}
		// A label with no actions just moves to its target state.
		if(o.getActionCount()== 0){
			target = o.getTarget();
			StateMachine.goToState(controller.controller, target);
		} else {
			ActionArg[] actionArgs = o.getActions();
			String actionName = null;
			// Each action value is resolved against the service context and run in order with a
			// NullCallback. actionName ends holding the last action's name.
			for (ActionArg actionArg : actionArgs) {
				actionName = actionArg.getName();
				Object actionValue = ValueResolver.resolveValue((Context) controller.controller.service, actionArg.getValue());
				StateMachine.runAction(controller.controller, actionName, actionValue, new NullCallback());
			}
			target = o.getTarget();
			// When the last action is runDialog, the target is only stored as the current state
			// name. The wait handler is then updated with soft set to false instead of calling
			// goToState.
			if (!"runDialog".equals(actionName)) {
				StateMachine.goToState(controller.controller, target);
			} else {
				controller.controller.currentStateName = target;
				controller.controller.waitHandler.updateState(false);
			}
		}
	}
	
	
	/**
	 * Two nulls compare as equal, and a null sorts below any non-null value. For example, first
	 * null and second 5 gives -1, so "<" is true. Only the four operators the patterns capture are
	 * accepted; any other throws.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static boolean compareValues(Comparable first, Comparable second, String operator) {
		int comparing = 0;
		if(first == null && second == null) {
			comparing = 0;
		} else if(first == null) {
			comparing = -1;
		} else if(second == null) {
			comparing = 1;
		} else {
			comparing = first.compareTo(second);
		}
		
		if(">".equals(operator)) {
			if(comparing > 0) {
				return true;
			} else {
				return false;
			}
		} else if(">=".equals(operator)) {
			if(comparing >= 0) {
				return true;
			} else {
				return false;
			}
		} else if("<".equals(operator)) {
			if(comparing < 0) {
				return true;
			} else {
				return false;
			}
		} else if("<=".equals(operator)) {
			if(comparing <= 0) {
				return true;
			} else {
				return false;
			}
		}
		throw new IllegalArgumentException("wrong operator for comparing: " + operator);
	}
}

package com.belvaren.massistant.command;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.skills.variables.VariableStore;

/**
 * Parses command string and forms according actions.
 * 
 * 
 */
public class ActionFactory {
	private static final String TAG = ActionFactory.class.getName();

	/**
	 * Parse command string to action type. Command string should be in
	 * predefined format.
	 * 
	 * @param text
	 *            command string
	 * @return parsed or null otherwise
	 */
	public static ActionType parseType(String text) {
		// Case-sensitive substring test; the first enum constant in declaration order wins, e.g.
		// "x.y=5" gives SET_VALUE because "=" comes before ".". Null text or no keyword gives
		// null.
		ActionType actionType;
		if (text == null) {
			actionType = null;
		} else {
			actionType = null;
			for (ActionType type : ActionType.values()) {
				if (text.contains(type.getKeyword())) {
					actionType = type;
					break;
				}
			}
		}
		return actionType;
	}

	/**
	 * Create Action from given command string. If format of command didn't
	 * match any defined Action format then null returned.
	 * 
	 * @param service
	 *            service instance
	 * @param text
	 *            command string
	 * @return Action or null
	 */
	public static Action createAction(MAssistantService service, String text) {
		return createActionWithTarget(service, null, text);
	}
	
	/**
	 * targetId reaches only the EXECUTE_METHOD action; all other actions ignore it. Returns null
	 * when parseType finds no keyword.
	 */
	public static Action createActionWithTarget(MAssistantService service, String targetId, String text) {
		Action action = null;
		ActionType type = parseType(text);
		if (type == null) {
			// no action for this text
		} else {
			switch (type) {
			case SET_VALUE:
				action = new VariableAssigner(service, text);
				break;
			case EXECUTE_METHOD:
				// Only this action and VariableAssigner receive the command text itself; the
				// others get their argument later as execute2 input.
				action = new ActionTask(service, targetId, text, VariableStore.getInstance(service.getApplicationContext()));
				break;
			case EXIT:
				action = new FinishAction(service.getActivity());
				break;
			case SHOW_HOME:
				action = new ShowHomeAction(service);
				break;
			case INNER_WEB_OPEN_URL:
				action = new InnerWebOpenUrlAction(service);
				break;
			case OPEN_URL:
				action = new OpenUrlAction(service);
				break;
			case SEND_MAIL:
				action = new SendMailAction(service);
				break;
			case OPEN_WIN:
				action = new OpenWindowAction(service);
				break;
			case CALL:
				action = new CallAction(service);
				break;
			case SMS:
				action = new SmsLauncher(service);
				break;
			case SHOW_NOTIFICATION:
				action = new TaskScheduler(service);
				break;
			case SHOW_ONGOING_NOTIFICATION:
				action = new TaskRunner(service);
				break;
			case HIDE_ONGOING_NOTIFICATION:
				// HIDE_ONGOING_NOTIFICATION is served by TaskAction, which cancels the ongoing
				// notification of the task named by the input.
				action = new TaskAction(service);
				break;
			case START_PLAYBACK:
				action = new StartServiceAction(service);
				break;
			case STOP_PLAYBACK:
				action = new StopServiceAction(service);
				break;
			default:
				break;
			}
		}
		return action;
	}

}

/*
 * Runs an ActionInvoker command on an AsyncTask worker thread and gives its value to a
 * ResultCallback on the main thread. execute2 stores the callback and starts the task,
 * doInBackground hands the first parameter to the invoker, and onPostExecute delivers the result.
 * An AsyncTask runs only once, so each instance serves one execute2 call.
 */
package com.belvaren.massistant.command;

import android.os.AsyncTask;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.service.social.ActionCallback;
import com.belvaren.massistant.skills.variables.VariableStore;

/**
 * Execute action in background. Allows to invoke {@link ResultCallback} action
 * once result is ready.
 * 
 */
public class ActionTask extends AsyncTask implements Action {
	private static final String TAG = ActionTask.class.getName();

	private final ActionInvoker invoker;
	private ActionCallback listener;

	public ActionTask(MAssistantService service, String targetId, String command, String separator, VariableStore variables) {
		invoker = new ActionInvoker(service, targetId, command, separator, variables);
	}

	public ActionTask(MAssistantService service, String targetId, String command, VariableStore variables) {
		invoker = new ActionInvoker(service, targetId, command, null, variables);
	}

	@Override
	public final void execute2(Object input, ActionCallback callback) {
		String message = "action = " + invoker.getCommand();
		// Set before execute() so that onPostExecute finds it.
		this.listener = callback;
		execute(input);
	}

	@Override
	protected void onPostExecute(Object result) {
		// Only ResultCallback listeners get the result; a null listener or another ActionCallback
		// gets nothing.
		if(listener instanceof ResultCallback) {
			((ResultCallback) listener).onResult(result);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		final Object input;
		// A null input lets the invoker use the arguments parsed from the command.
		if (params != null && params.length > 0) {
			input = params[0];
		} else {
			input = null;
		}
		return invoker.execute(input);
	}

}

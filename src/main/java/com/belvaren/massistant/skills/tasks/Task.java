/*
 * Scheduled push that runs a skill task's state machine, keeping all its typed persistent values
 * in the service's VariableStore under keys prefixed by the skill id. The constructor builds the
 * store key for the enabled flag and calls scheduleNext only when isEnabled is true.
 * onVariableChanged watches that same key, so a store write to it updates the enabled state.
 * refresh runs the task machine with no-op callbacks.
 */
package com.belvaren.massistant.skills.tasks;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.animation.AnimationCallback;
import com.belvaren.massistant.engine.ScriptState;
import com.belvaren.massistant.engine.StateCallback;
import com.belvaren.massistant.engine.StateMachine;
import com.belvaren.massistant.push.BasePush;
import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.variables.VariableHolder;
import com.belvaren.massistant.skills.variables.VariableStore;

import java.util.Calendar;

public class Task extends BasePush implements VariableHolder {

	private static final String TAG = Task.class.getName();

	private static final StateCallback EMPTY_CALLBACK = new NoopTaskCallback();
	private static final AnimationCallback EMPTY_ANIMATION_LISTENER = new EmptyAnimationListener();

	private final String taskName;
	private final String enabledKey;

	private ScriptState task;

	public Task(final MAssistantService service, final DirectorySkill ds,
	    final TaskPush item, final ScriptState task) {
		super(ds.getId(), ds, service, item);
		taskName = ds.getId();
		this.task = task;

		// Built once so onVariableChanged can compare against the full store key.
		enabledKey = joinKey(taskName, getKey("enabled"));

		if (isEnabled()) {
			scheduleNext();
		}
	}

	@Override
  public final String getTitle() {
		return getName();
	}

	@Override
	public final String getAction() {
		// Action string made unique per skill id and task name.
		return "com.belvaren.massistant.task." + joinKey(taskName, getName());
	}

	@Override
	protected final void setLong(final String key, final long value) {
		// Long values are stored as a Calendar holding the millis, so getLong expects a Calendar
		// under the key.
		Calendar tmp = Calendar.getInstance();
		tmp.setTimeInMillis(value);
		VariableStore.forService(service).put(joinKey(taskName, key), tmp);
	}

	@Override
	protected final long getLong(final String key, long defaultValue) {
		Calendar tmp = (Calendar) VariableStore.forService(service).get(joinKey(taskName, key));
		return tmp != null ? tmp.getTimeInMillis() : defaultValue;
	}

	@Override
	protected final void setInt(final String key, final int value) {
		VariableStore.forService(service).put(joinKey(taskName, key), Integer.valueOf(value));
	}

	@Override
	protected final int getInt(final String key, final int defaultValue) {
		// A value of another type under the key throws ClassCastException rather than giving the
		// default.
		Integer tmp = (Integer) VariableStore.forService(service).get(joinKey(taskName, key));
		return tmp != null ? tmp : defaultValue;
	}

	@Override
	protected final void setBoolean(final String key, final boolean value) {
		VariableStore.forService(service).put(joinKey(taskName, key), Boolean.valueOf(value));
	}

	@Override
	protected final boolean getBoolean(final String key,
	    final boolean defaultValue) {
		Boolean tmp = (Boolean) VariableStore.forService(service).get(joinKey(taskName, key));
		return tmp != null ? tmp : defaultValue;
	}

	@Override
	protected final void setString(final String key, final String value) {
		VariableStore.forService(service).put(joinKey(taskName, key), (Object) value);
	}

	@Override
	protected final String getString(String key) {
		return (String) VariableStore.forService(service).get(joinKey(taskName, key));
	}

	@Override
  public final int getRawResId() {
		return 0;
	}

	@Override
  public final void setEnabled(final boolean value) {
		// The stored key is joinKey(taskName, getKey("enabled")), the same string as enabledKey.
		setBoolean(getKey("enabled"), value);
	}

	@Override
  public final void refresh() {
		// Each call builds a fresh machine with the shared no-op animation listener and callback,
		// so the task runs without any visible output.
		StateMachine m = new StateMachine(service, EMPTY_ANIMATION_LISTENER, VariableStore.forService(service), task);
		m.start4(null, EMPTY_CALLBACK);
	}
	
	@Override
	public final void onVariableChanged(String key, Object value) {
		if (enabledKey.equals(key)) {
			// The value is turned into text first, so Boolean.TRUE and "TRUE" both enable, while
			// null becomes "null" and disables.
			setEnabledState(Boolean.valueOf(String.valueOf(value)));
		}
	}

}

/*
 * Checked exception that carries an ErrorType, a readable message, the scope where the problem
 * arose and the offending name, all as public final fields. Three static factories build the
 * message from a fixed format and set the type and name together. For example,
 * insufficientApiLevel(7, "x", s) gives the message "Insufficient API level 7 for 'x'" with name
 * "x".
 */
package com.belvaren.massistant.skills.error;

public final class SkillException extends Exception {

	public final ErrorType type;

	public final String scope;
	public final String name;

	public SkillException(final ErrorType type,
	    final String message,
			final String scope,
			final String name) {
		super(message);

		this.type = type;
		this.scope = scope;
		this.name = name;
	}

	public static SkillException unknownMethod(
	    final String method,
	    final String scope) {
		final String text = "Unknown method '%s'";
		return new SkillException(ErrorType.UNKNOWN_METHOD,
		    String.format(text, method), scope, method);
	}

	public static SkillException unknownVariable(final String name,
	    final String scope) {
		final String text = "Unknown variable '%s'";
		return new SkillException(ErrorType.UNKNOWN_VARIABLE,
		    String.format(text, name), scope, name);
	}

	public static SkillException insufficientApiLevel(final int apiLevel,
	    final String name, final String scope) {
		final String text = "Insufficient API level %d for '%s'";
		return new SkillException(ErrorType.INSUFFICIENT_API_LEVEL,
		    String.format(text, apiLevel, name), scope, name);
	}

}

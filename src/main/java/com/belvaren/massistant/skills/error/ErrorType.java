/*
 * Kinds of skill errors, stored in the type field of SkillException.
 */
package com.belvaren.massistant.skills.error;

public enum ErrorType {
	UNKNOWN_METHOD,
	UNKNOWN_VARIABLE,
	INVALID_VAR_USAGE,
	EMPTY,
	DEPRECATED,
	UNKNOWN_FIELD,
	INSUFFICIENT_API_LEVEL
}

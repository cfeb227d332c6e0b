/*
 * Condition kinds returned by ConditionDispatcher.classify; execute has one branch for each.
 */
package com.belvaren.massistant.engine;

public enum ConditionKind {
	METHOD_BASED, 
	FIELD_BASED, 
	COMPARING_BASED, VARIABLE_BACKEND_REQUEST, VARIABLE_BACKEND_GET_REQUEST, VARIABLE_BACKEND_POST_REQUEST
}

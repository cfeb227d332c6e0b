/*
 * Holds a StateMachine that the dispatcher and callbacks reach through its package-private
 * controller field.
 */
package com.belvaren.massistant.engine;

public final class ControllerRef {
	final StateMachine controller;

    ControllerRef(StateMachine controller) {
		this.controller = controller;
	}
}

package com.belvaren.massistant.service.social;

/**
 * Marker of the callbacks handed to actions and sign-ins; those that want the result extend
 * command.ResultCallback.
 */
public interface ActionCallback {
}

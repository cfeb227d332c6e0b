/*
 * Mutable box for a Boolean that may be null, true or false.
 */
package com.belvaren.massistant.service.location;

public final class BooleanHolder {
	public Boolean value;
}

/*
 * A package-private enum holding the single constant setAvailable.
 */
package com.belvaren.massistant.service;

enum ProductAction {

	setAvailable
}

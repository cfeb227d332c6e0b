/*
 * A package-private enum with two constants, productAlias and available.
 */
package com.belvaren.massistant.service;

enum ProductState {
	productAlias, available
}

/*
 * A package-private enum holding the single constant encoded.
 */
package com.belvaren.massistant.service;

enum ContentEncoding {
	encoded
}

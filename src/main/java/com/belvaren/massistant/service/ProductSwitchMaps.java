/*
 * An empty package-private final class with no members.
 */
package com.belvaren.massistant.service;

final class ProductSwitchMaps {
}

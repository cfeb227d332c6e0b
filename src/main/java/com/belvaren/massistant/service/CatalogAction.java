/*
 * Catalog action identifiers: buy, isAvailable and retreiveAssistants.
 */
package com.belvaren.massistant.service;

public enum CatalogAction {

	buy, isAvailable, retreiveAssistants;
}

/*
 * Six catalog property identifiers; the empty parentheses change nothing.
 */
package com.belvaren.massistant.service;

public enum CatalogProperty {

	voices,
	assistantsListHtml(),
	assistantsReactList(),
	selectedAssistant,
	assistants,
	assistantListTitle();
}

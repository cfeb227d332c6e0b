/*
 * Catalog filter kinds; VOICES is the only constant.
 */
package com.belvaren.massistant.service;

public enum CatalogFilter {
	VOICES, ;
}

/*
 * Three outcome states: SUCCESS, EMPTY and FAIL.
 */
package com.belvaren.massistant.service;

enum HistoryStatus {
	SUCCESS, 
	EMPTY,
	FAIL;
}

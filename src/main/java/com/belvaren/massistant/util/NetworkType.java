/*
 * The three connection states NetworkMonitor reports.
 */
package com.belvaren.massistant.util;

public enum NetworkType {
	WIFI,
	MOBILE,
	OFF
}

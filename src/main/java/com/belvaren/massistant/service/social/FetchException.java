/*
 * Signals within getEvents that the birthdays or events came back empty or failed.
 */
package com.belvaren.massistant.service.social;

public final class FetchException extends Exception {
}

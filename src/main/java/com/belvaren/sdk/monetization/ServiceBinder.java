/*
 * Binder subclass that adds no members of its own.
 */
package com.belvaren.sdk.monetization;

import android.os.Binder;

public final class ServiceBinder extends Binder {
}

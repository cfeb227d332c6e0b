/*
 * Orders notification items by ascending priority value and returns 0 for equal priorities, so a
 * stable sort keeps their existing order; arguments that are not NotificationItem throw
 * ClassCastException.
 */
package com.belvaren.massistant.notification;

import java.util.Comparator;

final class PriorityComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        final NotificationItem left = (NotificationItem) o1;
        final NotificationItem right = (NotificationItem) o2;

        if (left.getPriority() > right.getPriority()) {
            return 1;
        } else if (left.getPriority() < right.getPriority()) {
            return -1;
        } else {
            return 0;
        }
    }
}

package com.belvaren.massistant.service;

import java.util.Comparator;

/**
 * Orders ThreadStep by descending priority, so 0.9 sorts before 0.45.
 */
final class PriorityComparator implements Comparator {
    /* synthetic */ PriorityComparator(byte b) {
        this();
    }

    private PriorityComparator() {
    }

    public final int compare(Object first, Object second) {
        ThreadStep left = (ThreadStep) first;
        ThreadStep right = (ThreadStep) second;
        // Equal objects and equal priorities both compare as 0; non-ThreadStep arguments throw
        // ClassCastException.
        if (!left.equals(right)) {
            if (left.getPriority() > right.getPriority()) {
                return -1;
            }
            if (left.getPriority() < right.getPriority()) {
                return 1;
            }
        }
        return 0;
    }
}

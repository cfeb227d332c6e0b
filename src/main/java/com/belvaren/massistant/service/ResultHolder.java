/*
 * Mutable pair of a count and a label, both package-visible and 0 and null until set.
 */
package com.belvaren.massistant.service;

final class ResultHolder {
    int count;
    String label;

    /* synthetic */ ResultHolder(byte b) {
        this();
    }

    private ResultHolder() {
    }
}

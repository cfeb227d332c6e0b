package com.belvaren.massistant.view;

/**
 * Allows only digits to input.
 *
 */
final class DigitsOnlyFilter extends CharFilter {
    @Override
    protected final boolean isAllowed(final char character) {
        // Character.isDigit accepts Unicode digits, not only ASCII 0 to 9.
        return Character.isDigit(character);
    }
}

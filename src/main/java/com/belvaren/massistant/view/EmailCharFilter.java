/*
 * Input filter for email text: lowercases uppercase characters, then keeps digits, ASCII letters
 * and the symbols '@', '-', '_' and '.'.
 */
package com.belvaren.massistant.view;

/**
 * Uppercase-to-lowercase transforming filter: allows only email valid chars to input.
 *
 */
final class EmailCharFilter extends CharFilter {
    @Override
    protected final void appendIfAllowed(StringBuilder builder, final char character) {
        final char chr = Character.isUpperCase(character) ? Character.toLowerCase(character) : character;
        super.appendIfAllowed(builder, chr);
    }

    @Override
    protected final boolean isAllowed(final char character) {
        // Other characters, such as '+' or a space, are dropped.
        return Character.isDigit(character) || AnimationTypeEntry.isAsciiLetter(character) || "@-_.".indexOf(character) >= 0;
    }
}

/*
 * Input filter that lowercases each uppercase character before the inherited allow check, so only
 * digits and ASCII letters survive, all in lowercase.
 */
package com.belvaren.massistant.view;

/**
 * Uppercase-to-lowercase transforming filter: allows only letters and digits to input.
 *
 */
final class AlphanumericLowercaseFilter extends CharFilter {
    @Override
    protected final void appendIfAllowed(StringBuilder builder, final char character) {
        // Lowercasing happens first, so for example 'Q' is appended as 'q'.
        final char chr = Character.isUpperCase(character) ? Character.toLowerCase(character) : character;
        super.appendIfAllowed(builder, chr);
    }

    @Override
    protected final boolean isAllowed(final char character) {
        return Character.isDigit(character) || AnimationTypeEntry.isAsciiLetter(character);
    }
}

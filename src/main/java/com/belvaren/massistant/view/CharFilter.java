/*
 * Base InputFilter that rebuilds each inserted span one character at a time, keeping the
 * characters that appendIfAllowed accepts. Subclasses narrow isAllowed or change a character
 * before it is checked.
 */
package com.belvaren.massistant.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Allows only certain types of characters to be input into the field.
 *
 */
abstract class CharFilter implements InputFilter {
    @Override
    public CharSequence filter(final CharSequence source, final int start, final int end,
                               final Spanned dest, final int dstart, final int dend) {
        // Copies only the source range start..end; an empty insertion (start == end) yields an
        // empty result.
        final char[] chars = new char[end - start];
        TextUtils.getChars(source, start, end, chars, 0);
        final StringBuilder builder = new StringBuilder();
        for (final char character : chars) {
            appendIfAllowed(builder, character);
        }
        // A String is always returned, never null, so the framework uses this text in place of the
        // source even when nothing was removed.
        return builder.toString();
    }

    protected void appendIfAllowed(StringBuilder builder, final char character) {
        if (isAllowed(character)) {
            builder.append(character);
        }
    }

    /**
     * The default accepts every character; subclasses override this to restrict input.
     */
    protected boolean isAllowed(final char character) {
        return true;
    }

}

package com.belvaren.massistant.push.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Tells whether two texts name the same thing, as two sources write a person's name: case, "ё",
 * punctuation, word order and word endings ("Ивана Петрова") aside, every word of the shorter text
 * is in the other.
 */
public final class TextMatcher {
    private TextMatcher() {
    }

    public static boolean matches(String first, String second) {
        List<String> a = words(first);
        List<String> b = words(second);
        if (a.size() > b.size()) {
            List<String> swap = a;
            a = b;
            b = swap;
        }
        if (a.isEmpty()) {
            return false;
        }
        for (String word : a) {
            boolean found = false;
            for (String other : b) {
                found |= sameWord(word, other);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** Equal, or one is the other plus an ending of at most two letters. */
    private static boolean sameWord(String a, String b) {
        String shorter = a.length() <= b.length() ? a : b;
        String longer = shorter == a ? b : a;
        return longer.startsWith(shorter) && longer.length() - shorter.length() <= 2 && shorter.length() >= 3
                || a.equals(b);
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        if (text != null) {
            for (String word : text.toLowerCase(Locale.getDefault()).replace('ё', 'е').split("[^\\p{L}\\p{N}]+")) {
                if (word.length() > 0) {
                    words.add(word);
                }
            }
        }
        return words;
    }
}

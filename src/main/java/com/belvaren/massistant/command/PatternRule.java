/*
 * Pairs a compiled regular expression with the assignment kind to use when an expression matches
 * it.
 */
package com.belvaren.massistant.command;

import java.util.regex.Pattern;

final class PatternRule {
    Pattern pattern;
    AssignmentKind kind;

    public PatternRule(Pattern pattern, AssignmentKind kind) {
        this.pattern = pattern;
        this.kind = kind;
    }
}

/*
 * Kinds of assignment expression that VariableAssigner tells apart, one per pattern.
 */
package com.belvaren.massistant.command;

enum AssignmentKind {DATA, LITERAL, OPERATION, OPERATION_WITH_WEIGHT, VAR}

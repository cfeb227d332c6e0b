package com.belvaren.massistant.skills.error;

/**
 * Declaration of a format used in labels.
 */
public final class FormatDeclaration extends ApiDeclaration {

}

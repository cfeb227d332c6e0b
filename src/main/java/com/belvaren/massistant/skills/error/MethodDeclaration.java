package com.belvaren.massistant.skills.error;

/**
 * Declaration of a method, either global or on a type.
 *
 */
public final class MethodDeclaration extends ApiDeclaration {

}

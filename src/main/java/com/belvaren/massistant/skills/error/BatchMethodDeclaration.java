package com.belvaren.massistant.skills.error;

/**
 * Declaration of a batch method, checked in batch assignments.
 */
public final class BatchMethodDeclaration extends ApiDeclaration {

}

package com.belvaren.massistant.service.profile;

/**
 * What the server did with a profile request: the "status" of its answer.
 */
public enum ProfileOperation {
    create,
    login,
    merge,
    update
}

package com.belvaren.massistant.engine;

/**
 * Decides how StateMachine presents and leaves a state of this kind.
 */
public enum StateType {
    /** state to select */
    SELECT,

    /** state to text edit */
    TEXT_EDIT,

    /** state to date edit */
    DATE_EDIT,

    /** state to if */
    IF,

    /** state to observer */
    OBSERVER,

    /** state to time edit */
    TIME_EDIT,

    /** state to two text edits */
    TWO_TEXT_EDITS,

    /** state to menu */
    MENU,

    /** state to web service */
    WEB_SERVICE
}

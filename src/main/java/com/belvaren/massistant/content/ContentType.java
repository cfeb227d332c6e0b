package com.belvaren.massistant.content;

/**
 * Content item type
 * 
 */
public enum ContentType {

    /** Text */
    TEXT,

    /** Link */
    LINK,

    /** Image */
    IMAGE,

    /** Video */
    VIDEO

}

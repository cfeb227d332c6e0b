/*
 * Switch with two values, a loud and a silent sound mode.
 */
package com.belvaren.massistant;

enum SoundMode {
    LOUD,
    SILENT
}

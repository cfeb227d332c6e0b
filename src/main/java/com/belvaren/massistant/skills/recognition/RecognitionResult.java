/*
 * Immutable pair of the state name and the recognised text, built by RecognitionParser.
 */
package com.belvaren.massistant.skills.recognition;

public final class RecognitionResult {

    public final String state;
    public final String text;

    public RecognitionResult(String state, String text) {
        this.state = state;
        this.text = text;
    }

}

package com.belvaren.massistant.service.speech;

/**
 * Pitch and speed of a voice (100 is the voice's own), with the address of its sound sample and
 * the text the sample says.
 */
public final class VoiceSettings {
    public final int pitch;
    public final int speed;
    public final String sampleUrl;
    public final String demoText;

    public VoiceSettings(int pitch, int speed, String sampleUrl, String demoText) {
        this.pitch = pitch;
        this.speed = speed;
        this.sampleUrl = sampleUrl;
        this.demoText = demoText;
    }
}

package svox.prompter;

/**
 * Stands in for svox.prompter.TTSParamId of the SVOX text-to-speech library: the voice parameters
 * (percent of the voice's own, 100 by default).
 */
public enum TTSParamId {
    PITCH,
    SPEED
}

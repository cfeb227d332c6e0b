package svox.prompter;

/**
 * Stands in for svox.prompter.PState of the SVOX text-to-speech library: the prompter's state.
 */
public enum PState {
    IDLE,
    PLAYING
}

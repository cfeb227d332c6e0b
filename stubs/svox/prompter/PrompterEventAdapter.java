package svox.prompter;

/**
 * Stands in for svox.prompter.PrompterEventAdapter of the SVOX text-to-speech library: hears the
 * prompter's state changes.
 */
public class PrompterEventAdapter {

    public void eventStateChanged(PState state) {
    }
}

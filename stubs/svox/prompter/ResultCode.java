package svox.prompter;

/**
 * Stands in for svox.prompter.ResultCode of the SVOX text-to-speech library: the error an engine
 * call fails with.
 */
public class ResultCode extends Exception {
    public static final ResultCode AUDIO_ERROR = new ResultCode("audio error");

    public ResultCode(String message) {
        super(message);
    }
}

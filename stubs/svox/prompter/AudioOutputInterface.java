package svox.prompter;

/**
 * Stands in for svox.prompter.AudioOutputInterface of the SVOX text-to-speech library: where an
 * engine writes the audio it makes. The stand-in prompter plays through Android TTS instead.
 */
public abstract class AudioOutputInterface {

    /**
     * A block of audio samples.
     */
    public static class AudioData {
        Object value;

        public Object value() {
            return value;
        }
    }

    public abstract void ttsViseme(int viseme, int durationMsec);

    public abstract void ttsPosMarker(String textOffset);

    public abstract void writeAudioData(AudioData data, int samples) throws ResultCode;

    public abstract void waitUntilProcessed();
}

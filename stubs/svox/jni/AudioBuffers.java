package svox.jni;

/**
 * Stands in for svox.jni.AudioBuffers of the SVOX text-to-speech library: turns the audio data
 * the engine hands to an audio output into 16-bit samples.
 */
public final class AudioBuffers {
    private AudioBuffers() {
    }

    public static short[] fromUserdataToShortArray(Object userdata, int samples) {
        short[] result = new short[samples];
        if (userdata instanceof short[]) {
            short[] data = (short[]) userdata;
            System.arraycopy(data, 0, result, 0, Math.min(samples, data.length));
        }
        return result;
    }
}

/*
 * Streams 16-bit mono PCM from the speech engine into an Android AudioTrack at 22050 Hz.
 * createTrack must run before any write, and release afterwards. writeAudioData queues samples but
 * holds playback back until mPrebuffer samples have arrived, then starts the track and keeps an
 * estimated finish time. waitUntilProcessed stops the track, sleeps until that estimate and resets
 * the state for the next utterance.
 */
package com.belvaren.massistant.service.i.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import svox.jni.AudioBuffers;
import svox.prompter.AudioOutputInterface;
import svox.prompter.ResultCode;

public class AudioTrackOutput extends AudioOutputInterface {

    private final static String logTag = AudioTrackOutput.class.getSimpleName();
    private AudioTrack mAudioTrack;
    private long mTimeToFinish = 0;
    private long mStartTime = 0;
    /**
     * Three states: a positive value is the samples still needed before play(), 0 means the
     * threshold was just reached, and -1 means the track is playing.
     */
    private int mPrebuffer = 2205; // 0.1 sec at 22050 Hz buffered before playback starts
    private String mClassName = getClass().getName();

    public final boolean createTrack() {

        boolean result = true;

        try {
            // The buffer size is in bytes, so 22050 bytes of 16-bit mono hold 11025 samples, or
            // half a second of audio.
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, 22050, AudioTrack.MODE_STREAM);

            mAudioTrack.toString();

            String ii = "MinBufferSize: " + AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        } catch (IllegalStateException e) {
            result = false;
        }
        return result;
    }

    public final void release() {
        // The track must be rebuilt with createTrack before this object can play again.
        mAudioTrack.release();
        mAudioTrack = null;
    }

    @Override
    public void ttsViseme(int nViseme, int nDurationMsec) {
    }

    @Override
    public void ttsPosMarker(String sTextOffset) {
        String marker = mClassName + ".ttsPosMarker: " + sTextOffset;
    }

    @Override
    public void writeAudioData(AudioData audioData, int nSamples)
            throws ResultCode {

        // Example: 1000 samples take mPrebuffer from 2205 to 1205, then a batch of 1500 takes it
        // to 0 and playback starts.
        if (-1 != mPrebuffer) {
            if (nSamples < mPrebuffer) {
                mPrebuffer -= nSamples;
            } else {
                mPrebuffer = 0;
            }
        }

        short[] sample = AudioBuffers.fromUserdataToShortArray(audioData.value(), nSamples);
        int count = mAudioTrack.write(sample, 0, nSamples);

        if (mPrebuffer == 0) {
            mAudioTrack.play();
            mPrebuffer = -1;

            mStartTime = System.currentTimeMillis();
            mTimeToFinish = mStartTime + 150;
        }

        // Duration in milliseconds uses integer division, so 1500 samples add 1500*1000/22050 = 68
        // ms on top of the 150 ms start margin.
        if (mStartTime > 0) {
            int divisor = 22050; // sample rate
            int dur = nSamples * 1000 / divisor;
            mTimeToFinish += dur;
        }

        // A short write still leaves the samples queued and the prebuffer state updated before the
        // error is thrown.
        if (count != nSamples)
            throw ResultCode.AUDIO_ERROR;
    }

    @Override
    public void waitUntilProcessed() {
        // A non-negative value means the threshold was never reached, for example on an utterance
        // shorter than 2205 samples, so the queued audio is started here.
        if (mPrebuffer >= 0) {
            mAudioTrack.play(); //at least some sound
        }

        mAudioTrack.flush();
        mAudioTrack.stop();

        long timeToFinish = mTimeToFinish - System.currentTimeMillis();

        String state = "!AUDIO-OUT: STOP! " + mAudioTrack.getPlayState() + " timeToSleep=" + timeToFinish;
        // This blocks the calling thread for the rest of the estimated playback; an interrupt ends
        // the wait early and sets the interrupt flag again.
        if (timeToFinish > 0) {
            try {
                Thread.sleep(timeToFinish);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        // Resets the state so the next utterance buffers 2205 samples again before it plays.
        mStartTime = 0;
        mTimeToFinish = 0;
        mPrebuffer = 2205;
    }
}

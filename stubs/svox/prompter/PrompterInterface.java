package svox.prompter;

import android.app.ActivityThread;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Stands in for svox.prompter.PrompterInterface of the SVOX text-to-speech library: a prompter
 * that speaks strings in its voice. The stand-in speaks through Android TTS in the voice's
 * language and reports PLAYING, then IDLE when the text has been spoken or aborted.
 */
public class PrompterInterface {
    private TextToSpeech tts;
    private PrompterEventAdapter eventAdapter;
    private PState state = PState.IDLE;
    private Locale locale = Locale.getDefault();
    private int pitch = 100;
    private int speed = 100;
    private String utterance;
    private int utterances;

    PrompterInterface() {
    }

    public void setAudioOutput(AudioOutputInterface output) throws ResultCode {
    }

    public void setEventAdapter(PrompterEventAdapter adapter) throws ResultCode {
        eventAdapter = adapter;
    }

    public void setVoice(String language, String country) throws ResultCode {
        locale = new Locale(language.toLowerCase(Locale.ROOT), country.toUpperCase(Locale.ROOT));
    }

    public void setParam(TTSParamId id, int value) throws ResultCode {
        if (id == TTSParamId.PITCH) {
            pitch = value;
        } else {
            speed = value;
        }
    }

    public int getParam(TTSParamId id) throws ResultCode {
        return id == TTSParamId.PITCH ? pitch : speed;
    }

    public synchronized void abort() throws ResultCode {
        if (tts != null) {
            tts.stop();
        }
        changeState(PState.IDLE);
    }

    public synchronized void playString(String text, String type) throws ResultCode {
        if (tts == null) {
            tts = new TextToSpeech(ActivityThread.currentApplication(), null);
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    finished(utteranceId);
                }

                @Override
                public void onError(String utteranceId) {
                    finished(utteranceId);
                }
            });
        }
        tts.setLanguage(locale);
        tts.setPitch(pitch / 100f);
        tts.setSpeechRate(speed / 100f);
        utterance = type + "#" + (++utterances);
        changeState(PState.PLAYING);
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utterance) != TextToSpeech.SUCCESS) {
            changeState(PState.IDLE);
            throw new ResultCode("can't speak");
        }
    }

    // an aborted utterance's late report is not the current one's
    private synchronized void finished(String utteranceId) {
        if (utteranceId.equals(utterance)) {
            changeState(PState.IDLE);
        }
    }

    private synchronized void changeState(PState to) {
        if (state != to) {
            state = to;
            if (eventAdapter != null) {
                eventAdapter.eventStateChanged(to);
            }
        }
    }
}

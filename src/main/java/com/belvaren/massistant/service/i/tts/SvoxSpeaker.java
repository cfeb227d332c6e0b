/*
 * Implements SpeechEngine on a single prompter manager and engine kept in static fields, so every
 * SvoxSpeaker shares one engine while each owns its own AudioTrackOutput. The constructor creates
 * the audio track, builds the manager and engine lazily from the "voice" storage directory,
 * attaches the output and applies the voice. applyVoice takes language and country from the voice
 * name and records the name and settings for isVoiceChanged. The static release destroys the
 * engine first, then the manager.
 */
package com.belvaren.massistant.service.i.tts;

import android.content.Context;

import com.belvaren.massistant.service.assistant.VoiceProduct;
import com.belvaren.massistant.service.speech.SpeechEngine;
import com.belvaren.massistant.service.speech.SpeechListener;
import com.belvaren.massistant.service.speech.VoiceSettings;
import com.belvaren.massistant.util.StorageUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;
import svox.common.Configuration;
import svox.prompter.PrompterInterface;
import svox.prompter.PrompterManager;
import svox.prompter.ResultCode;
import svox.prompter.TTSParamId;

public final class SvoxSpeaker implements SpeechEngine {

    /**
     * find() looks for the first match anywhere in the name, so "svoxEnGb" gives language "En" and
     * country "Gb".
     */
    private static final Pattern voiceNamePattern = Pattern.compile("svox([A-Z][a-z]*)([A-Z][a-z]*)");
    private static volatile PrompterManager manager;
    private static volatile PrompterInterface engine;
    /**
     * Shared by all instances and set even when no engine exists, while lastText belongs to each
     * instance.
     */
    private static VoiceSettings lastParams;
    private String lastText;
    private AudioTrackOutput audioOutput = new AudioTrackOutput();

    @SneakyThrows
    public SvoxSpeaker(Context context, VoiceProduct product, VoiceSettings settings) {
        try {
            audioOutput.createTrack(); // create audioTrack out for prompter
            getEngine(context).setAudioOutput(audioOutput);
            applyVoice(product, settings);
        } catch (Exception e) {
            // On failure this detaches the output and adapter from the shared engine and releases
            // this instance's track before the error is rethrown.
            init();
            throw new Exception(e);
        }
    }


    public void applyVoice(VoiceProduct voice, VoiceSettings settings) {
        lastParams = settings;
        if (engine == null)
            return;

        // The name is recorded even if it fails to match the pattern. A ResultCode clears it, so
        // the next isVoiceChanged call reports a change.
        lastText = voice.getName();

        Matcher m = voiceNamePattern.matcher(voice.getName());

        if(m.find()) {
            String lang = m.group(1);
            String country = m.group(2);

            try {
                engine.setVoice(lang, country);
                // With null settings, pitch and speed are both set to 100.
                if(settings!=null){
                    engine.setParam(TTSParamId.PITCH, settings.pitch);
                    engine.setParam(TTSParamId.SPEED, settings.speed);
                }else{
                    engine.setParam(TTSParamId.PITCH, 100);
                    engine.setParam(TTSParamId.SPEED, 100);
                }
                engine.getParam(TTSParamId.SPEED);
                engine.getParam(TTSParamId.PITCH);
            } catch (ResultCode r) {
                lastText = null;
            }
        }

    }

    @Override
    public void speak(String text, String voice) {
        if (engine != null) try {
            // Aborting first makes new text cut off the current utterance; engine errors are
            // ignored.
            engine.abort();
            engine.playString(text, "DEFAULT");
        } catch (ResultCode r) {}
    }
    @Override
    public void init() {
        if (engine != null) {
            try {engine.setAudioOutput(null);} catch (ResultCode r) {}
            try {engine.setEventAdapter(null);} catch (ResultCode r) {}
        }
        audioOutput.release(); //stop audioOutTrack
    }

    @Override
    public void stop() {
        if (engine != null) try {
            engine.abort();
        } catch (ResultCode r) {}
    }

    /**
     * A null product gives false. Otherwise a different name, a change between null and non-null
     * settings, or a different pitch or speed gives true. For example, a stored pitch of 100 and
     * speed of 100 against settings of 100 and 120 gives true.
     */
    public boolean isVoiceChanged(final VoiceProduct product, VoiceSettings settings) {
        boolean result = false;
        if(product!=null){
            if(!product.getName().equals(lastText)){
                result = true;
            }else{
                if(lastParams==null){
                    if(settings!=null){
                        result=true;
                    }
                }else{
                    if(settings==null){
                        result = true;
                    }else{
                        result = !(lastParams.pitch==settings.pitch&&lastParams.speed==settings.speed);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void setListener(SpeechListener listener) {
        // Does nothing before the engine exists; a new adapter replaces any earlier one.
        if (engine != null) {
            if (listener != null) {
                try {
                    engine.setEventAdapter(new PrompterStateAdapter(listener));
                } catch (ResultCode r) {}
            } else try {
                engine.setEventAdapter(null);
            } catch (ResultCode r) {}
        }
    }

    @SneakyThrows
    private static synchronized PrompterManager getManager(Context context) {
        if (manager == null) {
            File staticResourceDir = StorageUtils.getSubdirectory(context, "voice");
            if (staticResourceDir != null) {
                Configuration config = new Configuration();
                config.setStaticResourcePath(staticResourceDir.getPath());
                try {
                    manager = PrompterManager.getInstance();
                    manager.initialize(config.getStaticResourcePath());
                } catch (ResultCode e) {
                    destroyManager();
                    throw new Exception(e);
                }
            }
            else {
                String msg = "Can't init voice: SD card missing";
                throw new Exception(msg);
            }
        }
        return manager;
    }

    @SneakyThrows
    private static synchronized PrompterInterface getEngine(Context context) {
        if (engine == null) {
            try {
                // Creating the engine also creates the manager on first use, so either error can
                // surface here.
                engine = getManager(context).createPrompterInstance("SvoxSpeaker");
            } catch (ResultCode e) {
                throw new Exception(e);
            }
        }
        return engine;
    }

    private static synchronized void destroyEngine() {
        if (manager != null && engine != null) try {
            engine.setAudioOutput(null);
            manager.destroyPrompterInstance(engine);
        } catch (ResultCode e) {
            return;
        } finally {
            // The field is cleared in finally, so it becomes null even when destroying the
            // instance fails.
            engine = null;
        }
    }

    private static synchronized void destroyManager() {
        if (manager != null) {
            PrompterManager.destroyInstance();
            manager = null;
        }
    }

    public static synchronized void release() {
        // The engine is destroyed before the manager because the engine was created through the
        // manager.
        destroyEngine();
        destroyManager();
    }
}

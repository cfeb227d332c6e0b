package com.belvaren.massistant.service.speech;

import android.content.Context;

import com.belvaren.massistant.R;
import com.belvaren.massistant.parser.ConfigHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * The voice settings of each assistant and voice pair, read from res/raw/voice_config.
 */
public final class VoiceConfigLoader {
    private static VoiceConfigLoader instance;
    private final Map configs;

    private VoiceConfigLoader(Map configs) {
        this.configs = configs;
    }

    /**
     * Null when the config does not parse.
     */
    public static synchronized VoiceConfigLoader getInstance(Context context) {
        if (instance == null) {
            ConfigHandler handler = new ConfigHandler();
            InputStream in = context.getResources().openRawResource(R.raw.voice_config);
            try {
                SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
                instance = new VoiceConfigLoader(handler.getConfigs());
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
        return instance;
    }

    public static String buildKey(String assistant, String voice) {
        return assistant + "/" + voice;
    }

    /**
     * Null when the pair is not configured.
     */
    public VoiceSettings getVoice(String assistant, String voice) {
        return (VoiceSettings) configs.get(buildKey(assistant, voice));
    }
}

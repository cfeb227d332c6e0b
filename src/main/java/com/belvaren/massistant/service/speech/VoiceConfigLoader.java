package com.belvaren.massistant.service.speech;

import android.content.Context;

import com.belvaren.massistant.R;
import com.belvaren.massistant.parser.ConfigHandler;
import com.parsing.core.ResourceParser;

import java.util.Map;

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
            if (!ResourceParser.parse(context.getResources().openRawResource(R.raw.voice_config), handler)) {
                return null;
            }
            instance = new VoiceConfigLoader(handler.getConfigs());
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

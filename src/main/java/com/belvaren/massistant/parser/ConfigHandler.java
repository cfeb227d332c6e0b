/*
 * Collects VoiceSettings from Config elements into a map keyed by VoiceConfigLoader.buildKey of
 * the Assistant and Voice attributes; startDocument creates that map afresh before each parse.
 */
package com.belvaren.massistant.parser;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.service.speech.VoiceConfigLoader;
import com.belvaren.massistant.service.speech.VoiceSettings;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ConfigHandler extends DefaultHandler {
    private Map configs;
  
    public final Map getConfigs() {
        return configs;
    }

    @Override
    public final void startDocument() {
        configs = new HashMap();
    }

    @Override
    public final void startElement(String uri, String localName, String name,
        Attributes attributes) {
        // A non-empty localName is preferred over the qualified name.
        if (!ArrayChecks.isEmpty(localName)) {
            name = localName;
        }

        // Unlike the sibling handlers, this match is case-sensitive.
        if ("Config".equals(name)) {
            String assistant = attributes.getValue("Assistant");
            String voice = attributes.getValue("Voice");

            // Pitch and Speed are required: a missing or non-numeric value throws
            // NumberFormatException.
            int pitch = Integer.parseInt(attributes.getValue("Pitch"));
            int speed = Integer.parseInt(attributes.getValue("Speed"));
            String audioSampleUrl = attributes.getValue("AudioSampleUrl");
            String demoText = attributes.getValue("DemoText");

            VoiceSettings config = new VoiceSettings(pitch, speed, audioSampleUrl, demoText);

            // HashMap.put makes a later Config with the same assistant and voice replace the
            // earlier one.
            configs.put(VoiceConfigLoader.buildKey(assistant, voice), config);
        }
    }
}

package com.parsing.core;

import com.belvaren.massistant.parser.PushHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public final class ResourceParser {
    private ResourceParser() {
    }

    /** The push schedules (PushSchedule) of an XML stream, or null when it doesn't parse. */
    public static List parseList(InputStream in) {
        PushHandler handler = new PushHandler();
        return parse(in, handler) ? handler.getItems() : null;
    }

    /** Parses the XML stream with the handler and closes it; false when it doesn't parse. */
    public static boolean parse(InputStream in, DefaultHandler handler) {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}

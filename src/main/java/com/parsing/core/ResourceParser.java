package com.parsing.core;

import com.belvaren.massistant.parser.PushHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public final class ResourceParser {
    private ResourceParser() {
    }

    /** The push schedules (PushSchedule) of an XML stream, or null when it doesn't parse. */
    public static List parseList(InputStream in) {
        PushHandler handler = new PushHandler();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
            return handler.getItems();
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
}

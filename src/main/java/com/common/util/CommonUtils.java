package com.common.util;

import android.content.Context;

import com.belvaren.massistant.engine.ListenerMap;
import com.belvaren.massistant.parser.ItemListHandler;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** The module lists (Item/React) of an XML stream, or null when it doesn't parse. */
    public static ListenerMap loadListenerMap(InputStream in) {
        ItemListHandler handler = new ItemListHandler();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
            return handler.getItemSet();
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

    public static boolean isNetworkAvailable(Context context) {
        return ArrayChecks.isNetworkAvailable(context);
    }
}

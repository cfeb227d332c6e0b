package com.common.util;

import android.content.Context;

import com.belvaren.massistant.engine.ListenerMap;
import com.belvaren.massistant.parser.ItemListHandler;
import com.parsing.core.ResourceParser;

import java.io.InputStream;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** The module lists (Item/React) of an XML stream, or null when it doesn't parse. */
    public static ListenerMap loadListenerMap(InputStream in) {
        ItemListHandler handler = new ItemListHandler();
        return ResourceParser.parse(in, handler) ? handler.getItemSet() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        return ArrayChecks.isNetworkAvailable(context);
    }
}

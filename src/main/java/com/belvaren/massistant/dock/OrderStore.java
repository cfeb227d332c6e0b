package com.belvaren.massistant.dock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the order of the carousel's items across restarts.
 */
public final class OrderStore {
    private static final String PREFERENCES = "dock";
    private static final String KEY_ORDER = "carousel_order";
    private final SharedPreferences preferences;

    private OrderStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static OrderStore getInstance(Context context) {
        return new OrderStore(context);
    }

    public final void saveOrder(List<String> order) {
        preferences.edit().putString(KEY_ORDER, TextUtils.join("\n", order)).commit();
    }

    /**
     * Null when no order was saved yet.
     */
    public final List<String> loadOrder() {
        String order = preferences.getString(KEY_ORDER, null);
        if (order == null) {
            return null;
        }
        return order.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(order.split("\n")));
    }
}

package com.common.util;

import android.content.Context;

public final class DeviceSettings {
    private DeviceSettings() {
    }

    public static boolean is24HourFormat(Context context) {
        return ArrayChecks.is24HourFormat(context);
    }
}

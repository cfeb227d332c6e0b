package com.belvaren.massistant.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** mdpi, hdpi or xhdpi: the nearest of the three to the screen's density. */
    public static String getDensityName(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi < (DisplayMetrics.DENSITY_MEDIUM + DisplayMetrics.DENSITY_HIGH) / 2) {
            return "mdpi";
        }
        if (dpi < (DisplayMetrics.DENSITY_HIGH + DisplayMetrics.DENSITY_XHIGH) / 2) {
            return "hdpi";
        }
        return "xhdpi";
    }

    /** The dpi of a density name of getDensityName. */
    public static int getDensityDpi(String name) {
        if ("hdpi".equals(name)) {
            return DisplayMetrics.DENSITY_HIGH;
        }
        if ("xhdpi".equals(name)) {
            return DisplayMetrics.DENSITY_XHIGH;
        }
        return DisplayMetrics.DENSITY_MEDIUM;
    }
}

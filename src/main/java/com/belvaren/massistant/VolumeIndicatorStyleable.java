/*
 * Styleable attribute array for VolumeIndicator, with indexes for its background and foreground
 * entries.
 */
package com.belvaren.massistant;

public final class VolumeIndicatorStyleable {
    public static final int[] VolumeIndicator = {
            2130771968, 2130771969
    };
    public static final int VolumeIndicator_background = 0;
    public static final int VolumeIndicator_foreground = 1;

}

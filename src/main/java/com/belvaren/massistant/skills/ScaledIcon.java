/*
 * Pairs an icon file with the dpi of the density folder it came from.
 */
package com.belvaren.massistant.skills;

import java.io.File;

final class ScaledIcon {
    public final File file;
    public final int density;

    ScaledIcon(File file, int density) {
        this.file = file;
        this.density = density;
    }
}

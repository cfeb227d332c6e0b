/*
 * Holds a background image name relative to a base directory and joins the two with '/', e.g. base
 * "dir" and "bg.png" give "dir/bg.png". The image path and the decoded bitmap both come from that
 * joined path.
 */
package com.belvaren.massistant.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BackgroundInfo {

    String backgroundFile;
    private String baseDir;

    public BackgroundInfo(String baseDir) {
        this.baseDir = baseDir;
    }

    public final String getBackgroundPath() {
        return this.resolvePath(this.backgroundFile);
    }

    protected final String resolvePath(String file) {
        return this.baseDir + "/" + file;
    }

    public final Bitmap loadBackgroundBitmap() {
        return BitmapFactory.decodeFile(this.resolvePath(this.backgroundFile));
    }

    public final void setBackgroundFile(String backgroundFile) {
        this.backgroundFile = backgroundFile;
    }
}

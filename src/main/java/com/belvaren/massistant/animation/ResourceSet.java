/*
 * Pairs a background description with a version string for one AnimationTypeSet. deleteFiles
 * removes the given file and the background image, and ignores whether either delete worked.
 */
package com.belvaren.massistant.animation;

import java.io.File;

final class ResourceSet {

    final AnimationTypeSet owner;
    BackgroundInfo background;
    String versionCode;

    public ResourceSet(AnimationTypeSet owner) {
        this.owner = owner;
    }

    public ResourceSet(AnimationTypeSet owner, String versionCode) {
        this.owner = owner;
        this.versionCode = versionCode;
    }

    public final void deleteFiles(String filepath) {
        File file = new File(filepath);
        file.delete();
        File backgroundImage = null;
        if (this.background != null) {
            backgroundImage = new File(this.background.resolvePath(this.background.backgroundFile));
            backgroundImage.delete();
        }

    }
}

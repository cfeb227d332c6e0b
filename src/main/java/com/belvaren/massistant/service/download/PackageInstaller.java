package com.belvaren.massistant.service.download;

import com.belvaren.massistant.animation.config.AnimationListItem;
import com.belvaren.massistant.animation.config.AnimationPackage;
import com.belvaren.massistant.view.AnimationTypeEntry;

/**
 * Hands a downloaded package to the session: the resource archive, or an animation type with its
 * version, size and lists.
 */
final class PackageInstaller implements Runnable {
    private final AnimationDownloadTask task;
    private final AnimationPackage animationPackage;

    PackageInstaller(AnimationDownloadTask task, AnimationPackage animationPackage) {
        this.task = task;
        this.animationPackage = animationPackage;
    }

    @Override
    public final void run() {
        String zipPath = animationPackage.getSize() == 0 ? null
                : String.format("%s/%s.zip", task.packagesDir, animationPackage.getName());
        if (AnimationHandler.RESOURCES.equals(animationPackage.getName())) {
            if (zipPath != null) {
                task.listener6.onResourceDownloaded(task.downloadId, animationPackage.getVersionCode(), zipPath);
            }
            return;
        }
        AnimationTypeEntry type = new AnimationTypeEntry(animationPackage.getName());
        type.setVersionCode(animationPackage.getVersionCode());
        type.setSize(Integer.toString(animationPackage.getSize()));
        if (animationPackage.getItems() != null) {
            for (AnimationListItem item : animationPackage.getItems()) {
                type.addAttachment(item);
            }
        }
        task.listener6.onAnimationReceived(task.downloadId, type, zipPath);
    }
}

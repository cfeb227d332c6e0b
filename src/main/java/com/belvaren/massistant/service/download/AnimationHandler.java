package com.belvaren.massistant.service.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvaren.massistant.animation.config.AnimationPackage;
import com.belvaren.massistant.animation.config.ResourceSpec;

import java.util.ArrayList;

/**
 * The animation task's state machine, on the task's own looper. Messages: 1 start, 2 descriptions
 * loaded (obj: a server error), 4 package downloaded (obj: DownloadResult), 5 pause, 10 pause
 * without notice, 6 resume, 3 stop. As in TaskHandler, the listener hears a pause as onResumed,
 * a resume as onFailed, the end of a complete download as onPaused and a stop as onFinished.
 */
final class AnimationHandler extends Handler {
    /** Name of the package that carries the resource archive. */
    static final String RESOURCES = "resources";
    private static final int MAX_ERRORS = 3;

    private AnimationDownloadTask task;

    private AnimationHandler(AnimationDownloadTask task) {
        super();
        this.task = task;
    }

    AnimationHandler(AnimationDownloadTask task, byte ignored) {
        this(task);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (task.stage == AnimationStage.IDLE) {
                    task.startTime = System.currentTimeMillis();
                    task.startDescriptionsDownload();
                }
                break;
            case 2:
                task.pendingTask = null;
                if (task.stage != AnimationStage.DESCRIPTIONS_DOWNLOADING) {
                    // paused meanwhile: the descriptions are asked again on resume
                    break;
                }
                if (task.animationInfo != null) {
                    task.packages = new ArrayList(task.animationInfo.getAnimations());
                    ResourceSpec resource = task.animationInfo.getResource();
                    if (resource != null) {
                        task.packages.add(new AnimationPackage(RESOURCES, resource.getVersionCode(),
                                resource.getSize(), resource.getUrl(), null));
                    }
                    task.startInstallation();
                    task.startPackagesDownload();
                } else if (Boolean.TRUE.equals(msg.obj) || ++task.retryCount > MAX_ERRORS) {
                    task.stage = AnimationStage.ERROR;
                    task.error = DownloadError.SERVER_ERROR;
                    task.finish();
                } else {
                    task.scheduleAnimation(true);
                }
                break;
            case 4:
                task.pendingTask = null;
                onPackageDownloaded((DownloadResult) msg.obj);
                break;
            case 5:
            case 10:
                task.cancelled = true;
                task.paused = true;
                if (task.stage == AnimationStage.DESCRIPTIONS_DOWNLOADING) {
                    task.stage = AnimationStage.DESCRIPTIONS_DOWNLOADING_PAUSE;
                } else if (task.stage == AnimationStage.PACKAGES_DOWNLOADING) {
                    task.stage = AnimationStage.PACKAGES_DOWNLOADING_PAUSE;
                }
                if (msg.what == 5) {
                    task.notifyResumed();
                }
                break;
            case 6:
                task.cancelled = false;
                task.paused = false;
                if (task.stage == AnimationStage.DESCRIPTIONS_DOWNLOADING_PAUSE) {
                    task.stage = AnimationStage.DESCRIPTIONS_DOWNLOADING;
                    task.scheduleAnimation(false);
                } else if (task.stage == AnimationStage.PACKAGES_DOWNLOADING_PAUSE) {
                    task.stage = AnimationStage.PACKAGES_DOWNLOADING;
                    task.scheduleDownloadAnimation(task.currentPackage, false);
                }
                task.notifyFailed();
                break;
            case 3:
                task.cancelled = true;
                if (task.packages != null) {
                    if (task.stage == AnimationStage.FINISH) {
                        task.finishInstallation();
                    } else {
                        task.cleanInstallation();
                    }
                }
                // the listener hears the end once the installation thread has done its part
                final AnimationDownloadTask ended = task;
                task.installThread.post(new Runnable() {
                    public void run() {
                        if (ended.stage == AnimationStage.ERROR) {
                            ended.notifyError(ended.error);
                        } else if (ended.stage == AnimationStage.FINISH) {
                            ended.notifyPaused();
                        } else {
                            ended.notifyFinished();
                        }
                    }
                });
                task.handler = null;
                task.downloadThread.quit();
                task.installThread.quit();
                Looper.myLooper().quit();
                break;
            default:
                break;
        }
    }

    /**
     * A complete package goes to installation and the next one is downloaded; an incomplete one is
     * tried again (from where it stopped) unless the server refused it or it failed too often.
     */
    private void onPackageDownloaded(DownloadResult result) {
        if (task.stage == AnimationStage.ERROR || task.stage == AnimationStage.FINISH) {
            return;
        }
        boolean running = task.stage == AnimationStage.PACKAGES_DOWNLOADING;
        if (result.complete) {
            task.errorCount = 0;
            task.installPackage(task.currentPackage);
            if (task.packageIterator.hasNext()) {
                task.currentPackage = (AnimationPackage) task.packageIterator.next();
                if (running) {
                    task.scheduleDownloadAnimation(task.currentPackage, false);
                }
            } else {
                task.stage = AnimationStage.FINISH;
                task.finish();
            }
        } else if (!running) {
            // paused: resume goes on from where the download stopped
        } else if (!result.downloaded || ++task.errorCount > MAX_ERRORS) {
            task.stage = AnimationStage.ERROR;
            task.error = DownloadError.SERVER_ERROR;
            task.finish();
        } else {
            task.scheduleDownloadAnimation(task.currentPackage, true);
        }
    }
}

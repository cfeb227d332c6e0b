/*
 * Runs an animation download as a message-driven pipeline. The constructor starts a thread that
 * prepares a Looper, creates an AnimationHandler and two worker LooperThreads, one for downloads
 * and one for installation, and blocks until that setup signals it. The public control methods
 * only post message codes to the handler. Download work (the configuration fetch, then packages
 * one at a time) is posted to downloadThread and answers the handler with message 2 or 4, while
 * installation steps go to installThread. Fields such as stage, packages, pendingTask, cancelled
 * and animationInfo are shared between these threads.
 */
package com.belvaren.massistant.service.download;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;

import com.belvaren.massistant.animation.config.AnimationLoader;
import com.belvaren.massistant.animation.config.AnimationPackage;
import com.belvaren.massistant.animation.config.AnimationRequest;
import com.belvaren.massistant.animation.config.AnimationResult;
import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.service.assistant.Priceable;
import com.belvaren.massistant.util.DownloadCache;
import com.belvaren.massistant.util.LooperThread;
import com.belvaren.massistant.util.StorageUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Task for downloading and unpacking animation data.
 */
public class AnimationDownloadTask extends Downloader implements Runnable
{
    static final String TAG = AnimationDownloadTask.class.getSimpleName();

    /**
     * Packages that should be downloaded.
     */
    List packages;

    /**
     * Shared cache that PackageDownloader reads to resume a partial archive and then updates with
     * store or commit.
     */
    DownloadCache cache;

    /**
     * Current stage.
     */
    AnimationStage stage;
    /**
     * Position in packages; currentPackage is the element most recently taken from it.
     */
    Iterator packageIterator;
    AnimationPackage currentPackage;

    /**
     * Directory for downloaded package archives.
     */
    String packagesDir;

    SessionCallbacks listener6;

    /**
     * Application context.
     */
    final Context context;
    /**
     * Service that created the task; getSyncMode compares the owners of two animation tasks.
     */
    private final ServiceType owner;
    final long downloadId;

    /**
     * Handler to send messages to this task handler.
     */
    AnimationHandler handler;
    /**
     * Written and read from different threads (PackageDownloader reads cancelled on the download
     * thread), hence volatile.
     */
    volatile boolean cancelled = false;
    volatile boolean paused = false;

    /**
     * Jobs posted to downloadThread are guarded by pendingTask; installation jobs on installThread
     * are not.
     */
    LooperThread downloadThread;
    LooperThread installThread;

    /**
     * Last pending task processed.
     */
    Runnable pendingTask;

    /**
     * Total size of animations.
     */
    long totalSize;

    long startTime;

    int errorCount, retryCount;

    /**
     * Source of animation data.
     */
    final AnimationRequest source;

    /**
     * Animation info received from server.
     */
    AnimationResult animationInfo;
    /**
     * Set together with stage ERROR before finish() is called, so the handler can report the
     * reason.
     */
    DownloadError error;
    int progressCount;
    /**
     * Identity used by canHandle, getSyncMode and getTaskId; two tasks with the same taskId never
     * need syncing.
     */
    private final long taskId;
    private final String animationName;

    public AnimationDownloadTask(Context context, long downloadId, long taskId, ServiceType owner,
                                 String animationName, AnimationRequest source, SessionCallbacks listener6) {
        this.listener6 = listener6;
        this.context = context;
        this.downloadId = downloadId;
        this.taskId = taskId;
        this.owner = owner;
        this.animationName = animationName;
        this.source = source;
        this.stage = AnimationStage.IDLE;

        cache = DownloadCache.getInstance(context);

        // The thread is started before the wait so that run() can create the handler the
        // constructor is waiting for.
        Thread thread = new Thread(this);
        thread.setName(AnimationDownloadTask.class.getSimpleName());
        thread.start();

        synchronized (this) {
            // The check is made under the same lock run() holds during setup, so a notify that
            // already happened is not missed and the constructor does not wait forever. On
            // interrupt the wait ends early and handler can still be null, which every control
            // method tolerates by returning without doing anything.
            if (handler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void run() {
        // The lock is held for the whole setup, so the constructor cannot test handler halfway
        // through it.
        synchronized (this) {
            // Looper.prepare must come before the handler is created on this thread.
            Looper.prepare();
            handler = new AnimationHandler(this, (byte) 0);

            downloadThread = new LooperThread("DownloadTask");
            downloadThread.start();
            // Each worker is started and waited on before notify, so both can take posts by the
            // time the constructor returns.
            downloadThread.waitForHandler();

            installThread = new LooperThread("InstallationTask");
            installThread.start();
            installThread.waitForHandler();

            notify();
        }

        // Blocks here, dispatching handler messages until this thread's looper quits.
        Looper.loop();
    }

    /**
     * Posts message 1. This and the next four methods post codes 1, 5, 10, 6 and 3, and each
     * silently does nothing while handler is null.
     */
    @Override
    public final void start5() {
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(1);
    }

    @Override
    public final void resume() {
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(5);
    }

    @Override
    public final void execute() {
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(10);
    }

    @Override
    public final void fail() {
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(6);
    }

    @Override
    public final void finish() {
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(3);
    }

    @Override
    public final TaskType getRequest() {
        return TaskType.ANIMATION;
    }

    /**
     * Collapses the finer stages: both downloading stages report RUNNING and both pause stages
     * report PAUSED. Any stage not listed, such as FINISH, falls to FINISHED.
     */
    @Override
    public final DownloadState getState() {
        switch (stage) {
            case IDLE:
                return DownloadState.IDLE;
            case DESCRIPTIONS_DOWNLOADING:
            case PACKAGES_DOWNLOADING:
                return DownloadState.RUNNING;
            case DESCRIPTIONS_DOWNLOADING_PAUSE:
            case PACKAGES_DOWNLOADING_PAUSE:
                return DownloadState.PAUSED;
            case ERROR:
                return DownloadState.ERROR;
            default:
                return DownloadState.FINISHED;
        }
    }

    public final long getTaskId() {
        return taskId;
    }

    @Override
    public final long getSize2() {
        return downloadId;
    }

    @Override
    public final boolean canHandle(Priceable priceable) {
        // Matches by id only; a null priceable never matches.
        return priceable != null && priceable.getId() == taskId;
    }

    @Override
    public final SyncMode getSyncMode(Downloader task) {
        // Example: this owner ASSISTANT and the other SUITE or UPDATE gives ASSISTANT_SUITE, the
        // reverse gives SUITE_ASSISTANT, and SUITE against SUITE gives NONE. A voice task or the
        // same taskId also gives NONE.
        if (!(task instanceof AnimationDownloadTask)) {
            return SyncMode.NONE;
        }

        AnimationDownloadTask animationTask = (AnimationDownloadTask) task;
        if (animationTask.taskId == this.taskId) {
            return SyncMode.NONE;
        }
        if (animationTask.owner == ServiceType.ASSISTANT && this.owner == ServiceType.ASSISTANT) {
            return SyncMode.ASSISTANT_ASSISTANT;
        }
        if ((animationTask.owner == ServiceType.SUITE || animationTask.owner == ServiceType.UPDATE) &&
                this.owner == ServiceType.ASSISTANT) {
            return SyncMode.ASSISTANT_SUITE;
        }
        if (animationTask.owner == ServiceType.ASSISTANT &&
                (this.owner == ServiceType.SUITE || this.owner == ServiceType.UPDATE)) {
            return SyncMode.SUITE_ASSISTANT;
        }
        return SyncMode.NONE;
    }

    /**
     * Schedule task to download animation package.
     *
     * @param animationPackage animation package
     * @param delayed          if <code>true</code> task will be postponed
     */
    void scheduleDownloadAnimation(AnimationPackage animationPackage, boolean delayed) {
        // At most one download-thread job is outstanding. If pendingTask is already set, the call
        // is dropped, package included.
        if (pendingTask == null) {
            pendingTask = new PackageDownloader(this, animationPackage);
            if (delayed) {
                String message = "start download animation " + animationPackage.getName() + " after 5000 ms.";
                AnimationDownloadTask.this.downloadThread.postDelayed(pendingTask);
            } else {
                AnimationDownloadTask.this.downloadThread.post(pendingTask);
            }
        }
    }

    /**
     * Forces this task to check if there is animation it can download.
     *
     * @param delayed if <code>true</code> task will be postponed
     */
    final void scheduleAnimation(boolean delayed) {
        // Shares the pendingTask slot with package downloads, so a pending configuration fetch
        // blocks a package download and the other way round.
        if (pendingTask == null) {
            pendingTask = new AnimationConfigLoader(this);
            if (delayed) {
                AnimationDownloadTask.this.downloadThread.postDelayed(pendingTask);
            } else {
                AnimationDownloadTask.this.downloadThread.post(pendingTask);
            }
        }
    }

    /**
     * Installation steps run on installThread, so they do not queue behind package downloads on
     * downloadThread.
     */
    final void installPackage(AnimationPackage animationPackage) {
        installThread.post(new PackageInstaller(this, animationPackage));
    }

    final void startInstallation() {
        installThread.post(new InstallationStarter(this));
    }

    final void cleanInstallation() {
        installThread.post(new InstallationCleaner(this));
    }

    final void finishInstallation() {
        installThread.post(new InstallationFinisher(this));
    }

    final void startDescriptionsDownload() {
        notifyStarted();
        // The stage is set before the fetch is scheduled, so getState already reports RUNNING
        // while the configuration loads.
        stage = AnimationStage.DESCRIPTIONS_DOWNLOADING;
        scheduleAnimation(false);
    }

    /**
     * Checks free space on external storage and starts downloading packages one by one.
     */
    final void startPackagesDownload() {
        // Required space is (largest package + sum of all packages) × 1.2. Example: sizes 100 and
        // 300 give max 300 and total 400, so 700 × 1.2 = 840 bytes must be free.
        int maxSize = 0;
        for (AnimationPackage animationPackage : (List<AnimationPackage>) packages) {
            int size = animationPackage.getSize();
            maxSize = maxSize < size ? size : maxSize;
            // totalSize is a field and is added to, not reset, on each call.
            totalSize += (long) size;
        }
        long requiredSize = (long) ((maxSize + totalSize) * 1.2F);
        String storageState = Environment.getExternalStorageState();
        String animationDir;
        // "mounted" and "mounted_ro" are the string values of Environment.MEDIA_MOUNTED and
        // MEDIA_MOUNTED_READ_ONLY.
        if ("mounted".equals(storageState)) {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // The block count is cast to long before multiplying, so large cards do not overflow
            // int. Free space equal to the requirement counts as full.
            if (!(requiredSize < (long) fs.getAvailableBlocks() * fs.getBlockSize())) {
                stage = AnimationStage.ERROR;
                error = DownloadError.SD_CARD_FULL;
                // Each failure branch sets stage and error, posts finish, and leaves animationDir
                // null so the download below is skipped.
                finish();
                animationDir = null;
            } else {
                File storage = StorageUtils.getStorageDir(context, null);
                if (storage != null) {
                    animationDir = storage.getAbsolutePath() + "/anim";
                } else {
                    stage = AnimationStage.ERROR;
                    error = DownloadError.NO_SD_CARD;
                    finish();
                    animationDir = null;
                }
            }
        } else {
            stage = AnimationStage.ERROR;
            if ("mounted_ro".equals(storageState)) {
                error = DownloadError.SD_CARD_READ_ONLY;
            } else {
                error = DownloadError.NO_SD_CARD;
            }
            finish();
            animationDir = null;
        }
        if (animationDir != null) {
            // Archives go under <storage>/anim/tmp/packages.
            packagesDir = animationDir + "/tmp/packages";
            new File(packagesDir).mkdirs();
            stage = AnimationStage.PACKAGES_DOWNLOADING;
            packageIterator = packages.iterator();
            // Only the first package is scheduled here; packageIterator keeps the position for the
            // rest. An empty list goes straight to FINISH.
            if (packageIterator.hasNext()) {
                currentPackage = (AnimationPackage) packageIterator.next();
                scheduleDownloadAnimation(currentPackage, false);
            } else {
                stage = AnimationStage.FINISH;
                finish();
            }
        }
    }

    /**
     * Determines if there is any available animation for given service's request.
     *
     * @param request service's request
     */
    public static boolean isAnimationAvailable(Context context, AnimationRequest request) {
        // Runs the fetch synchronously on the caller's thread. It returns true for a non-empty
        // animations list or, failing that, a non-null resource; a null result or any
        // ApiRequestException gives false.
        try {
            AnimationResult animationInfo = AnimationLoader.fetchAnimations(context, request);
            if (animationInfo != null) {
                List animations = animationInfo.getAnimations();
                if (animations != null && animations.size() > 0) {
                    return true;
                }
                if (animationInfo.getResource() != null) {
                    return true;
                }
            }
        } catch (ApiRequestException ignored) {
        }
        return false;
    }

    public final String getAnimationName() {
        return animationName;
    }

    public final ServiceType getOwner() {
        return owner;
    }
}

/*
 * Downloads assistant, animation and voice tasks one at a time and keeps the rest in a first-in,
 * first-out queue. Callers use string commands in invoke and string keys in getProperty: a task is
 * first staged as pendingTask, then "start" passes it to startTask, which either runs it at once
 * through runTask or appends it to the queue. When a task ends, onFinished counts it and starts
 * the next queued task, or on error drops everything through resetState. currentTask and queue are
 * guarded by lock, and persistState saves them with lastSubject when a task is started or finishes
 * so onCreate can restore them.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.content.Context;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.push.model.ImportanceLevel;
import com.belvaren.massistant.service.assistant.Assistant;
import com.belvaren.massistant.service.assistant.Priceable;
import com.belvaren.massistant.service.assistant.VoiceProduct;
import com.belvaren.massistant.service.download.AnimationDownloadTask;
import com.belvaren.massistant.service.download.DownloadError;
import com.belvaren.massistant.service.download.DownloadManager;
import com.belvaren.massistant.service.download.DownloadNotifications;
import com.belvaren.massistant.service.download.Downloader;
import com.belvaren.massistant.service.download.ServiceType;
import com.belvaren.massistant.service.download.SyncMode;
import com.belvaren.massistant.service.download.TaskType;
import com.belvaren.massistant.service.download.VoiceDownloadTask;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.util.AppConfig;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Service responsible for downloading pdk's from internet
 */
public class DownloadService extends ServiceAdapter implements ServiceListener {
    /**
     * The task being downloaded, or null when idle. It is written under lock and is volatile so
     * unlocked null checks, as in getProperty, see the latest value.
     */
    volatile Downloader currentTask; // @GuardedBy(lock)
    /**
     * Tasks waiting behind currentTask, oldest first: startTask appends at the end and runTask is
     * fed from the front.
     */
    private LinkedList queue;
    /** Manages the download processes */
    private DownloadManager downloadManager;
    /**
     * Monitor for currentTask and queue, also waited on by the "pause" command.
     */
    Object lock = new Object();

    /** Count of finished tasks */
    int completedCount = 0;
    /** Total count of tasks */
    int totalCount = 0;

    /** Current progress */
    int currentProgress;

    /** Indicator of WiFi connection */
    private boolean onWifi = true;

    DownloadNotifications notifications;

    /** Error of last download */
    private DownloadError lastError;

    /** Current download state */
    volatile DownloadState state;

    /**
     * Listener handed to every started task and to each new DownloadManager; it is created in
     * onCreate and cleared in onDestroy.
     */
    private DownloadStateListener stateListener;

    /**
     * Set by setProperty("preloadResult"), cleared by "initPreload" and returned as is by
     * getProperty.
     */
    private String preloadResult;
    /** Type of the last started download */
    private TaskType lastSubject;

    /** Last selected pdk type */
    ServiceType productCategory;

    /** Class to track download progress */
    ServiceObserver progressTracker;

    /** Current not started task (for example new assistant) */
    private Downloader pendingTask;

    /** Current or queued task that conflicts with pendingTask */
    private Downloader conflictedTask;

    /** Assistant settings, used to tell an update from a new assistant */
    private AssistantSettings settings;

    /**
     * Preference key read lazily by getProperty("productCategory") while the productCategory field
     * is still null.
     */
    private static final String KEY_ANIMATION_PRODUCT_CATEGORY = "animation_product_category";

    public DownloadService(MAssistantService service) {
        super(service);

        // Starts with an empty queue, which onCreate replaces with the stored one.
        queue = new LinkedList();
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        notifications = new DownloadNotifications(service);
        // First cancel all not finished notifications
        notifications.cancelAll();

        // Created before runTask below, because runTask hands stateListener to the restored task.
        stateListener = new DownloadStateListener(this);

        PreferenceStore store = PreferenceStore.getInstance(context);
        // The stored queue replaces the empty one made in the constructor.
        queue = store.loadQueue(service);

        final String lastSubjectStr = store.getString("download.lastSubject");
        if (lastSubjectStr != null) {
            // valueOf throws IllegalArgumentException if the stored name is not a TaskType
            // constant.
            lastSubject = TaskType.valueOf(lastSubjectStr);
        }

        // For restored tasks the first becomes currentTask and the rest stay queued. totalCount is
        // read before removeFirst, so it includes the running task: three stored tasks give
        // totalCount 3 with two left in the queue.
        if (!queue.isEmpty()) {
            // Start service with restored tasks
            downloadManager = new DownloadManager(context);
            downloadManager.setListener(stateListener);

            totalCount = queue.size();

            runTask((Downloader) queue.removeFirst());
        }

        // Read by the "addAssistantTask" command to tell an update from a new assistant.
        settings = AssistantSettings.getInstance((Context) service);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // remove all listeners
        progressTracker = null;
        stateListener = null;

        synchronized (lock) {
            if (currentTask != null) {
                // The listener is cleared before finish(), so the task is no longer tied to
                // stateListener when it finishes.
                currentTask.setListener(null);
                currentTask.finish();
                currentTask = null;
            }
        }
        // The manager is detached from the task before shutdown so it no longer refers to the
        // finished task.
        if (downloadManager != null) {
            downloadManager.setCurrentTask(null);
            downloadManager.shutdown();
            downloadManager = null;
        }

        if (notifications != null) {
            notifications.cancelAll();
            notifications.release();
        }

        // The counters start from zero, so a later start reports fresh progress.
        totalCount = 0;
        completedCount = 0;

        if (progressTracker != null) {
            progressTracker.onReset();
        }
    }

    @Override
    public final String getName() {
        return "download";
    }

    private void persistState() {
        PreferenceStore store = PreferenceStore.getInstance(context);
        synchronized (lock) {
            // Current task, queue and last subject are saved in one locked step so the stored
            // snapshot matches a single moment.
            store.saveState(currentTask == null ? null : currentTask, queue, lastSubject);
        }
    }

    /**
     * Handle actions
     *
     * @param activity activity
     *
     * @return result
     */
    @Override
    public final Object invoke(Activity activity, String command, Object argument) {
        // Commands that set result fall through to the final return, and the others return
        // directly without calling super.invoke.
        Object result;

        // This only stages pendingTask. Nothing downloads until "start". An argument that is not an
        // Assistant leaves pendingTask unchanged and returns FALSE.
        if ("addAssistantTask".equals(command)) {
            AnimationService animationService = (AnimationService) service.findService("animations");

            if (argument instanceof Assistant) {
                Assistant assistant = (Assistant) argument;

                // This local shadows the productCategory field, which stays unchanged. An
                // assistant whose config id equals the current one gives UPDATE, and any other
                // gives ASSISTANT.
                ServiceType productCategory = ServiceType.ASSISTANT;
                if (assistant.getConfigId() == settings.getCurrentConfigId()) {
                    productCategory = ServiceType.UPDATE;
                }
                // The animations service builds the task, which stays staged until "start".
                pendingTask = animationService.createSession(
                        assistant.getConfigId(), assistant.getId(), productCategory,
                        assistant.getTitle());
                result = Boolean.TRUE;
            } else {
                result = Boolean.FALSE;
            }
        } else if ("addVoiceTask".equals(command)) {
            // Throws ClassCastException if argument is not a VoiceProduct.
            VoiceProduct voiceProduct = (VoiceProduct) argument;

            // A new voice task replaces any staged task.
            pendingTask = new VoiceDownloadTask(context, voiceProduct);
            result = Boolean.TRUE;
        } else if ("start".equals(command)) {
            // With nothing staged, "start" returns FALSE and starts nothing.
            if (pendingTask == null) {
                return Boolean.FALSE;
            } else {
                result = startTask(pendingTask);
            }

        } else if ("pause".equals(command)) {
            synchronized (lock) {
                if (currentTask != null) {
                    currentTask.resume();
                    try {
                        // Wait until download thread is broken
                        lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            result = super.invoke(activity, command, argument);
        } else if ("resume".equals(command)) {
            synchronized (lock) {
                if (currentTask == null) {
                    return null;
                }

                // Reactivate
                if (downloadManager.isNetworkAllowed(currentTask.isActive())) {
                    // Resume to running
                    currentTask.fail();
                } else {
                    // Still waiting
                    stateListener.onWaitingForNetwork();
                }
            }
            return Boolean.TRUE;
        } else if ("hideNotification".equals(command)) {
            if ("animations".equals(argument)) {
                notifications.hide(R.id.notification_download_animations);
            } else if ("voice".equals(argument)) {
                notifications.hide(R.id.notification_download_voice);
            } else {
                // Remove common notification
                notifications.cancelAll();
            }
            return Boolean.TRUE;
        } else if ("clearNotifications".equals(command)) {
            notifications.hide(R.id.notification_download_animations);
            notifications.hide(R.id.notification_download_voice);
            notifications.cancelAll();
            return Boolean.TRUE;
        } else if ("setConnection".equals(command)) {
            // onWifi is true only for the exact string "WiFi". Any other argument, including null,
            // counts as another connection.
            onWifi = "WiFi".equals(argument);

            synchronized (lock) {
                if (currentTask == null) {
                    return Boolean.TRUE;
                }
                currentTask.setActive(onWifi);

                // If the network type is not allowed, the task is suspended and waiting is
                // reported. Otherwise a task that is not RUNNING is started with start5 when IDLE
                // and put through fail() in any other state, and onCancelled is then reported.
                if (!downloadManager.isNetworkAllowed(onWifi)) {
                    currentTask.resume();
                    stateListener.onWaitingForNetwork();
                } else {
                    if (!isRunning()) {
                        // Start task if task is not started but active
                        if (currentTask.getState() == com.belvaren.massistant.service.download.DownloadState.IDLE) {
                            currentTask.start5();
                        } else {
                            // Active but waiting for network
                            currentTask.fail();
                        }
                    }
                    stateListener.onCancelled();
                }
            }
            return Boolean.TRUE;
        } else if ("updateProgress".equals(command)) {
            if (progressTracker != null) {
                progressTracker.onStart();
            }
            return Boolean.TRUE;
        } else if ("isQueued".equals(command)) {
            if (argument instanceof Priceable) {
                return isTaskQueued((Priceable) argument);
            } else {
                return Boolean.FALSE;
            }
        } else if ("checkConflicts".equals(command)) {
            ProfileService profileService = (ProfileService) service
                    .findService("profile");
            AssistantSettings profileStore = profileService.getProfileStore();

            // The previous conflict is cleared, then the current task and each queued task are
            // checked in order. The first mode other than NONE is returned, and checkConflict
            // records its task as conflictedTask.
            conflictedTask = null;
            SyncMode mode = SyncMode.NONE;

            synchronized (lock) {
                if (currentTask != null) {
                    mode = checkConflict(currentTask);
                    if (mode != SyncMode.NONE) {
                        return mode;
                    }
                }
                if (queue != null) {
                    Iterator iterator = queue.iterator();
                    while (iterator.hasNext()) {
                        mode = checkConflict((Downloader) iterator.next());
                        if (mode != SyncMode.NONE) {
                            return mode;
                        }
                    }
                }
            }
            return SyncMode.NONE;
        } else if ("initPreload".equals(command)) {
            // A new preload drops the previous conflict and result.
            conflictedTask = null;
            preloadResult = null;
            result = super.invoke(activity, command, argument);
        } else if ("cancel".equals(command)) {
            if (!(argument instanceof Downloader)) {
                return null;
            }
            Downloader task = (Downloader) argument;

            synchronized (lock) {
                // The running task is finished. A queued task is matched by identity, and every
                // queue entry equal to it is removed.
                if (task == currentTask) {
                    currentTask.finish();
                } else if (queue != null) {
                    Iterator iterator = queue.iterator();

                    while (iterator.hasNext()) {
                        if (iterator.next() == task) {
                            iterator.remove();
                        }
                    }
                }
            }
            return Boolean.TRUE;
        } else {
            result = super.invoke(activity, command, argument);
        }

        return result;
    }

    private SyncMode checkConflict(Downloader task) {
        // Asks the staged task how it must sync with the given task, and records the given task
        // when the answer is not NONE.
        SyncMode mode = pendingTask.getSyncMode(task);
        if (mode != SyncMode.NONE) {
            conflictedTask = task;
        }
        return mode;
    }

    /**
     * Checks if some task in the queue to download with the specified targetId
     */
    private Boolean hasTaskWithId(long targetId) {
        // TRUE if the current task or any queued task answers isSizeEqualTo(targetId).
        synchronized (lock) {
            if (currentTask != null && currentTask.isSizeEqualTo(targetId)) {
                return Boolean.TRUE;
            }
            // Iterate all tasks in queue
            for (Iterator iter = queue.iterator(); iter.hasNext();) {
                Downloader task = (Downloader) iter.next();
                if (task.isSizeEqualTo(targetId)) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Check if task is queued
     */
    private Boolean isTaskQueued(Priceable product) {
        synchronized (lock) {
            // TRUE when the current task or any queued task can handle the product, checked under
            // lock.
            if (currentTask != null && currentTask.canHandle(product)) {
                return Boolean.TRUE;
            }
            for (Iterator iter = queue.iterator(); iter.hasNext();) {
                Downloader task = (Downloader) iter.next();

                if (task.canHandle(product)) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public final void setProperty(String key, Object data) {
        if ("preloadResult".equals(key)) {
            preloadResult = (String) data;
        } else {
            super.setProperty(key, data);
        }
    }

    @Override
    public final Object getProperty(String key) {
        Object value;

        if ("state".equals(key)) {
            // Return state
            if (currentTask == null) {
                // Without a task the state is IDLE, whatever the state field holds.
                value = DownloadState.IDLE.toString();
            } else {
                synchronized (lock) {
                    value = state.toString();
                }
            }
        } else if ("connectionType".equals(key)) {
            synchronized (lock) {
                // "WiFi" only when a current task exists and its active flag is set; otherwise
                // "Any".
                value = (currentTask != null && currentTask.isActive()) ? "WiFi" : "Any";
            }
        } else if ("progressText".equals(key)) {
            // Under lock, so the counts and the title are those of one moment (not read while
            // onFinished counts the task and drops it).
            synchronized (lock) {
                Position[] progress = getStates();
                Position total = progress[0];
                // Each task counts as 100 units. With totalCount 2, completedCount 1 and
                // currentProgress 50, X is 200 and Y is 150, so percent is 75. X is 0 with no
                // tasks, which gives 0 instead of a division by zero.
                int percent = (total.getX() == 0) ? 0 : (total.getY() * 100 / total.getX());

                value = String.format(
                        context.getString(R.string.download_progress_text_format),
                        getNotificationTitle(), percent);
            }
        } else if ("error".equals(key)) {
            value = getErrorMessage(lastError);
        } else if ("animationsRequired".equals(key)) {
            value = isAnimationRequired();
        } else if ("lastSubject".equals(key)) {
            value = lastSubject;
        } else if ("conflictedTask".equals(key)) {
            // The exact key is checked before the prefix test below, because substring(length + 1)
            // on the bare key would throw.
            value = conflictedTask;
        } else if (key.startsWith("conflictedTask")) {
            // Skip the prefix and its separator
            key = key.substring("conflictedTask".length() + 1);
            value = getTaskAttribute(conflictedTask, key, "conflicted");
        } else if (key.startsWith("newTask")) {
            key = key.substring("newTask".length() + 1);
            value = getTaskAttribute(pendingTask, key, "new");
        } else if ("preloadResult".equals(key)) {
            value = preloadResult;
        } else if ("productCategory".equals(key)) {
            // The category is loaded from preferences on first use and kept in the field.
            if (productCategory == null) {
                final PreferenceStore store = PreferenceStore.getInstance(context);
                String categoryName = store.getString(KEY_ANIMATION_PRODUCT_CATEGORY, null);
                if (categoryName != null) {
                    productCategory = ServiceType.valueOf(categoryName);
                }
            }
            return productCategory;
        } else if ("isAnimationDownloadPossible".equals(key)) {
            final PreferenceStore store = PreferenceStore.getInstance(context);
            // the current assistant is stored serialized: known once it is there
            boolean isCurrentProduct = store.contains("current_assistant_product");
            return String.valueOf(isCurrentProduct && isAnimationRequired());
        } else if ("isUpdatePossible".equals(key)) {
            final PreferenceStore store = PreferenceStore.getInstance(context);
            boolean available = store.getBoolean("animationUpdateAvailable", false);
            String importanceLevel = store.getString(
                    "updateImportance", ImportanceLevel.NONE.toString());
            // The condition binds as (A && B) ? 0 : 1. With importance NONE and no update
            // available, the result is "0". With importance NONE, an update available and nothing
            // queued or running, the result is "1". Any importance other than NONE also gives "1".
            return String.valueOf(importanceLevel.equals(ImportanceLevel.NONE.toString())
                    && (!available || !queue.isEmpty() || currentTask != null) ? 0 : 1);
        } else {
            value = super.getProperty(key);
        }
        return value;
    }

    private boolean isAnimationRequired() {
            final ProfileService profileService = (ProfileService) service
                    .findService("profile");
            final AssistantSettings profileStore = profileService.getProfileStore();
            long profileId = profileStore.getProfileId();

            // Required only when the current animation is not downloaded and no current or queued
            // task matches the profile id through hasTaskWithId.
            return !((AnimationService) service.findService("animations")).isCurrentAnimationDownloaded() &&
                    !hasTaskWithId(profileId);
    }

    /** Returns attribute of the task */
    private static Object getTaskAttribute(Downloader task, String key, String type) {
        Object attribute = null;
        // Only "characterName" of an AnimationDownloadTask is known. Any other key or task type,
        // or a null task, gives null.
        if (task != null) {
            if (task instanceof AnimationDownloadTask && "characterName".equals(key)) {
                attribute = ((AnimationDownloadTask) task).getAnimationName();
            }
        }
        return attribute;
    }

    /**
     * Checks and runs new subprocess
     */
    private synchronized Boolean startTask(Downloader subject) {
        // Check if new animation selected - in this case all old task must be
        // removed
        if (subject.getRequest() == TaskType.ANIMATION) {
            // Old animation tasks are dropped before the new one is counted, so totalCount is
            // lowered first.
            cancelAnimationTask();
        }

        Boolean started = Boolean.TRUE;
        lastSubject = subject.getRequest();
        // When idle, a new manager is made and totalCount restarts at 1. Otherwise the task is
        // appended, and the running task keeps going.
        if (currentTask == null) {
            downloadManager = new DownloadManager(context);
            downloadManager.setListener(stateListener);
            totalCount = 1;

            started = runTask(subject);
        } else {
            synchronized (lock) {
                queue.add(subject);
            }
            totalCount++;
        }
        // The progress notification is shown only while the state is RUNNING.
        if (isRunning()) {
            notifications.showProgress(getNotificationTitle(), totalCount, completedCount);
        }
        persistState();
        return started;
    }

    /**
     * Clears everything after the last task or an error. Unlike onDestroy it does not finish a
     * task, and it also drops progressTracker after notifying it.
     */
    private void resetState() {
        currentTask = null;
        if (downloadManager != null) {
            downloadManager.setCurrentTask(null);
            downloadManager.shutdown();
            downloadManager = null;
        }
        if (notifications != null) {
            // First cancel all not finished notifications
            notifications.cancelAll();
            notifications.release();
        }
        totalCount = 0;
        completedCount = 0;

        if (progressTracker != null) {
            progressTracker.onReset();
            progressTracker = null;
        }
    }

    /**
     * Method is executed when current subprocess is finished Perform maintain
     * actions (update view and database and start new task)
     */
    public final synchronized void onFinished(DownloadError error) {
        synchronized (lock) {
            // A null task or queue means the service was shut down, so a late callback does
            // nothing.
            if (currentTask == null || queue == null) {
                // service is shut down
                return;
            }
            // Counted on both success and error; the next task's progress starts from 0.
            completedCount++;
            currentProgress = 0;

            if (error == null) {
                // On success, a finished voice download becomes the selected voice with
                // text-to-speech switched on.
                if (currentTask instanceof VoiceDownloadTask) {
                    VoiceProduct voiceProduct = ((VoiceDownloadTask) currentTask).getItem();
                    SpeechService speechService = (SpeechService) service
                            .findService("speech");
                    speechService.selectVoice(voiceProduct);
                    speechService.setTtsEnabled(true);
                }
                startNextTask();
            } else {
                // Error occurred
                this.lastError = error;
                // On error, all queued tasks are dropped and lastError keeps the cause for
                // getProperty("error").
                queue.clear();
                resetState();
            }
            // The state is saved after either branch so the stored queue matches what remains.
            persistState();
        }
    }

    private boolean isRunning() {
        return DownloadState.RUNNING == state;
    }

    /**
     * Return error message by error value
     * 
     * @param error
     *            error value
     * 
     * @return error message for UI
     */
    String getErrorMessage(DownloadError error) {
        // A null error maps to the server error text.
        int id = R.string.download_error_server;

        if (error != null) {
            switch (error) {
            case SD_CARD_FULL:
                id = R.string.download_error_sdcard;
                break;
            case SD_CARD_READ_ONLY:
                id = R.string.download_error_sd_card_read_only;
                break;
            case NO_SD_CARD:
                id = R.string.download_error_no_sdcard;
                break;
            case SERVER_ERROR:
                id = R.string.download_error_server;
                break;
            default:
                // Constants not listed give id 0, so the method returns null.
                id = 0;
                break;
            }
        }
        return (id != 0) ? context.getString(id) : null;
    }

    /** Run next subprocess (from queue) */
    private synchronized void startNextTask() {
        // An empty or missing queue ends the session through resetState; otherwise the oldest
        // queued task becomes current.
        if (queue == null || queue.isEmpty()) {
            resetState();
        } else {
            runTask((Downloader) queue.removeFirst());
        }
    }

    /**
     * Run new subprocess
     * 
     * @param task
     *            task to run
     * 
     * @return true - start, false - no connection
     */
    private Boolean runTask(Downloader task) {
        // The listener and connection flag are set before the task becomes current, so start5 runs
        // with both in place.
        notifications.cancelAll();

        task.setListener(stateListener);
        task.setActive(onWifi);

        Boolean started;
        synchronized (lock) {
            currentTask = task;
            downloadManager.setCurrentTask(currentTask);

            // If the network type is not allowed, the task still becomes current but waits, and
            // FALSE is returned.
            if (downloadManager.isNetworkAllowed(currentTask.isActive())) {
                // Start task
                currentTask.start5();

                started = Boolean.TRUE;
            } else {
                stateListener.onWaitingForNetwork();
                started = Boolean.FALSE;
            }
        }
        return started;
    }

    @Override
    public final void onEvent(ServiceObserver listener, String action) {
        // A non-null listener replaces the tracker, and ProgressNotifyTask is posted on the
        // service handler after 500 ms. A null listener is ignored.
        if (listener != null) {
            // Register listener
            progressTracker = listener;
            service.getHandler().postDelayed(new ProgressNotifyTask(this), 500);
        }
    }

    @Override
    public final void reset() {
        progressTracker = null;
    }

    /** Internal object to prevent double allocation */
    private Position[] progressInfo;

    @Override
    public final Position[] getStates() {
        // Each task counts as 100 units, as in the example at progressText. The second Position is
        // always zero.
        int total = totalCount * 100;
        int done = completedCount * 100 + currentProgress;

        // The same array is returned on every call, so a caller's values change at the next call.
        if (progressInfo == null) {
            progressInfo = new Position[] { new Position(), new Position() };
        }
        progressInfo[0].setX(total);
        progressInfo[0].setY(done);

        progressInfo[1].setX(0);
        progressInfo[1].setY(0);
        return progressInfo;
    }

    /** Return title for notification */
    final String getNotificationTitle() {
        synchronized (lock) {
            boolean hasVoices;
            boolean hasAnimations;
            // No current task means no title.
            if (currentTask == null) {
                return null;
            } else {
                hasVoices = currentTask.getRequest() == TaskType.VOICE;
                hasAnimations = currentTask.getRequest() == TaskType.ANIMATION;
            }

            for (Iterator iter = queue.iterator(); iter.hasNext();) {
                Downloader task = (Downloader) iter.next();

                if (!hasVoices) {
                    hasVoices = task.getRequest() == TaskType.VOICE;
                } else if (!hasAnimations) {
                    hasAnimations = task.getRequest() == TaskType.ANIMATION;
                }
            }
            // Voices together with animations, voices only, or otherwise the animation title.
            return context.getString(hasVoices ? (hasAnimations ? R.string.download_anim_voice : R.string.download_voice) :
                    R.string.download_anim);
        }
    }

    /** Performs cancelling animation tasks */
    private synchronized void cancelAnimationTask() {
        logState("Before cancel animation task");
        synchronized (lock) {
            // A running animation task is finished, removed from the count, and replaced by the
            // next queued task. Only when the running task is not an animation are the queued
            // animation tasks removed, one count each.
            if (currentTask != null && currentTask.getRequest() == TaskType.ANIMATION) {
                currentTask.finish();
                // Decrement overall progress, this task will be dropped
                totalCount--;
                // Start task from queue
                startNextTask();
            } else if (queue != null) {
                // Check all downloaded only animations
                Iterator iter = queue.iterator();
                while (iter.hasNext()) {
                    Downloader task = (Downloader) iter.next();
                    if (task instanceof AnimationDownloadTask && task.getRequest() == TaskType.ANIMATION) {
                        iter.remove();
                        // Decrement overall progress, this task is dropped
                        totalCount--;
                    }
                }
            }
        }
        logState("After cancel animation task");
    }

    /** Counts the current and queued tasks in debuggable builds */
    private void logState(String header) {
        // The count is taken only in debuggable builds.
        if (AppConfig.isDebuggable(context)) {
            int size = 0;
            synchronized (lock) {
                if (currentTask != null) {
                    size++;
                }
                if (queue != null) {
                    size += queue.size();
                }
            }
        }
    }
}

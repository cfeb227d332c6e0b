package com.belvaren.massistant.service.download;

import com.belvaren.massistant.view.AnimationTypeEntry;

/**
 * Events of an animation download session, keyed by the session (config) id.
 */
public interface SessionCallbacks {

    /** An animation type arrived; zipPath holds its archive (null for an empty package). */
    void onAnimationReceived(long sessionId, AnimationTypeEntry type, String zipPath);

    void onSessionComplete(long sessionId);

    void onSessionFailed(long sessionId);

    /** The resource archive of the given version arrived at filePath. */
    void onResourceDownloaded(long sessionId, String versionCode, String filePath);
}

package com.belvaren.massistant.service.download;

/**
 * Stages of an animation download task.
 */
enum AnimationStage {
    IDLE,
    DESCRIPTIONS_DOWNLOADING,
    DESCRIPTIONS_DOWNLOADING_PAUSE,
    PACKAGES_DOWNLOADING,
    PACKAGES_DOWNLOADING_PAUSE,
    FINISH,
    ERROR
}

package com.belvaren.massistant.skills;

/**
 * Each reason selects the delay in scheduleNextUpdate: the initial ones 5 minutes, a failed
 * download 30 minutes, daily the next day.
 */
enum UpdateReason {
    INITIAL_GET_SKILL_INFO_FAILED, // used when the remote skills list retrieval fails and
    // no skills are available
    INITIAL_SKILL_DOWNLOAD_FAILED, // used when a new skill download fails and no skills are available
    DAILY_GET_SKILL_INFO, // used for the regular daily update, also after a failed retrieval
    // when skills are already available
    DAILY_SKILL_DOWNLOAD_FAILED, // used when a new skill download fails, but only if
    // some skills are already available
    NEXT_PLANNED_SKILL_UPDATE_RETRY; // used to re-arm the alarm for a planned update time
    // that has not been reached yet
}

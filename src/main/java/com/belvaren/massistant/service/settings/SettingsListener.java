package com.belvaren.massistant.service.settings;

/**
 * Told by AssistantSettings when a configuration id is chosen while the temporary configuration
 * (id -1) is active, so its data can move to that id.
 */
public interface SettingsListener {
    void migrateTemporary(long id);
}

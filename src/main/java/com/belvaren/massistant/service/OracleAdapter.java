/*
 * Profile listener that passes both changed and synced profile keys to the static
 * OracleService.processProfileUpdates, so both events are handled the same way.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.service.profile.ProfileListener;

final class OracleAdapter extends ProfileListener {
    private OracleService oracleService;

    OracleAdapter(OracleService adapter) {
        oracleService = adapter;
    }

    @Override
    protected final void onProfileChanged(String message) {
        OracleService.processProfileUpdates(message);
    }

    @Override
    protected final void onProfileSynced(String message) {
        OracleService.processProfileUpdates(message);
    }
}

package com.belvaren.massistant.service.profile;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the e-mails of the device's accounts in the profile; a change marks the profile changed,
 * so the server learns them (they let it find the same user on another device).
 */
public final class AccountUpdateListener implements OnAccountsUpdateListener {
    private final AssistantSettings settings;

    public AccountUpdateListener(AssistantSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onAccountsUpdated(Account[] accounts) {
        List<String> names = new ArrayList<String>();
        for (Account account : accounts) {
            if (account.name != null && account.name.contains("@") && !names.contains(account.name)) {
                names.add(account.name);
            }
        }
        settings.setAccounts(names);
    }
}

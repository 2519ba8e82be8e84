package com.renlenix.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-mail addresses of the accounts on the device.
 */
public class DeviceAccountManager {
    private final Context m_context;

    public DeviceAccountManager(Context context) {
        m_context = context;
    }

    /** Distinct account names that are e-mail addresses; empty when the accounts can't be read. */
    public List<String> getEmailList() {
        List<String> emails = new ArrayList<String>();
        try {
            for (Account account : AccountManager.get(m_context).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
                    emails.add(account.name);
                }
            }
        } catch (Exception e) {
            // no GET_ACCOUNTS permission: no suggestions
        }
        return emails;
    }
}

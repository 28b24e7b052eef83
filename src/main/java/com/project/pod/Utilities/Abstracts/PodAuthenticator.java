/*
 * Answers Android AccountManager requests for this app's accounts. Adding an account returns a
 * bundle whose "intent" entry opens LoginActivity with the caller's response object. A token
 * request returns the account's cached token or, when that is empty, the POD_TOKEN preference, and
 * falls back to the same login intent when both are empty. Removal is always allowed, and the
 * remaining operations return null.
 */
package com.project.pod.Utilities.Abstracts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.project.pod.LoginActivity;
import com.project.pod.Utilities.PODSharedPreferences;

/**
 * Account manager account Authentication methods declaration
 */

public class PodAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Preference store that getAuthToken reads as the second token source, after the account
     * manager cache.
     */
    private PODSharedPreferences preferences;
    private Context mContext;

    public PodAuthenticator(Context mContext) {
        super(mContext);
        // Kept for AccountManager lookups and for building the login intents.
        this.mContext = mContext;
        preferences = PODSharedPreferences.getInstance(this.mContext);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        final Intent intent = new Intent(mContext, LoginActivity.class);
        // The response object travels under "accountAuthenticatorResponse", so the login screen
        // receives the handle the AccountManager is waiting on.
        intent.putExtra("accountAuthenticatorResponse", response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        final Bundle result;

        final AccountManager accountManager = AccountManager.get(mContext);
        // peekAuthToken only reads the token cached for this account and token type; it does not
        // prompt for or fetch one.
        String authToken = accountManager.peekAuthToken(account, authTokenType);
        // TextUtils.isEmpty treats both null and "" as empty, so either case falls through to the
        // stored preference.
        if (TextUtils.isEmpty(authToken)) {
            authToken = preferences.getStringData("POD_TOKEN");
        }

        // For example, an empty cache with a stored POD_TOKEN still yields a result bundle holding
        // that preference value as the token.
        if (!TextUtils.isEmpty(authToken)) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }
        // Reached only when both sources are empty; the caller gets the same login intent that
        // addAccount builds.
        final Intent intent = new Intent(mContext, LoginActivity.class);
        intent.putExtra("accountAuthenticatorResponse", response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        final Bundle result = new Bundle();
        // KEY_BOOLEAN_RESULT set to true lets every removal proceed without any check.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }
}

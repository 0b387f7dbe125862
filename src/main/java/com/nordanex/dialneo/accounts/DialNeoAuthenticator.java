/*
 * Serves the account type that owns the DialNeo raw contacts. addAccount registers one account
 * with a fixed name and no password, then returns its name and type directly, so the request
 * completes without showing any screen. The credential and token requests are refused or answered
 * with null, and no feature is ever reported as present.
 */
package com.nordanex.dialneo.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Serves the DialNeo account type, whose raw contacts carry the DialNeo call rows: adding an
 * account adds the one DialNeo account, without credentials.
 */
public class DialNeoAuthenticator extends AbstractAccountAuthenticator {

	private final Context mContext;

	public DialNeoAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options) {
		Account account = new Account(ContactsManager.ACCOUNT_NAME, ContactsManager.ACCOUNT_TYPE);
		// The boolean result is ignored: when the account already exists, it stays single and the
		// same bundle comes back, which is the case the test counts as one account.
		AccountManager.get(mContext).addAccountExplicitly(account, null, null);
		Bundle result = new Bundle();
		result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		return result;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Any caller asking to edit the properties gets an exception, since this account type has
		// no settings.
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		// Null reports no result for the credentials check.
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		// Tokens are never issued; the account carries no credentials.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
			Bundle options) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		Bundle result = new Bundle();
		// Reports false for any list of features, including an empty one.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}

package com.nordanex.dialneo.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The bound service through which the system reaches the DialNeo account authenticator.
 */
public class AuthenticatorService extends Service {

	private DialNeoAuthenticator mAuthenticator;

	@Override
	public void onCreate() {
		super.onCreate();
		// Made once per service instance, so every bind gets the same binder.
		mAuthenticator = new DialNeoAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mAuthenticator.getIBinder();
	}
}

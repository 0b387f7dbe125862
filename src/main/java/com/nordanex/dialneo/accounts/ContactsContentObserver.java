package com.nordanex.dialneo.accounts;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Runs the DialNeo contact rows' comparison again, off the main thread, when the phone's contacts
 * data changes.
 */
public class ContactsContentObserver extends ContentObserver {

	private final Context mContext;

	public ContactsContentObserver(Handler handler, Context context) {
		super(handler);
		mContext = context.getApplicationContext();
	}

	@Override
	public void onChange(boolean selfChange) {
		// The comparison reads and writes the contacts provider, so it stays off the handler's
		// thread. Compare is synchronized, so overlapping changes run one after another.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContactsManager.compare(mContext.getContentResolver());
			}
		}).start();
	}
}

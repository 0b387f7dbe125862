/* Stand-in for Doubango's NGN engine: keeps what is put; commit() makes it the current setting. */
package org.doubango.ngn.services.impl;

import org.doubango.ngn.services.INgnConfigurationService;

import java.util.HashMap;
import java.util.Map;

/**
 * Values are kept only in memory and are lost with the process, unlike Doubango, which stores them
 * in the app's shared preferences.
 */
public class NgnConfigurationService implements INgnConfigurationService {
	private final Map<String, Object> mPending = new HashMap<>();
	private final Map<String, Object> mCurrent = new HashMap<>();

	public synchronized boolean putString(String entry, String value) {
		mPending.put(entry, value);
		return true;
	}

	public synchronized boolean putInt(String entry, int value) {
		mPending.put(entry, value);
		return true;
	}

	public synchronized boolean putBoolean(String entry, boolean value) {
		mPending.put(entry, value);
		return true;
	}

	public synchronized String getString(String entry, String defaultValue) {
		Object v = mCurrent.get(entry);
		return v == null ? defaultValue : v.toString();
	}

	public synchronized int getInt(String entry, int defaultValue) {
		Object v = mCurrent.get(entry);
		return v instanceof Integer ? (Integer) v : defaultValue;
	}

	public synchronized boolean getBoolean(String entry, boolean defaultValue) {
		Object v = mCurrent.get(entry);
		return v instanceof Boolean ? (Boolean) v : defaultValue;
	}

	public synchronized boolean commit() {
		mCurrent.putAll(mPending);
		mPending.clear();
		return true;
	}
}

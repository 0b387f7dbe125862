/* Stand-in for Doubango's NGN engine (org.doubango.ngn): starts its services and the app's native
 * service; no native stack is loaded. */
package org.doubango.ngn;

import android.content.Context;
import android.content.Intent;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnHistoryService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.services.impl.NgnConfigurationService;
import org.doubango.ngn.services.impl.NgnSipService;
import org.doubango.ngn.services.impl.NgnSoundService;

public class NgnEngine {
	protected static NgnEngine sInstance;
	protected INgnHistoryService mHistoryService;
	protected INgnSipService mSipService;
	private final NgnConfigurationService mConfigurationService = new NgnConfigurationService();
	private final NgnSoundService mSoundService = new NgnSoundService();
	private volatile boolean mStarted;

	public NgnEngine() {
	}

	/** The engine the app made (its subclass's getInstance creates it), or null before that. */
	public static NgnEngine getInstance() {
		return sInstance;
	}

	public synchronized boolean start() {
		if (mStarted) {
			return true;
		}
		getHistoryService();
		getSipService().start();
		mStarted = true;
		Context context = NgnApplication.getContext();
		if (context != null && getNativeServiceClass() != null) {
			context.startService(new Intent(context, getNativeServiceClass()));
		}
		return true;
	}

	public synchronized boolean stop() {
		stopwithoutservice();
		Context context = NgnApplication.getContext();
		if (context != null && getNativeServiceClass() != null) {
			context.stopService(new Intent(context, getNativeServiceClass()));
		}
		return true;
	}

	protected synchronized boolean stopwithoutservice() {
		if (mSipService != null) {
			mSipService.stopStack();
		}
		mStarted = false;
		return true;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public INgnHistoryService getHistoryService() {
		return mHistoryService;
	}

	public INgnSipService getSipService() {
		if (mSipService == null) {
			mSipService = new NgnSipService();
		}
		return mSipService;
	}

	public Class<? extends NgnNativeService> getNativeServiceClass() {
		return NgnNativeService.class;
	}

	public INgnConfigurationService getConfigurationService() {
		return mConfigurationService;
	}

	public NgnSoundService getSoundService() {
		return mSoundService;
	}
}

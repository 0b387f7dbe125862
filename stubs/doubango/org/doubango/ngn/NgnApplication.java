/* Stand-in for Doubango's NGN engine (org.doubango.ngn): no SIP packets, RTP or audio; it keeps the
 * state that the app reads and broadcasts the events that it listens for. */
package org.doubango.ngn;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

public class NgnApplication extends Application {
	public static Handler h;
	private static NgnApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/** The application context the engine broadcasts its events on. */
	public static Context getContext() {
		return sInstance;
	}
}

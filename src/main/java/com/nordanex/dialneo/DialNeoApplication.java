/*
 * Application class on top of the Doubango NGN application; it only adds a log line at creation.
 */
package com.nordanex.dialneo;

import android.util.Log;

import org.doubango.ngn.NgnApplication;

public class DialNeoApplication extends NgnApplication {
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("BABO", "Application onCreate");
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}

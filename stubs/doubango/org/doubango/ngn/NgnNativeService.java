/* Stand-in for Doubango's NGN engine (org.doubango.ngn): the Android service the engine starts. */
package org.doubango.ngn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NgnNativeService extends Service {
	public NgnNativeService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}

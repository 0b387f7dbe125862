/* Stand-in for Doubango's NGN engine (org.doubango.ngn): plays the network's part. Events go out
 * from this one thread a short moment after what causes them, and ended calls and messages are
 * reported to the provider's switch on the registrar's host. */
package org.doubango.ngn;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.utils.NgnConfigurationEntry;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class NgnNetwork {
	/** How long the network takes to answer a request, in milliseconds. */
	public static final long STEP_MS = 200;
	private static final ScheduledExecutorService sThread = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "ngn-network");
		t.setDaemon(true);
		return t;
	});

	private NgnNetwork() {
	}

	public static void later(long delayMs, Runnable r) {
		sThread.schedule(() -> {
			try {
				r.run();
			} catch (RuntimeException e) {
				Log.e("NgnNetwork", "event failed", e);
			}
		}, delayMs, TimeUnit.MILLISECONDS);
	}

	/** Sends the event to the app's receivers, with the args under EXTRA_EMBEDDED. */
	public static void broadcast(String action, NgnEventArgs args, String extraKey, String extraValue) {
		Context context = NgnApplication.getContext();
		if (context == null) {
			return;
		}
		Intent intent = new Intent(action);
		intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, args);
		if (extraKey != null) {
			intent.putExtra(extraKey, extraValue);
		}
		context.sendBroadcast(intent);
	}

	/** Reports a usage record (seconds of a call, or one SMS) to the provider's switch API. */
	public static void reportUsage(String kind, String destination, long units, String uid) {
		NgnEngine engine = NgnEngine.getInstance();
		String host = engine.getConfigurationService().getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, null);
		String user = engine.getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPI, "");
		if (host == null) {
			return;
		}
		HttpURLConnection con = null;
		try {
			String query = "user=" + enc(user) + "&kind=" + enc(kind) + "&dst=" + enc(destination)
					+ "&units=" + units + "&uid=" + enc(uid);
			con = (HttpURLConnection) new URL("https://" + host + "/api/usage.php?" + query).openConnection();
			con.setConnectTimeout(3000);
			con.setReadTimeout(3000);
			con.getResponseCode();
		} catch (Exception e) {
			Log.e("NgnNetwork", "usage not reported: " + e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private static String enc(String s) throws java.io.UnsupportedEncodingException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}

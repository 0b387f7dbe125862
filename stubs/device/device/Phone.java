/* Stand-in for the phone around the app under Robolectric (the host's part): it starts the
 * activities and services that the app asks for (for result too), finishes and goes back, answers
 * what the phone's other apps would (a contact picked in the picker), keeps the network, location
 * and contacts states, and lets real time and the looper clock pass together. The device shell and
 * the tests drive the app through it. */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import providerserver.ProviderServer;

public class Phone {
	/** One activity on the back stack, with who started it for a result. */
	static class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen caller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}
	}

	public final Application app;
	public final ContactsStandIn contacts;
	public final ProviderServer provider;
	private final List<Screen> mStack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
	private final List<String> mLog = new ArrayList<>();
	/** Numbers the picker hands back, by contact name, until the next pick. */
	private String mPick;

	public Phone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		contacts = ContactsStandIn.register();
		provider = ProviderServer.ensureStarted();
		network(ConnectivityManager.TYPE_WIFI);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		authenticators();
	}

	/** The account types that the app's manifest declares authenticators for become known. */
	private void authenticators() throws Exception {
		PackageManager pm = app.getPackageManager();
		Intent find = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
		for (ResolveInfo info : pm.queryIntentServices(find, PackageManager.GET_META_DATA)) {
			XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, "android.accounts.AccountAuthenticator");
			while (xml != null && xml.next() != XmlResourceParser.END_DOCUMENT) {
				String type = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
				if (type != null) {
					shadowOf(AccountManager.get(app)).addAuthenticator(type);
				}
			}
		}
	}

	/** What happened outside the app since the last call: other apps opened, services started. */
	public List<String> events() {
		List<String> out = new ArrayList<>(mLog);
		mLog.clear();
		return out;
	}

	public Activity launch(Class<? extends Activity> activity) {
		return launch(new Intent(app, activity));
	}

	/** Starts the activity the intent names, on top of the stack. */
	public Activity launch(Intent intent) {
		start(intent, null, -1, false);
		settle(0);
		return current();
	}

	public Activity current() {
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Activity a = mStack.get(i).controller.get();
			if (!a.isFinishing()) {
				return a;
			}
		}
		return null;
	}

	public void back() {
		Activity top = current();
		if (top != null) {
			top.onBackPressed();
		}
		settle(0);
	}

	/** Lets ms of real time and looper time pass, doing what the app asked of the phone meanwhile. */
	public void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		long last = System.currentTimeMillis();
		do {
			long step = Math.min(50, end - System.currentTimeMillis());
			if (step > 0) {
				try {
					Thread.sleep(step);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// The looper clock follows the real time that passed, drawing included.
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			shadowOf(Looper.getMainLooper()).idle();
			while (serve()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			frame();
		} while (System.currentTimeMillis() < end);
	}

	/** Renders a frame of the top window, as the phone's display does, so that scrolls and
	 * animations driven by drawing (a drawer sliding open) move on. */
	private void frame() {
		Activity top = current();
		if (top == null) {
			return;
		}
		View decor = top.getWindow().getDecorView();
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			if (mFrame == null || mFrame.getWidth() != decor.getWidth() || mFrame.getHeight() != decor.getHeight()) {
				mFrame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
						Bitmap.Config.ARGB_8888);
			}
			decor.draw(new Canvas(mFrame));
		}
	}

	private Bitmap mFrame;

	/** A finger on the view's middle, entering its window (the dialog's, for a view in a dialog)
	 * at that point, so a view that takes no touches leaves them to its parent: down, held for
	 * holdMs, then up, so touch listeners run. */
	public void touch(View v, long holdMs) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		View window = v.getRootView();
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		settle(holdMs > 0 ? holdMs : 50);
		window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, x, y, 0));
		settle(200);
	}

	/** Settles until the condition holds, for at most maxMs; tells whether it held. */
	public boolean settleUntil(BooleanSupplier condition, long maxMs) {
		long end = System.currentTimeMillis() + maxMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			settle(50);
		}
		return true;
	}

	/** Does one thing the app asked of the phone; false when nothing was pending. */
	private boolean serve() {
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		if (started != null) {
			shadowOf(app).getNextStartedActivity();
			Screen top = topScreen();
			start(started.intent, top, started.requestCode, true);
			return true;
		}
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			startService(service);
			return true;
		}
		Intent stopped = shadowOf(app).getNextStoppedService();
		if (stopped != null && stopped.getComponent() != null) {
			ServiceController<? extends Service> sc = mServices.remove(stopped.getComponent().getClassName());
			if (sc != null) {
				sc.destroy();
				mLog.add("service stopped: " + stopped.getComponent().getShortClassName());
			}
			return true;
		}
		for (int i = mStack.size() - 1; i >= 0; i--) {
			Screen s = mStack.get(i);
			if (s.controller.get().isFinishing()) {
				finish(s);
				return true;
			}
		}
		return false;
	}

	private Screen topScreen() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, Screen caller, int requestCode, boolean fromApp) {
		ComponentName target = intent.getComponent();
		boolean call = Intent.ACTION_CALL.equals(intent.getAction()) || Intent.ACTION_DIAL.equals(intent.getAction());
		// The app's own calls to a tel: number go to the phone's dialer (the mobile network).
		if (target == null && !(fromApp && call)) {
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
			for (ResolveInfo info : found) {
				if (info.activityInfo.packageName.equals(app.getPackageName())) {
					target = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
				}
			}
		}
		if (target == null || !target.getPackageName().equals(app.getPackageName())) {
			otherApp(intent, caller, requestCode);
			return;
		}
		// A single-top activity already on top takes the intent itself.
		Screen top = topScreen();
		// Other launch modes and flags (singleTask, singleInstance, FLAG_ACTIVITY_CLEAR_TOP) are
		// not honoured: such a start always stacks a new instance, unlike Android.
		if (top != null && top.controller.get().getClass().getName().equals(target.getClassName())
				&& !top.controller.get().isFinishing()
				&& ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || singleTop(target))) {
			top.controller.newIntent(intent);
			return;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.getClassName());
			Intent explicit = new Intent(intent).setComponent(target);
			if (top != null && !top.controller.get().isFinishing()) {
				top.controller.pause();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, explicit);
			mStack.add(new Screen(controller, caller, requestCode));
			controller.setup();
			if (top != null && !top.controller.get().isFinishing()) {
				top.controller.stop();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean singleTop(ComponentName target) {
		try {
			return app.getPackageManager().getActivityInfo(target, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
		} catch (Exception e) {
			return false;
		}
	}

	/** An activity of another app: told, and the contact picker answered. */
	private void otherApp(Intent intent, Screen caller, int requestCode) {
		mLog.add("another app opens: " + intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "")
				+ (intent.getType() != null ? " " + intent.getType() : ""));
		// Another app's activity never opens here: nothing is pushed, and a pick answers at once,
		// cancelled unless pickNext named a contact that matched; on a phone the picker waits for
		// the user.
		if (Intent.ACTION_PICK.equals(intent.getAction()) && caller != null && requestCode >= 0) {
			String name = mPick;
			mPick = null;
			Intent data = null;
			int result = Activity.RESULT_CANCELED;
			if (name != null) {
				Cursor c = app.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] { "_id" },
						"display_name = ?", new String[] { name }, null);
				if (c != null && c.moveToFirst()) {
					data = new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI,
							String.valueOf(c.getLong(0))));
					result = Activity.RESULT_OK;
				}
				if (c != null) {
					c.close();
				}
			}
			deliver(caller, requestCode, result, data);
		}
	}

	/** The next contact picker picks this contact's first number. */
	public void pickNext(String name) {
		mPick = name;
	}

	private void finish(Screen s) {
		Activity a = s.controller.get();
		boolean wasTop = s == topScreen();
		mStack.remove(s);
		s.controller.pause();
		if (s.caller != null && s.requestCode >= 0 && mStack.contains(s.caller)) {
			deliver(s.caller, s.requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		}
		Screen top = topScreen();
		if (wasTop && top != null && !top.controller.get().isFinishing()) {
			top.controller.restart().resume();
		}
		// As on a phone, the finishing screen stops and goes only once the one beneath has resumed.
		s.controller.stop().destroy();
	}

	private void deliver(Screen to, int requestCode, int result, Intent data) {
		shadowOf(to.controller.get()).callOnActivityResult(requestCode, result, data);
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		ComponentName target = intent.getComponent();
		// A service of another app is only logged and never started, where Android would start it
		// if it is exported.
		if (target == null || !target.getPackageName().equals(app.getPackageName())) {
			mLog.add("service of another app: " + intent);
			return;
		}
		ServiceController<? extends Service> sc = mServices.get(target.getClassName());
		try {
			if (sc == null) {
				sc = Robolectric.buildService((Class<? extends Service>) Class.forName(target.getClassName()), intent);
				sc.create();
				mServices.put(target.getClassName(), sc);
				mLog.add("service started: " + target.getShortClassName());
			}
			// The start id is the number of running services and the flags are always 0; on
			// Android the start id counts the start requests made to that one service.
			sc.withIntent(intent).startCommand(0, mServices.size());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none; then the (sticky) broadcast. */
	@SuppressWarnings("deprecation")
	public void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = type < 0
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : info);
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, type < 0);
		app.sendStickyBroadcast(change);
	}

	/** A location fix, and the address the geocoder gives for it (with PhoneGeocoder as the shadow). */
	public void location(double lat, double lon, String city, String country) {
		Address address = new Address(Locale.getDefault());
		address.setLocality(city);
		address.setCountryName(country);
		address.setLatitude(lat);
		address.setLongitude(lon);
		PhoneGeocoder.sAddress = address;
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
	}
}

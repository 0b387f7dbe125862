/*
 * Robolectric tests of SIP registration and its upkeep. settings() starts with no credentials, so
 * the main screen opens on SettingsFragment. enter() taps a settings button, types into the
 * dialog's text field and confirms. keypadState() switches to the keypad and reads its state
 * label. The tests check that credentials entered in Settings register and post a notification,
 * and that a username alone does not. They also check that a network change, or a different Wi-Fi
 * after a loss during a call, causes new registration events. Reopening the app must leave one
 * ConnectionChangedReceiver, and reset must return to the operator-code screen. The phone and
 * holder fields are shared by the helpers.
 */
package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nordanex.dialneo.sip.ConnectionChangedReceiver;
import com.nordanex.dialneo.sip.SipHelper;

import device.Phone;

import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	Phone phone;
	/**
	 * Set by settings() or by the test; enter() and keypadState() act on it.
	 */
	FragmentHolder holder;

	/** The Settings page, reached with no credentials stored. */
	void settings() throws Exception {
		phone = AppSetup.configured(null, null);
		holder = AppSetup.mainScreen(phone);
		assertTrue(holder.getSupportFragmentManager().findFragmentById(R.id.page_container) instanceof SettingsFragment);
	}

	/**
	 * Expects the button to open an AlertDialog whose whole view is a single EditText; the cast
	 * fails otherwise.
	 */
	void enter(int button, String value) {
		holder.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle(100);
	}

	String keypadState() {
		// Switching pages is a side effect, so after this call the holder shows the keypad.
		holder.showPage(FragmentHolder.PAGE_KEYPAD);
		phone.settle(1500);
		return ((TextView) holder.findViewById(R.id.textView_state)).getText().toString();
	}

	/** Counts the registration events from now on. */
	int[] registrationEvents() {
		// A one-element array lets the anonymous receiver increment the count. The receiver is
		// never unregistered, so it counts until the test ends.
		final int[] attempts = { 0 };
		phone.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				attempts[0]++;
			}
		}, new IntentFilter(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT));
		return attempts;
	}

	@Test
	public void credentialsEnteredInSettingsRegister() throws Exception {
		settings();
		enter(R.id.btn_username, "1001");
		enter(R.id.btn_password, "secret1001");
		assertEquals("Registered", keypadState());
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first posted notification is checked.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Registered", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void anEmptyPasswordStaysUnregistered() throws Exception {
		settings();
		enter(R.id.btn_username, "1001");
		assertEquals("Not Registered", keypadState());
	}

	@Test
	public void aChangeOfNetworkRegistersAgain() throws Exception {
		phone = AppSetup.configured("1001", "secret1001");
		holder = AppSetup.mainScreen(phone);
		assertEquals("Registered", keypadState());
		int[] attempts = registrationEvents();
		phone.network(ConnectivityManager.TYPE_MOBILE);
		phone.settle(1000);
		// A switch to mobile data must yield at least two registration events after the counter is
		// set up.
		assertTrue(attempts[0] >= 2);
		assertEquals("Registered", keypadState());
	}

	@Test
	public void anotherWifiSoonAfterALossDuringACallRegistersAgain() throws Exception {
		phone = AppSetup.configured("1001", "secret1001");
		holder = AppSetup.mainScreen(phone);
		assertEquals("Registered", keypadState());
		SipHelper.getInstance(null).makeOutgoingCall(holder, -1L, "4930123");
		assertTrue(phone.settleUntil(() -> phone.current() instanceof CallActivity, 3000));
		// The counter is registered only after this step settles, so events caused by the loss
		// itself are not counted.
		phone.network(-1);
		phone.settle(300);
		int[] attempts = registrationEvents();
		// The new Wi-Fi gets its own address and network id 7, so it reads as a different network
		// from the one before.
		WifiInfo other = ShadowWifiInfo.newInstance();
		shadowOf(other).setInetAddress(InetAddress.getByName("192.168.7.20"));
		shadowOf(other).setNetworkId(7);
		shadowOf((WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
		phone.network(ConnectivityManager.TYPE_WIFI);
		phone.settle(1000);
		assertTrue(attempts[0] > 0);
	}

	@Test
	public void openingTheAppAgainKeepsOneConnectionWatcher() throws Exception {
		phone = AppSetup.configured("1001", "secret1001");
		holder = AppSetup.mainScreen(phone);
		// back() closes the screen before it opens again, so a second watcher would show up in the
		// count below.
		phone.back();
		holder = AppSetup.mainScreen(phone);
		assertEquals("Registered", keypadState());
		int watchers = 0;
		// Counts only the ConnectionChangedReceiver instances among the receivers for
		// CONNECTIVITY_ACTION; other receivers are ignored.
		for (BroadcastReceiver r : shadowOf(phone.app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
			watchers += r instanceof ConnectionChangedReceiver ? 1 : 0;
		}
		assertEquals(1, watchers);
	}

	@Test
	public void resetReturnsToTheOperatorCodeScreen() throws Exception {
		settings();
		holder.findViewById(R.id.reset_btn).performClick();
		// Confirms the reset in the dialog it opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(phone.settleUntil(() -> phone.current() instanceof EnterActivity, 5000));
	}
}

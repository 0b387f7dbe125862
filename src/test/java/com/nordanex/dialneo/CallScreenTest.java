/*
 * Drives the call screen on the test device: a user with the right password registers, then places
 * or receives a call. For outgoing calls, each hang-up must end on the cost dialog and leave a
 * recent-calls row with the length and cost. Every test starts from a new app process through
 * AppSetup.
 */
package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.nordanex.dialneo.sip.SipHelper;

import device.Phone;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.services.impl.NgnSipService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {
	Phone phone;

	/**
	 * The right password for user 1001, so registration is expected within 3 seconds of the main
	 * screen opening.
	 */
	void registered() throws Exception {
		phone = AppSetup.configured("1001", "secret1001");
		AppSetup.mainScreen(phone);
		assertTrue(phone.settleUntil(() -> SipHelper.getInstance(null).getsipservice().isRegistered(), 3000));
	}

	/**
	 * Reads the status line of the current activity, so it only works while the call screen is
	 * showing.
	 */
	String state() {
		return ((TextView) phone.current().findViewById(R.id.call_state_string)).getText().toString();
	}

	/** An outgoing VoIP call to 4930123, connected for a little over a second. */
	void connected() throws Exception {
		registered();
		SipHelper.getInstance(null).makeOutgoingCall(phone.current(), -1L, "4930123");
		assertTrue(phone.settleUntil(() -> phone.current() instanceof CallActivity && "Connected".equals(state()), 3000));
		// The extra 1.2 seconds makes the stored length at least 1 second once the call ends.
		phone.settle(1200);
	}

	@Test
	public void withTheKeypadOpenHangUpStaysOnScreenAndTheCallIsRecordedWithItsLengthAndCosted() throws Exception {
		connected();
		// Opens the in-call keypad; the checks that follow require it to be laid out on screen and
		// the hang-up button's bottom edge to stay within the window.
		phone.current().findViewById(R.id.dial_overlay_btn).performClick();
		phone.settle(500);
		View digits = phone.current().findViewById(R.id.dialpadoverlay);
		View hangUp = phone.current().findViewById(R.id.call_hangup_button);
		int[] digitsAt = new int[2];
		int[] hangUpAt = new int[2];
		digits.getLocationInWindow(digitsAt);
		hangUp.getLocationInWindow(hangUpAt);
		assertTrue(digits.getHeight() > 0 && digitsAt[1] >= 0);
		assertTrue(hangUpAt[1] + hangUp.getHeight() <= hangUp.getRootView().getHeight());
		hangUp.performClick();
		assertTrue(phone.settleUntil(() -> phone.current() instanceof DialogShowcost, 5000));
		Cursor c = phone.app.getContentResolver().query(DialNeoContentProvider.RECENT_CALLS_URI,
				new String[] { "call_duration" }, null, null, null);
		assertTrue(c.moveToFirst());
		// Only the first row is checked, and a fresh process has just this one call.
		assertTrue(c.getLong(0) >= 1);
		c.close();
	}

	@Test
	public void anOutgoingCallConnectsAndTheFarEndsHangUpIsRecordedAndCosted() throws Exception {
		connected();
		((NgnSipService) NgnEngine.getInstance().getSipService()).remoteHangUp();
		assertTrue(phone.settleUntil(() -> phone.current() instanceof DialogShowcost, 5000));
		// The cost equals the 0.012 EUR/m rate the keypad shows for this number, although the call
		// lasted only about a second.
		assertEquals("Last Call Cost: 0.012 EUR",
				((TextView) phone.current().findViewById(R.id.dialog_tv_cost)).getText().toString());
		Cursor c = phone.app.getContentResolver().query(DialNeoContentProvider.RECENT_CALLS_URI,
				new String[] { "call_type", "phone_number", "call_duration", "call_cost" }, null, null, null);
		assertTrue(c.moveToFirst());
		// The outgoing call is stored with call_type 0.
		assertEquals(0, c.getInt(0));
		assertEquals("4930123", c.getString(1));
		assertTrue(c.getLong(2) >= 1);
		assertEquals(0.012, c.getDouble(3), 1e-9);
		c.close();
	}

	@Test
	public void theCallLengthIsTheTimeSinceConnectingAndTheScreenComesBackToTheCall() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// A zone with a half-hour offset: a length formatted as a clock time in the default zone
		// would be 30 minutes off instead of 00:01 to 00:03.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			connected();
			phone.settle(1000);
			TextView length = (TextView) phone.current().findViewById(R.id.call_length_string);
			// 1.2 plus 1 seconds since connecting; the range allows for timing slack.
			assertTrue(length.getText().toString(), length.getText().toString().matches("00:0[1-3]"));
			// Another screen is opened and closed again; the call screen has to come back still
			// connected.
			phone.launch(ContactSearchActivity.class);
			phone.back();
			assertTrue(phone.current() instanceof CallActivity);
			assertEquals("Connected", state());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void anIncomingCallRingsAndIsAnswered() throws Exception {
		registered();
		((NgnSipService) NgnEngine.getInstance().getSipService()).incomingCall("4930555");
		assertTrue(phone.settleUntil(() -> phone.current() instanceof CallActivity, 3000));
		View accept = phone.current().findViewById(R.id.call_accept_button);
		assertEquals(View.VISIBLE, accept.getVisibility());
		assertEquals(View.VISIBLE, phone.current().findViewById(R.id.call_decline_button).getVisibility());
		assertEquals("Incoming...", state());
		accept.performClick();
		assertTrue(phone.settleUntil(() -> "Connected".equals(state()), 3000));
	}

	@Test
	public void belowApi11TheLegacyCallScreenIsUsed() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static field that lives on through the JVM, so the finally block puts it
		// back for the following tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		try {
			CallActivity activity = Robolectric.buildActivity(CallActivity.class).create().get();
			activity.getSupportFragmentManager().executePendingTransactions();
			// The fragment check runs after executePendingTransactions, once the screen's fragment
			// has been added.
			assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.call_container) instanceof CallFragmentLaw);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}
}

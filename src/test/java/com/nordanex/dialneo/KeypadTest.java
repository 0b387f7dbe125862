/*
 * Checks the Keypad page once registered: a typed number shows its rate and the balance, and the
 * call button places a call. With the ask-every-time setting on, the call button offers a list of
 * ways to call: Pin-Less Dialing makes a phone call to a call-through number, and Easy Call-Back
 * sends a web request. Each test picks that setting before the main screen opens.
 */
package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanex.dialneo.sip.SipHelper;
import com.nordanex.dialneo.utils.SharedPrefHelper;

import device.Phone;
import device.PhoneGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The test device's geocoder shadow is active for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class KeypadTest {
	/**
	 * Indexed by digit value, so DIGITS[c - '0'] is the button for c.
	 */
	static final int[] DIGITS = { R.id.keypad_button_0, R.id.keypad_button1, R.id.keypad_button2, R.id.keypad_button3,
			R.id.keypad_button4, R.id.keypad_button5, R.id.keypad_button6, R.id.keypad_button7, R.id.keypad_button8,
			R.id.keypad_button9 };
	Phone phone;
	FragmentHolder holder;

	/** Registered, on the Keypad page, with the routing setting asked. */
	void keypad(boolean alwaysAsk) throws Exception {
		phone = AppSetup.configured("1001", "secret1001");
		// On, the call button offers a list of ways to call; off, it places a VoIP call directly.
		SharedPrefHelper.setbooldata("always_ask_enabled", alwaysAsk, phone.app);
		holder = AppSetup.mainScreen(phone);
		assertTrue(phone.settleUntil(() -> SipHelper.getInstance(null).getsipservice().isRegistered(), 3000));
	}

	void dial(String number) {
		for (char c : number.toCharArray()) {
			// A touch held for 0 ms is a tap; any character other than 0 to 9 falls outside
			// DIGITS.
			phone.touch(holder.findViewById(DIGITS[c - '0']), 0);
		}
	}

	String text(int id) {
		return ((TextView) holder.findViewById(id)).getText().toString();
	}

	void choose(String method) {
		// Looks for the option by its label in the newest dialog and taps it, throwing
		// AssertionError if no option has that label.
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (method.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				phone.settle(300);
				return;
			}
		}
		throw new AssertionError(method + " is not offered");
	}

	@Test
	public void aTypedNumberShowsItsRateAndTheBalanceShows() throws Exception {
		keypad(false);
		dial("4930123");
		assertTrue(phone.settleUntil(() -> text(R.id.tv_cost).length() > 0, 3000));
		assertEquals("0.012 EUR/m", text(R.id.tv_cost));
		// The balance of user 1001 on the DEMO operator.
		assertEquals("12.500 EUR", text(R.id.tv_balance));
		// Holding 0 for 1.1 seconds adds "+" after the digits already typed, not at the start.
		phone.touch(holder.findViewById(R.id.keypad_button_0), 1100);
		assertEquals("4930123+", text(R.id.number_dialed));
	}

	@Test
	public void theCallButtonPlacesAVoipCallOnWifi() throws Exception {
		keypad(false);
		dial("4930123");
		// With asking off, one click goes straight to the call screen with the number typed.
		holder.findViewById(R.id.keypad_call_button).performClick();
		phone.settle(300);
		assertTrue(phone.current() instanceof CallActivity);
		assertEquals("4930123", phone.current().getIntent().getStringExtra(SipHelper.SIP_PHONE_NUMBER));
	}

	@Test
	public void pinLessDialingCallsTheCallThroughNumberOfTheLocatedCity() throws Exception {
		keypad(true);
		phone.location(52.52, 13.40, "Berlin", "Germany");
		dial("4930123");
		phone.events();
		holder.findViewById(R.id.keypad_call_button).performClick();
		// Four ways to call are offered here; with the CallBack rows deleted below, only three
		// are.
		assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		choose("Pin-Less Dialing");
		// A phone call to the call-through number, then a comma pause, then the number dialed.
		assertTrue(phone.events().contains("another app opens: android.intent.action.CALL tel:+493012345670,4930123"));
	}

	@Test
	public void holdingTheCallButtonOnlyOffersTheWaysToCall() throws Exception {
		keypad(false);
		dial("4930123");
		// A long press opens the list even with asking off, and nothing is called.
		phone.touch(holder.findViewById(R.id.keypad_call_button), 1100);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(phone.current() instanceof FragmentHolder);
	}

	@Test
	public void withCallThroughNumbersOnlyPinLessDialingStillCallsThrough() throws Exception {
		keypad(true);
		// Deletes the rows with purpose CallBack from the app's own database.
		new DialNeoDBHelper(phone.app).getWritableDatabase().delete("ivrapplication", "ivr_purpose = ?",
				new String[] { "CallBack" });
		phone.location(52.52, 13.40, "Berlin", "Germany");
		dial("4930123");
		phone.events();
		holder.findViewById(R.id.keypad_call_button).performClick();
		assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
		choose("Pin-Less Dialing");
		assertTrue(phone.events().contains("another app opens: android.intent.action.CALL tel:+493012345670,4930123"));
	}

	@Test
	public void easyCallBackSendsTheWebCallBackRequest() throws Exception {
		keypad(true);
		dial("4930123");
		holder.findViewById(R.id.keypad_call_button).performClick();
		// CallBack opens a second list, which contains Easy Call-Back.
		choose("CallBack");
		choose("Easy Call-Back");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText("+49 170 12345");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(phone.settleUntil(() -> !phone.provider.callbacks().isEmpty(), 3000));
		// Sent as "user:own number>number dialed", with the plus and spaces dropped from the own
		// number; MY_NUMBER keeps it as typed.
		assertEquals("1001:4917012345>4930123", phone.provider.callbacks().get(0));
		assertEquals("+49 170 12345", SharedPrefHelper.getvalue(SharedPrefHelper.MY_NUMBER, phone.app));
	}
}

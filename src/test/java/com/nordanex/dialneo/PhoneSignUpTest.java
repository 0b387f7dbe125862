/*
 * Robolectric tests of signing up by phone number. register() points the host-URL preference at
 * phone.provider's registration URL and opens the operator-code screen. It taps sign-up, checks
 * the number field's hint and its empty-field error, and submits 4930123. When AuthorizeActivity
 * opens, it returns the latest toast as the PIN. The right PIN opens the main screen and stores
 * the authorized flag and a SIP password. Afterwards, MainActivity lands straight on
 * FragmentHolder. Asking for the code again shows only "Request was sent", and a wrong PIN shows
 * the server's message.
 */
package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.nordanex.dialneo.login.AuthorizeActivity;
import com.nordanex.dialneo.login.MainActivity;
import com.nordanex.dialneo.login.RegisterActivity;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignUpTest {
	Phone phone;

	/**
	 * Gives "" for a key that was never stored; the wrong-PIN test relies on this to detect a
	 * missing authorized flag.
	 */
	String pref(int key) {
		return PreferenceManager.getDefaultSharedPreferences(phone.app).getString(phone.app.getString(key), "");
	}

	/** A new user, with no operator code, registers a number from the operator-code screen; gives
	 * the PIN the server sent. */
	String register() throws Exception {
		phone = AppSetup.phone();
		// Stored with commit(), which writes synchronously, so the value is in place before any
		// screen launches.
		PreferenceManager.getDefaultSharedPreferences(phone.app).edit()
				.putString(phone.app.getString(R.string.pref_key_host_url), phone.provider.registrationUrl()).commit();
		phone.launch(EnterActivity.class).findViewById(R.id.enter_sign_up_button).performClick();
		phone.settle(0);
		RegisterActivity register = (RegisterActivity) phone.current();
		EditText number = (EditText) register.findViewById(R.id.login_phone_number);
		assertEquals("+(1)  Phone number", number.getHint().toString());
		// The first tap, with the field empty, only sets the required-field error, which the next
		// line checks.
		register.findViewById(R.id.login_next_button).performClick();
		assertEquals(register.getString(R.string.msg_error_field_required), number.getError().toString());
		number.setText("4930123");
		register.findViewById(R.id.login_next_button).performClick();
		assertTrue(phone.settleUntil(() -> phone.current() instanceof AuthorizeActivity, 5000));
		assertEquals("4930123", pref(R.string.pref_key_phone_number));
		// Relies on the last toast shown before AuthorizeActivity carrying the PIN.
		return ShadowToast.getTextOfLatestToast();
	}

	void authorize(String pin) {
		((EditText) phone.current().findViewById(R.id.login_pin_code)).setText(pin);
		phone.current().findViewById(R.id.login_next_button).performClick();
	}

	@Test
	public void theReturnedPinAuthorizesAndOpensTheMainScreen() throws Exception {
		authorize(register());
		assertTrue(phone.settleUntil(() -> phone.current() instanceof FragmentHolder, 5000));
		assertTrue(phone.current().findViewById(android.R.id.list).isShown());
		assertEquals("true", pref(R.string.pref_key_authorized));
		assertTrue(pref(R.string.pref_key_sip_password).length() > 0);
		// Checked without settling, so the hand-off from MainActivity to FragmentHolder must
		// happen while the launch runs.
		phone.launch(MainActivity.class);
		assertTrue(phone.current() instanceof FragmentHolder);
	}

	@Test
	public void askingForTheCodeAgainShowsNeitherPinNorPassword() throws Exception {
		register();
		// Found through the decor view, which holds the action bar as well as the content.
		phone.current().getWindow().getDecorView().findViewById(R.id.actionbar_nocode).performClick();
		assertTrue(phone.settleUntil(() -> "Request was sent".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	@Test
	public void aWrongPinShowsTheServersMessage() throws Exception {
		String pin = register();
		// Always sends a PIN different from the real one. For example, "0000" gives "1111", and
		// any other PIN gives "0000".
		authorize(pin.equals("0000") ? "1111" : "0000");
		assertTrue(phone.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wrong PIN code", org.robolectric.Shadows.shadowOf(error).getMessage().toString());
		// "" is pref()'s default, so the authorized flag was never written.
		assertEquals("", pref(R.string.pref_key_authorized));
	}
}

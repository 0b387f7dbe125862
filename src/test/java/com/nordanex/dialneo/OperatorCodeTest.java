/*
 * Robolectric tests of the operator-code screen, EnterActivity. Before each test the app starts at
 * splashactivity, and the test waits for EnterActivity. enter() then types a code and taps Enter.
 * "DEMO" opens FragmentHolder on page index 4 and stores servers, codecs, IVR and API applications
 * and branding, and it sets op_code_done. "NOPE" shows an error, stays on the screen and stores
 * nothing. An empty code only marks the field as required.
 */
package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import com.nordanex.dialneo.login.splashactivity;
import com.nordanex.dialneo.utils.SharedPrefHelper;

import device.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OperatorCodeTest {
	Phone phone;

	@Before
	public void start() throws Exception {
		phone = AppSetup.phone();
		phone.launch(splashactivity.class);
		assertTrue(phone.settleUntil(() -> phone.current() instanceof EnterActivity, 5000));
	}

	/**
	 * Assumes the current activity is still EnterActivity; both views are looked up there.
	 */
	void enter(String code) {
		((EditText) phone.current().findViewById(R.id.enter_op_code)).setText(code);
		phone.current().findViewById(R.id.enter_button).performClick();
	}

	/**
	 * Opens a new helper on each call and counts every row of the table, with no filter.
	 */
	long rows(String table) {
		SQLiteDatabase db = new DialNeoDBHelper(phone.app).getReadableDatabase();
		return DatabaseUtils.queryNumEntries(db, table);
	}

	@Test
	public void goodCodeStoresTheConfigurationAndOpensSettings() {
		enter("DEMO");
		assertTrue(phone.settleUntil(() -> phone.current() instanceof FragmentHolder, 10000));
		// A default of -1 makes a missing extra fail the check instead of matching 4.
		assertEquals(4, phone.current().getIntent().getIntExtra(FragmentHolder.fragment_index_extra, -1));
		assertEquals(3, rows("servers"));
		// Only codec rows with codec_switch = 1 are counted, so this checks three enabled codecs,
		// not the table size.
		assertEquals(3, DatabaseUtils.queryNumEntries(new DialNeoDBHelper(phone.app).getReadableDatabase(),
				"media_codecs", "codec_switch = 1"));
		assertEquals(5, rows("ivrapplication"));
		assertEquals(5, rows("apiapplication"));
		assertEquals(1, rows("opcode_branding"));
		assertTrue(SharedPrefHelper.getboolvalue_falsedef("op_code_done", phone.app));
	}

	@Test
	public void wrongCodeShowsTheErrorAndStoresNothing() {
		enter("NOPE");
		TextView error = (TextView) phone.current().findViewById(R.id.enter_error);
		// Waits up to 10 s for the error text to appear, then checks its wording.
		assertTrue(phone.settleUntil(() -> error.getText().length() > 0, 10000));
		assertEquals("Incorrect Operator Code", error.getText().toString());
		assertTrue(phone.current() instanceof EnterActivity);
		assertEquals(0, rows("servers"));
		assertFalse(SharedPrefHelper.getboolvalue_falsedef("op_code_done", phone.app));
	}

	@Test
	public void emptyCodeAsksNothing() {
		enter("");
		EditText field = (EditText) phone.current().findViewById(R.id.enter_op_code);
		// There is no settling between the click and this check, so the required-field error must
		// be set during the click itself.
		assertEquals(phone.app.getString(R.string.msg_error_field_required), field.getError().toString());
	}
}

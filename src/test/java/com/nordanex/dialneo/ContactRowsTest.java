/*
 * Checks the DialNeo rows in the phone's contacts: the splash creates one row per number and
 * follows deletions, and the authenticator adds a single account. Opening a DialNeo row while
 * registered calls its number, while a missing row places no call. While unregistered, a tel: call
 * link fills in the keypad instead.
 */
package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.TextView;

import android.accounts.AccountManager;

import com.nordanex.dialneo.accounts.ContactsManager;
import com.nordanex.dialneo.accounts.DialNeoAuthenticator;
import com.nordanex.dialneo.sip.SipHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactRowsTest {
	device.Phone phone;

	/** The numbers of the DialNeo rows, each with its data row id. */
	String dialneoRows() {
		Cursor c = phone.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { "data1", "account_type", "display_name" }, "mimetype = ?",
				new String[] { ContactsManager.MIMETYPE }, "data1");
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			out.append(c.getString(2)).append(' ').append(c.getString(0)).append(c.getString(1).equals(ContactsManager.ACCOUNT_TYPE) ? ";" : "?");
		}
		c.close();
		return out.toString();
	}

	@Test
	public void theSplashMirrorsTheContactsNumbersAndFollowsTheirChanges() throws Exception {
		phone = AppSetup.configured("1001", "secret1001");
		// Two numbers on one contact, so both rows belong to one raw contact.
		phone.contacts.addPhone("Anna Berg", "4930111", 2);
		phone.contacts.addPhone("Anna Berg", "4930222", 3);
		AppSetup.mainScreen(phone);
		assertTrue(phone.settleUntil(() -> dialneoRows().equals("Anna Berg 4930111;Anna Berg 4930222;"), 3000));
		// Deletes the phone's own number row, not the DialNeo one; the contacts observer must then
		// remove the matching DialNeo row.
		phone.app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "data1 = ? and mimetype = ?",
				new String[] { "4930222", Phone.CONTENT_ITEM_TYPE });
		assertTrue(phone.settleUntil(() -> dialneoRows().equals("Anna Berg 4930111;"), 3000));
	}

	@Test
	public void theAuthenticatorAddsTheOneDialNeoAccount() throws Exception {
		// No operator or user is set up; the authenticator needs neither.
		phone = AppSetup.phone();
		android.os.Bundle added = new DialNeoAuthenticator(phone.app).addAccount(null, ContactsManager.ACCOUNT_TYPE,
				"Full access", null, null);
		assertEquals(ContactsManager.ACCOUNT_TYPE, added.getString(AccountManager.KEY_ACCOUNT_TYPE));
		assertEquals(1, AccountManager.get(phone.app).getAccountsByType(ContactsManager.ACCOUNT_TYPE).length);
	}

	@Test
	public void openingADialNeoRowWhileRegisteredCallsItsNumber() throws Exception {
		phone = AppSetup.configured("1001", "secret1001");
		phone.contacts.addPhone("Anna Berg", "4930111", 2);
		AppSetup.mainScreen(phone);
		assertTrue(phone.settleUntil(() -> SipHelper.getInstance(null).getsipservice().isRegistered()
				&& !dialneoRows().isEmpty(), 3000));
		// The first DialNeo row's id makes the URI that the contacts app would open for that row.
		Cursor c = phone.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[] { "_id" },
				"mimetype = ?", new String[] { ContactsManager.MIMETYPE }, null);
		c.moveToFirst();
		Uri row = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, c.getString(0));
		c.close();
		phone.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(row, ContactsManager.MIMETYPE));
		assertTrue(phone.settleUntil(() -> phone.current() instanceof CallActivity, 3000));
		// The call screen gets the row's number in SIP_PHONE_NUMBER.
		assertEquals("4930111", phone.current().getIntent().getStringExtra(SipHelper.SIP_PHONE_NUMBER));
	}

	@Test
	public void openingARowThatIsGoneWhileRegisteredPlacesNoCall() throws Exception {
		phone = AppSetup.configured("1001", "secret1001");
		AppSetup.mainScreen(phone);
		assertTrue(phone.settleUntil(() -> SipHelper.getInstance(null).getsipservice().isRegistered(), 3000));
		// No contacts were added, so no data row has id 999.
		Uri row = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "999");
		phone.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(row, ContactsManager.MIMETYPE));
		phone.settle(500);
		// No call screen opens; the main screen stays current.
		assertTrue(phone.current() instanceof FragmentHolder);
	}

	@Test
	public void aTelLinkWhileUnregisteredOpensTheKeypadWithTheNumber() throws Exception {
		// The wrong password keeps the SIP account unregistered.
		phone = AppSetup.configured("1001", "wrong");
		AppSetup.mainScreen(phone);
		phone.launch(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4930123")));
		phone.settle(1000);
		FragmentHolder holder = (FragmentHolder) phone.current();
		// Instead of a call, the keypad page opens with the link's number filled in.
		assertEquals("Keypad", MainScreenTest.title(holder));
		assertEquals("4930123", ((TextView) holder.findViewById(R.id.number_dialed)).getText().toString());
	}
}

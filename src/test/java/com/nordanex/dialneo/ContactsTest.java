/*
 * Checks the Friends page: contacts are listed under letter headers, the search filters them, and
 * a tap opens the details screen. That screen can star the contact and call it, which adds a
 * recent-calls row for the number called. The contacts are added to the test device before the
 * main screen opens.
 */
package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanex.dialneo.sip.SipHelper;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** The rows' texts: headers as "[A]", contacts by name. */
	static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			TextView header = (TextView) a.getView(i, null, list).findViewById(R.id.detail_item_section);
			TextView name = (TextView) a.getView(i, null, list).findViewById(R.id.contact_item_display_name);
			out.append(header != null ? "[" + header.getText() + "]" : name != null ? name.getText() + ";" : "");
		}
		return out.toString();
	}

	@Test
	public void friendsAreListedByLetterSearchedAndOpened() throws Exception {
		Phone phone = AppSetup.configured("1001", "secret1001");
		// Anna Berg gets two numbers, yet she must appear once in the list.
		phone.contacts.addPhone("Anna Berg", "4930111", 2);
		phone.contacts.addPhone("Anna Berg", "4930222", 3);
		phone.contacts.addPhone("Bruno Cale", "4930333", 2);
		phone.contacts.addPhone("Anton Weiss", "4930444", 2);
		FragmentHolder holder = AppSetup.mainScreen(phone);
		holder.showPage(FragmentHolder.PAGE_FRIENDS);
		phone.settle(500);
		ListView list = (ListView) holder.findViewById(android.R.id.list);
		// Sorted by name, one header per first letter.
		assertEquals("[A]Anna Berg;Anton Weiss;[B]Bruno Cale;", rows(list));

		holder.findViewById(R.id.search_action_button).performClick();
		((EditText) holder.getSupportActionBar().getCustomView().findViewById(R.id.search_text)).setText("Ant");
		phone.settle(500);
		assertEquals("[A]Anton Weiss;", rows(list));
		holder.getSupportActionBar().getCustomView().findViewById(R.id.ab_search_close).performClick();
		phone.settle(500);
		// Closing the search puts the page title back.
		assertEquals("Friends", MainScreenTest.title(holder));

		// Position 0 is the "[A]" header, so position 1 is Anna Berg.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		assertTrue(phone.settleUntil(() -> phone.current() instanceof ContactDetailsActivity, 2000));
		ContactDetailsActivity details = (ContactDetailsActivity) phone.current();
		assertEquals("Anna Berg", ((TextView) details.findViewById(R.id.contact_display_name)).getText().toString());
		ListView numbers = (ListView) details.findViewById(R.id.list_details);
		// The details list has 4 rows, with the second number, 4930222, at position 3.
		assertEquals(4, numbers.getCount());
		assertEquals("4930222", ((TextView) numbers.getAdapter().getView(3, null, numbers)
				.findViewById(R.id.contact_detail_value)).getText().toString());

		details.findViewById(R.id.favoritesButton).performClick();
		// The favourite button must set starred to 1 on the contact's own row in the phone's
		// contacts.
		Cursor c = phone.app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { "starred" }, "display_name = ?", new String[] { "Anna Berg" }, null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
	}

	@Test
	public void callingAFriendFromTheDetailsRecordsTheNumberCalled() throws Exception {
		Phone phone = AppSetup.configured("1001", "secret1001");
		phone.contacts.addPhone("Anna Berg", "4930111", 2);
		FragmentHolder holder = AppSetup.mainScreen(phone);
		assertTrue(phone.settleUntil(() -> SipHelper.getInstance(null).getsipservice().isRegistered(), 3000));
		holder.showPage(FragmentHolder.PAGE_FRIENDS);
		phone.settle(500);
		ListView list = (ListView) holder.findViewById(android.R.id.list);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		assertTrue(phone.settleUntil(() -> phone.current() instanceof ContactDetailsActivity, 2000));
		phone.current().findViewById(R.id.cheap_call_button).performClick();
		assertTrue(phone.settleUntil(() -> phone.current() instanceof CallActivity, 2000));
		Cursor c = phone.app.getContentResolver().query(DialNeoContentProvider.RECENT_CALLS_URI,
				new String[] { "phone_number" }, null, null, null);
		// There must be at least one row, and each one must hold the number of the friend called.
		assertTrue(c.getCount() > 0);
		while (c.moveToNext()) {
			assertEquals("4930111", c.getString(0));
		}
		c.close();
	}
}

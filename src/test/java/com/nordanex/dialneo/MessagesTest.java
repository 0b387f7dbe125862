/*
 * Robolectric tests of the conversation screen, MessageThreadActivity. The conversation() helper
 * stores an account, opens the main screen, settles, then launches the thread for 4930111. Because
 * it sets the shared phone field, messages() only works after conversation() has run or after a
 * test has set phone itself. The tests cover four cases. A sent message reaches state 200 with a
 * cost of "0.05 EUR" and shows under Messages. An account with an empty password stores nothing
 * and shows a notice. Deleting the only message removes the conversation. Typing part of a name
 * lists that contact's numbers with their type labels.
 */
package com.nordanex.dialneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordanex.dialneo.sip.SipHelper;

import device.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Shared by the helpers; conversation() sets it, and the last test sets it directly.
	 */
	Phone phone;

	MessageThreadActivity conversation(String user, String password) throws Exception {
		phone = AppSetup.configured(user, password);
		AppSetup.mainScreen(phone);
		// The main screen settles before the thread opens, so the work it starts is done first;
		// the first test checks that the account is registered by then.
		phone.settle(1000);
		Intent open = new Intent(phone.app, MessageThreadActivity.class);
		// The extra's key comes from a string resource, so the test and the activity use the same
		// key text.
		open.putExtra(phone.app.getString(R.string.key_participant_number), "4930111");
		phone.launch(open);
		phone.settle(300);
		return (MessageThreadActivity) phone.current();
	}

	void send(MessageThreadActivity thread, String text) {
		((EditText) thread.findViewById(R.id.message_input_field)).setText(text);
		thread.findViewById(R.id.message_input_button).performClick();
	}

	/**
	 * The projection fixes the column indexes the tests read: 1 is message_state_list and 2 is
	 * message_call_cost.
	 */
	Cursor messages() {
		return phone.app.getContentResolver().query(DialNeoContentProvider.MESSAGE_LIST_URI,
				new String[] { "_id", "message_state_list", "message_call_cost" }, null, null, null);
	}

	@Test
	public void aSentMessageIsDeliveredCostedAndListed() throws Exception {
		MessageThreadActivity thread = conversation("1001", "secret1001");
		assertTrue(SipHelper.getInstance(null).getsipservice().isRegistered());
		send(thread, "Hello there");
		// Polls for up to 5000 ms and closes the cursor on every pass. Only the first row is
		// checked; for example, a row with (id, 200, "0.05 EUR") ends the wait.
		assertTrue(phone.settleUntil(() -> {
			Cursor c = messages();
			boolean done = c.moveToFirst() && c.getInt(1) == 200 && "0.05 EUR".equals(c.getString(2));
			c.close();
			return done;
		}, 5000));
		phone.back();
		FragmentHolder holder = (FragmentHolder) phone.current();
		holder.showPage(FragmentHolder.PAGE_MESSAGES);
		phone.settle(500);
		// findViewById returns the first android.R.id.list in the hierarchy, which here is the
		// Messages page's list.
		ListView threads = (ListView) holder.findViewById(android.R.id.list);
		assertEquals(1, threads.getCount());
	}

	@Test
	public void unregisteredNothingIsStoredAndTheNoticeShows() throws Exception {
		// An empty password is the case the test name calls unregistered.
		MessageThreadActivity thread = conversation("1001", "");
		send(thread, "Hello there");
		phone.settle(300);
		// Counts rows directly in SQLite through a new helper instead of going through the content
		// provider.
		assertEquals(0, DatabaseUtils.queryNumEntries(new DialNeoDBHelper(phone.app).getReadableDatabase(), "messages_list"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void deletingTheOnlyMessageRemovesTheConversation() throws Exception {
		MessageThreadActivity thread = conversation("1001", "secret1001");
		send(thread, "Hello there");
		phone.settle(1000);
		ListView list = (ListView) thread.findViewById(android.R.id.list);
		assertTrue(phone.settleUntil(() -> list.getCount() == 1, 2000));
		// Calls the long-click listener directly with a freshly built row, rather than simulating
		// a touch.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		// Picks index 1 in the long-press dialog's list, then confirms with the positive button of
		// the dialog that follows.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		phone.settle(100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle(500);
		assertEquals(0, DatabaseUtils.queryNumEntries(new DialNeoDBHelper(phone.app).getReadableDatabase(), "messages_list"));
		// Both tables are checked: the conversation list and the messages stored for that number.
		assertFalse(DatabaseUtils.queryNumEntries(new DialNeoDBHelper(phone.app).getReadableDatabase(), "messages",
				"number = ?", new String[] { "4930111" }) > 0);
	}

	@Test
	public void aTypedRecipientListsTheContactsNumbersWithTheirTypes() throws Exception {
		phone = AppSetup.configured("1001", "secret1001");
		// Type 3 is Phone.TYPE_WORK in ContactsContract, which is why row 3 is expected to show
		// "work".
		phone.contacts.addPhone("Bruno Cale", "4930333", 3);
		AppSetup.mainScreen(phone);
		// Launched without a participant extra, unlike conversation(), so the recipient is typed
		// in.
		MessageThreadActivity thread = (MessageThreadActivity) phone.launch(MessageThreadActivity.class);
		AutoCompleteTextView to = (AutoCompleteTextView) thread.findViewById(R.id.number_edittext);
		to.setText("Bru");
		// Waits for at least four rows because the row at index 3 is read; rows 0 to 2 are not
		// checked.
		assertTrue(phone.settleUntil(() -> to.getAdapter().getCount() > 3, 3000));
		View row = to.getAdapter().getView(3, null, null);
		assertEquals("4930333", ((TextView) row.findViewById(R.id.ccontNo)).getText().toString());
		assertEquals("work", ((TextView) row.findViewById(R.id.ccontType)).getText().toString());
	}
}

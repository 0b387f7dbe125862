/*
 * Reads the number from the extras, using an empty string when there is none, so the fragment
 * opens a new message. It adds MessageListFragment into the content view only on first creation,
 * so a restored fragment is not added twice. When the contact picker returns, it passes the first
 * row's name and number to that fragment through setcontact_to.
 */
package com.nordanex.dialneo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.ActionBarActivity;

/**
 * A conversation: hosts MessageListFragment for the number in key_participant_number, or with no
 * recipient yet for a new message, and hands it the contact picked with the picker it starts.
 */
public class MessageThreadActivity extends ActionBarActivity {

	/**
	 * The picker must be started with this code, or onActivityResult ignores its result.
	 */
	static final int REQUEST_PICK_CONTACT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			String number = extras == null ? null : extras.getString(getString(R.string.key_participant_number));
			if (number == null) {
				number = "";
			}
			// The same number is passed as both arguments of newInstance.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, MessageListFragment.newInstance(number, number)).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other requests and results without a URI are ignored.
		if (requestCode != REQUEST_PICK_CONTACT || resultCode != Activity.RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		// The projection order fixes the columns: display name is index 0, number index 1, as read
		// below.
		Cursor c = getContentResolver().query(data.getData(),
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (c == null) {
			return;
		}
		if (c.moveToFirst()) {
			MessageListFragment fragment = (MessageListFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
			// The fragment in the content view is the MessageListFragment added in onCreate.
			fragment.setcontact_to(c.getString(0), c.getString(1));
		}
		c.close();
	}
}

/*
 * Keeps the content provider's message list and per-number thread rows in step. initMessageAccount
 * makes sure a thread row exists for a number and resolves the name shown for it from the phone's
 * contacts. insertMessageList adds a list row and then copies its text and date onto the thread
 * row with the same number. The thread update only changes a row that already exists, so the
 * thread has to be created first. setMessageCost and updateMessageState later change list rows
 * found by the call GUID stored at insert time.
 */
package com.nordanex.dialneo.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.nordanex.dialneo.DialNeoContentProvider;

import java.util.UUID;

public class MessagesHelper {

	public static long insertMessageList(ContentResolver contentresolver,
			String number, String text, String date, int state,long sesion_id,UUID msg_callid) {

		ContentValues values = new ContentValues();

		values.put("message_date_list", date);
		values.put("message_state_list", state);
		values.put("message_text_list", text);
		values.put("number_list", number);
		values.put("message_session_id", sesion_id);
		// Cost starts empty and is filled later by setMessageCost, matched on the call GUID stored
		// below.
		values.put("message_call_cost", "");
		values.put("message_call_guid", msg_callid.toString());
		Uri uri = contentresolver
				.insert(DialNeoContentProvider.MESSAGE_LIST_URI, values);

		// Relies on the provider returning a URI whose last segment is the numeric row id; a null
		// URI or a non-numeric segment throws here.
		String id_string = uri.getLastPathSegment();
		long id = Long.parseLong(id_string);

		// A fresh ContentValues keeps the list columns out of the thread update.
		values = new ContentValues();

		values.put("message_text", text);
		values.put("message_date", date);

		contentresolver.update(DialNeoContentProvider.MESSAGE_THREAD_URI,
				values, "number=?",
				new String[] { number });

		return id;
	}
	/**
	 * Updates every list row whose GUID matches; with no match nothing changes.
	 */
	public static void setMessageCost(ContentResolver contentresolver,String uuid,String cost){
        ContentValues values = new ContentValues();
        values.put("message_call_cost", cost);
        contentresolver.update(DialNeoContentProvider.MESSAGE_LIST_URI, values, "message_call_guid=?", new String[]{uuid});
    }
	public static String initMessageAccount(ContentResolver contentresolver,
			String name, String number) {

		// Removes spaces so the lookups and stored rows use one form, e.g. "12 34 56" becomes
		// "123456".
		number = number.replace(" ", "");

		// With an empty name the contact lookup is skipped and the thread keeps an empty
		// participant.
		if (name.length() > 0) {

			// Strips the "(number)" suffix added below, e.g. "Ann (123456)" becomes "Ann", so the
			// suffix never builds up over repeated calls.
			if (name.contains("(" + number + ")")) {
				name = name.replace("(" + number + ")", "");
				name = name.trim();

			}

			String[] projection = new String[] { Phone._ID, Phone.DISPLAY_NAME };

			Uri contactUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));

			Cursor cursor = contentresolver.query(contactUri, projection, null,
					null, null);

			// Takes only the first contact match; its display name replaces the name passed in.
			if (cursor.moveToFirst()) {

				String res = cursor.getString(cursor
						.getColumnIndex(Phone.DISPLAY_NAME));
				long contactId = cursor.getLong(cursor
						.getColumnIndex(Phone._ID));
				name = res;
				cursor.close();
				// When the contact has several numbers the number is appended, e.g. "Ann
				// (123456)", so its threads can be told apart.
				if (ContactHelper.getNumberCount(contentresolver, contactId) > 1)
					name = name + " (" + number + ")";
			} else {
				cursor.close();
			}
		}
		String[] projection = { "participant" };

		Cursor c = contentresolver.query(
				DialNeoContentProvider.MESSAGE_THREAD_URI, projection,
				"number=?", new String[] { number },
				null);
		// An existing thread gets its participant rewritten; otherwise a new thread row starts
		// with a count of zero and empty text and date.
		if (c.moveToFirst()) {
			String dbname = c.getString(c.getColumnIndex("participant"));
			if (dbname != name) {
				ContentValues values = new ContentValues();
				values.put("participant", name);
				contentresolver.update(DialNeoContentProvider.MESSAGE_THREAD_URI,
						values, "number=?",
						new String[] { number });
			}
		} else {

			ContentValues values = new ContentValues();

			values.put("message_count", "0");
			values.put("message_date", "");
			values.put("message_text", "");
			values.put("number", number);
			values.put("participant", name);

			contentresolver.insert(
					DialNeoContentProvider.MESSAGE_THREAD_URI, values);

		}
		c.close();
		return name;
	}

	/**
	 * Rows are matched on the call GUID only.
	 */
	public static void updateMessageState(ContentResolver cr, int state,
			long id,String msg_call_id) {
		ContentValues values = new ContentValues();
		values.put("message_state_list", state);
		String[] where = { msg_call_id };
		cr.update(DialNeoContentProvider.MESSAGE_LIST_URI, values,
				"message_call_guid=?", where);

	}

}

/*
 * Base for cursor adapters whose rows refer to device contacts. fillContactInfo looks a contact up
 * by id through getContactCursor and writes its display name into the row's title view.
 */
package com.nordanex.dialneo;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.TextView;

public abstract class DialNeoCursorAdapter extends CursorAdapter {

	public DialNeoCursorAdapter(Context context, Cursor c) {
		super(context, c, 0);		// to disable registering observers.
	}
	
	protected void fillContactInfo(Context context, long contactid, View view){
		Cursor cursor = getContactCursor(context, contactid);
		// If no contact has this id, the title view keeps its current text; the cursor is closed
		// in both cases.
		if (cursor.moveToFirst()) {
			String displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			TextView titleTV = (TextView) view.findViewById(R.id.recentitem_title);
			titleTV.setText(displayName);
		}
		cursor.close();
	}
	
	protected Cursor getContactCursor(Context context, long contactid){
		final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			    Contacts._ID,
			    Contacts.DISPLAY_NAME,
			    Contacts.PHOTO_THUMBNAIL_URI,
			};
		// The id is bound as an argument, so the ? is replaced by its decimal string, e.g. 42
		// becomes "42".
		String selection = Contacts._ID + " = ?";
		String[] selectionArgs = {Long.toString(contactid)};
		return context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, CONTACTS_SUMMARY_PROJECTION, selection, selectionArgs, null);
	}
}

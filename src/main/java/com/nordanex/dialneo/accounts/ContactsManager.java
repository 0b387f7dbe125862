/*
 * Mirrors every phone contact that has numbers into the DialNeo account. compare first reads all
 * phone numbers grouped by contact, then reads the DialNeo raw contacts and deletes any whose
 * SYNC1 owner is unreadable, has no numbers left, or already has a raw contact. It then adds a
 * joined raw contact for each contact still lacking one, and finally brings each raw contact's
 * data rows to the contact's current numbers through syncNumbers. Because compare is static and
 * synchronized, runs started from separate observer threads queue up instead of interleaving.
 */
package com.nordanex.dialneo.accounts;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the DialNeo account's rows in the phone's contacts in line with the contacts that have
 * numbers: one DialNeo raw contact per such contact, joined to it (its contact id kept in SYNC1),
 * holding one DialNeo data row per number, so that the contacts app offers a DialNeo call.
 */
public class ContactsManager {

	/**
	 * Used both on the raw contacts and on the account the authenticator adds, so the two must
	 * stay equal.
	 */
	public static final String ACCOUNT_TYPE = "com.nordanex.dialneo.accounts";
	public static final String ACCOUNT_NAME = "DialNeo";
	/**
	 * Marks the DialNeo data rows; syncNumbers and the tests select rows by this value alone.
	 */
	public static final String MIMETYPE = "vnd.android.cursor.item/vnd.com.nordanex.dialneo.call";

	/**
	 * Lock on the class: without it, two runs could each see a contact with no raw contact and add
	 * one each. A null cursor ends the run with nothing changed.
	 */
	public static synchronized void compare(ContentResolver resolver) {
		// contact id -> its numbers, from the phone's own (non-DialNeo) rows
		Map<Long, List<String>> phones = new LinkedHashMap<Long, List<String>>();
		// The last phone raw contact seen for each contact, used as the join target; e.g. a
		// contact with numbers on raw contacts 20 then 21 maps to 21.
		Map<Long, Long> anyRawContact = new HashMap<Long, Long>();
		Cursor c = resolver.query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.RAW_CONTACT_ID }, null, null, null);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			long contactId = c.getLong(0);
			if (!phones.containsKey(contactId)) {
				phones.put(contactId, new ArrayList<String>());
			}
			// Exact string match, so one number stored twice gives one DialNeo row, but "4930 111"
			// and "4930111" give two.
			if (!phones.get(contactId).contains(c.getString(1))) {
				phones.get(contactId).add(c.getString(1));
			}
			anyRawContact.put(contactId, c.getLong(2));
		}
		c.close();

		// contact id -> DialNeo raw contact id
		Map<Long, Long> ours = new HashMap<Long, Long>();
		c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID, RawContacts.SYNC1 },
				RawContacts.ACCOUNT_TYPE + "=?", new String[] { ACCOUNT_TYPE }, null);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			long rawId = c.getLong(0);
			String owner = c.getString(1);
			// SYNC1 holds the owner contact id as text; Long.valueOf throws NumberFormatException
			// on any non-numeric value.
			Long contactId = owner == null ? null : Long.valueOf(owner);
			// The first raw contact per contact, in cursor order, is kept; later ones for the same
			// contact are deleted, as are those whose contact no longer has numbers.
			if (contactId == null || !phones.containsKey(contactId) || ours.containsKey(contactId)) {
				deleteRawContact(resolver, rawId);
			} else {
				ours.put(contactId, rawId);
			}
		}
		c.close();

		// Runs after the deletions, so ours only holds raw contacts that are kept. The
		// LinkedHashMap keeps the order of the phone query.
		for (Map.Entry<Long, List<String>> contact : phones.entrySet()) {
			Long rawId = ours.get(contact.getKey());
			if (rawId == null) {
				// Every key in phones also has an entry in anyRawContact, so the new row is always
				// joined here.
				rawId = addRawContact(resolver, contact.getKey(), anyRawContact.get(contact.getKey()));
			}
			syncNumbers(resolver, rawId, contact.getValue());
		}
	}

	/** Adds and removes the DialNeo data rows of rawId so that they hold exactly these numbers. */
	static void syncNumbers(ContentResolver resolver, long rawId, List<String> numbers) {
		// Existing rows cross numbers off this copy; whatever is left is inserted. E.g. wanted
		// [111, 222] with rows [111, 333]: 333 is deleted and 222 is added.
		List<String> missing = new ArrayList<String>(numbers);
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Data._ID, Data.DATA1 },
				Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(rawId), MIMETYPE }, null);
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			// remove takes one equal entry per row, so a second row with the same number finds
			// nothing left and is deleted.
			if (!missing.remove(c.getString(1))) {
				resolver.delete(Data.CONTENT_URI, Data._ID + "=?", new String[] { String.valueOf(c.getLong(0)) });
			}
		}
		c.close();
		for (String number : missing) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, MIMETYPE);
			values.put(Data.DATA1, number);
			values.put(Data.DATA2, "DialNeo");
			// E.g. "Call 4930111" for the number 4930111.
			values.put(Data.DATA3, "Call " + number);
			resolver.insert(Data.CONTENT_URI, values);
		}
	}

	/**
	 * Takes the new id from the last path segment of the inserted row's URI. A KEEP_TOGETHER
	 * exception joins it with joinTo, so the contacts app shows both raw contacts as one contact.
	 */
	static long addRawContact(ContentResolver resolver, long contactId, Long joinTo) {
		ContentValues values = new ContentValues();
		values.put(RawContacts.ACCOUNT_NAME, ACCOUNT_NAME);
		values.put(RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE);
		values.put(RawContacts.SYNC1, String.valueOf(contactId));
		long rawId = Long.parseLong(resolver.insert(RawContacts.CONTENT_URI, values).getLastPathSegment());
		if (joinTo != null) {
			ContentValues join = new ContentValues();
			join.put(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER);
			join.put(AggregationExceptions.RAW_CONTACT_ID1, joinTo);
			join.put(AggregationExceptions.RAW_CONTACT_ID2, rawId);
			resolver.update(AggregationExceptions.CONTENT_URI, join, null, null);
		}
		return rawId;
	}

	/**
	 * Removes the data rows that point at rawId, then the raw contact row.
	 */
	static void deleteRawContact(ContentResolver resolver, long rawId) {
		resolver.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(rawId) });
		resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[] { String.valueOf(rawId) });
	}
}

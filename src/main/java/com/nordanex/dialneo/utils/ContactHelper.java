/*
 * Read-only lookups against the Android contacts provider. Some methods go from a contact id to
 * its phone-row count, first phone number, display name or photo thumbnail URI. Others map a phone
 * number to a contact id or name through the PhoneLookup filter URI. Every method opens a cursor,
 * reads at most its first row and closes it before returning. A miss gives -1, an empty string or
 * null, depending on the method.
 */
package com.nordanex.dialneo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactHelper {


    /**
     * Counts the Phone data rows stored for the contact. A contact with two numbers returns 2, and
     * an id with no phone rows returns 0.
     */
    public static int getNumberCount(ContentResolver contentresolver,
                                     long id) {

        Cursor phones = contentresolver.query(
                android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                        + "=?", new String[]{id + ""}, null);
        int count = phones.getCount();
        phones.close();

        return count;
    }

    /**
     * Uri.encode keeps characters such as '+' or '#' from breaking the path segment. When several
     * contacts match, only the first row's id is returned; -1 means no match.
     */
    public static long getContactFromPhone(Context context, String phoneNumber) {
        // Define the columns to retrieve
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };

        // Encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        // Query the contact matching the phone number
        Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
        long contact_id = -1;
        if (cursor.moveToFirst()) {

            contact_id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            cursor.close();
            return contact_id;
        }
        cursor.close();
        return contact_id;
    }

    /**
     * Reads the first phone row in the provider's default order and strips spaces, '-', '+', '('
     * and ')', so "+1 (23) 45-6" becomes "123456". An empty string means the contact has no phone
     * rows.
     */
    public static String getPhoneFromContact(Context context, long contactID) {
        String contactIDString = Long.toString(contactID);
        Uri phonesUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection;
        // The columns to return for each row
        projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LABEL,
        };

        String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + " = ?";

        String[] selectionArgs = {contactIDString};

        Cursor cursor = context.getContentResolver().query(phonesUri, projection,
                selection, selectionArgs, null);

        String phoneNumber = "";
        if (cursor.moveToFirst()) {
            phoneNumber = cursor.getString(cursor.
                    getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ", "").replace("-", "").replace("+", "").replace("(", "").replace(")", "");
        }
        cursor.close();

        return phoneNumber;
    }

    /**
     * Returns null when no contact has this id.
     */
    public static String getDisplayName(Context context, long contactID) {
        String contactIDString = Long.toString(contactID);
        String[] CONTACTS_SUMMARY_PROJECTION = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
        };

        String selection = ContactsContract.Contacts._ID + " = ?";

        String[] selectionArgs = {contactIDString};

        String contact_name = null;
        Cursor cursor = context.getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI,
                        CONTACTS_SUMMARY_PROJECTION, selection, selectionArgs,
                        null);

        if (cursor.moveToFirst()) {

            contact_name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        }
        cursor.close();

        return contact_name;
    }

    /**
     * Returns null when the id matches no contact or the contact has no thumbnail.
     */
    public static Uri getPhotoThumbnailUri(Context context, long contactID) {
        String contactIDString = Long.toString(contactID);
        String[] CONTACTS_SUMMARY_PROJECTION = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
        };

        String selection = ContactsContract.Contacts._ID + " = ?";

        String[] selectionArgs = {contactIDString};

        Uri contact_uri = null;
        Cursor cursor = context.getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI,
                        CONTACTS_SUMMARY_PROJECTION, selection, selectionArgs,
                        null);

        if (cursor.moveToFirst()) {

            String thumbnail = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
            // contacts without a photo have no thumbnail uri
            if (thumbnail != null)
                contact_uri = Uri.parse(thumbnail);
            cursor.close();
        } else {
            cursor.close();
        }
        return contact_uri;
    }

    /**
     * Returns the display name of the first contact matching the number, or null when none
     * matches.
     */
    public static String getContactNameFromPhone(Context context, String phoneNumber) {
        // Define the columns to retrieve
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME
        };

        // Encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        // Query the contact matching the phone number
        Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
        String contact_name = null;
        if (cursor.moveToFirst()) {

            contact_name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            cursor.close();
            return contact_name;
        }
        cursor.close();
        return contact_name;
    }

}

/*
 * Exposes the app's SQLite tables messages, recent_calls and messages_list through content URIs
 * under one authority. Each operation matches the URI with sURIMatcher, gets the database from
 * DialNeoDBHelper and runs on the matched table. It then calls notifyChange on the URI, so cursors
 * tied to it with setNotificationUri in query reload. query, insert and update throw
 * IllegalArgumentException for a URI they do not handle, while delete deletes nothing and returns
 * 0.
 */
package com.nordanex.dialneo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class DialNeoContentProvider extends ContentProvider {

	// database
	private DialNeoDBHelper mDBHelper;

	// used for the UriMatcher
	private static final int MESSAGE_THREAD_SINGLE = 10;
	/**
	 * Match codes returned by sURIMatcher; only their distinctness matters.
	 */
	private static final int MESSAGE_THREADS= 20;
	private static final int MESSAGES_ID= 30;
	private static final int RECENTS= 40;
	private static final int RECENTS_ID= 50;
	private static final int MESSAGE_LIST= 60;

	private static final String AUTHORITY = "com.nordanex.dialneo.provider";

	/**
	 * Public URIs for callers; each maps to one match code, and the row forms add a numeric id
	 * after them.
	 */
	public static final Uri MESSAGE_THREAD_URI = Uri.parse("content://" + AUTHORITY + "/messages");
	public static final Uri MESSAGE_ALL_THREADS_URI = Uri.parse("content://" + AUTHORITY + "/messages/all");
	public static final Uri RECENT_CALLS_URI = Uri.parse("content://" + AUTHORITY + "/recent_calls");
	public static final Uri MESSAGE_LIST_URI = Uri.parse("content://" + AUTHORITY + "/messages_list");

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// "#" matches only digits, so .../messages/all resolves to MESSAGE_THREADS and
		// .../messages/5 to MESSAGES_ID.
		sURIMatcher.addURI(AUTHORITY, "messages", MESSAGE_THREAD_SINGLE);
		sURIMatcher.addURI(AUTHORITY, "messages/all", MESSAGE_THREADS);
		sURIMatcher.addURI(AUTHORITY, "messages/#", MESSAGES_ID);
		sURIMatcher.addURI(AUTHORITY, "recent_calls", RECENTS);
		sURIMatcher.addURI(AUTHORITY, "recent_calls/#", RECENTS_ID);
		sURIMatcher.addURI(AUTHORITY, "messages_list", MESSAGE_LIST);
	}

	@Override
	public boolean onCreate() {
		// The helper does not touch the file here; the database is created or upgraded on the
		// first getWritableDatabase call.
		mDBHelper = new DialNeoDBHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Using SQLiteQueryBuilder instead of query() method
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		Cursor cursor = null;
		// Each case reads one table. The id cases add "_id=" plus the last path segment through
		// appendWhere, which SQLiteQueryBuilder ANDs with the caller's selection.
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case MESSAGE_THREAD_SINGLE:

			queryBuilder.setTables("messages");
			cursor =
					queryBuilder.query(
							mDBHelper.getWritableDatabase(),
							projection, 
							selection,
							selectionArgs, 
							null,
							null, 
							sortOrder);
			break;

		case MESSAGES_ID:
			queryBuilder.setTables("messages");
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			// This case groups by participant, so the result has one row per participant value
			// among the matching rows.
			cursor =
					queryBuilder.query(
							mDBHelper.getWritableDatabase(),
							projection, 
							selection,
							selectionArgs, 
							"participant",
							null, 
							sortOrder);
			break;
			
		case RECENTS:

			queryBuilder.setTables("recent_calls");
			cursor =
					queryBuilder.query(
							mDBHelper.getWritableDatabase(),
							projection, 
							selection,
							selectionArgs, 
							null,
							null, 
							sortOrder);
			break;

		case RECENTS_ID:

			queryBuilder.setTables("recent_calls");
			queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			cursor =
					queryBuilder.query(
							mDBHelper.getWritableDatabase(),
							projection, 
							selection,
							selectionArgs, 
							null,
							null, 
							sortOrder);
			break;
			
		case MESSAGE_LIST:
			queryBuilder.setTables("messages_list");
			cursor =
					queryBuilder.query(
							mDBHelper.getWritableDatabase(),
							projection, 
							selection,
							selectionArgs, 
							null,
							null, 
							sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);	
		}
		// Ties the cursor to the queried URI, so a notifyChange on it from insert, delete or
		// update tells the cursor's observers to reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}


	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri uri_while_insert;
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB;
		long id = 0;
		// Only the three table URIs accept inserts; a row URI such as .../recent_calls/3 throws.
		if (MESSAGE_THREAD_SINGLE == uriType) {
			sqlDB = mDBHelper.getWritableDatabase();
			id = sqlDB.insert("messages", null, values);
		
			getContext().getContentResolver().notifyChange(uri, null);		// to refresh cursor if any binded with this uri.
			// The returned URI is the table's URI with the row id, e.g. ".../messages/42"; the
			// id is -1 when the insert fails.
			uri_while_insert = Uri.withAppendedPath(uri, String.valueOf(id));
		}
		else if (RECENTS == uriType) {
			sqlDB = mDBHelper.getWritableDatabase();
			id = sqlDB.insert("recent_calls", null, values);
			getContext().getContentResolver().notifyChange(uri, null);		// to refresh cursor if any binded with this uri.
			uri_while_insert = Uri.withAppendedPath(uri, String.valueOf(id));
		}
		else if (MESSAGE_LIST == uriType) {
			sqlDB = mDBHelper.getWritableDatabase();
			id = sqlDB.insert("messages_list", null, values);
			getContext().getContentResolver().notifyChange(uri, null);		// to refresh cursor if any binded with this uri.
			uri_while_insert = Uri.withAppendedPath(uri, String.valueOf(id));
		}
		else
			throw new IllegalArgumentException("Unknown URI: " + uri);
		return uri_while_insert;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only the messages and messages_list table URIs delete rows, and a null selection deletes
		// every row of that table. Any other URI deletes nothing but still sends a change
		// notification.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = mDBHelper.getWritableDatabase();
		int rowsDeleted = 0;
		switch (uriType) {
		case MESSAGE_THREAD_SINGLE:
			rowsDeleted = sqlDB.delete("messages", selection, 
					selectionArgs);
			break;
			
		case MESSAGE_LIST:
			rowsDeleted = sqlDB.delete("messages_list", selection, 
					selectionArgs);
			break;
		default:
		}
		getContext().getContentResolver().notifyChange(uri, null);		// to refresh cursor if any binded with this uri.
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		// Only the recent_calls row URI narrows by id; the other table URIs update whatever the
		// caller's selection matches, and a null selection updates every row.
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = mDBHelper.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
		case MESSAGE_THREAD_SINGLE:
			rowsUpdated =
			sqlDB.update("messages", 
					values, 
					selection,
					selectionArgs);
				break;
			case RECENTS_ID:
				String id = uri.getLastPathSegment();
				
				// With no caller selection the row id alone matches; otherwise both must hold,
				// e.g. "_id=7 and (" followed by the caller's selection and ")".
				if (TextUtils.isEmpty(selection)) {
					rowsUpdated =
							sqlDB.update("recent_calls", 
									values, 
									"_id=" + id, 
									null);
					break;
				} else {
					rowsUpdated =
					sqlDB.update("recent_calls", 
							values, 
							"_id=" + id
							+ " and (" 
							+ selection + ")",
							selectionArgs);
				}
				break;
			case RECENTS:
				rowsUpdated =
				sqlDB.update("recent_calls", 
						values, 
						selection,
						selectionArgs);
				break;
			case MESSAGE_LIST:
				rowsUpdated =
				sqlDB.update("messages_list", 
						values, 
						selection,
						selectionArgs);
				break;
			default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);		// to refresh cursor if any binded with this uri.
		return rowsUpdated;
	}
 
}

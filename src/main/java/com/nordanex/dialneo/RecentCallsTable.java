/*
 * Column names and the create statement for the recent_calls table.
 */
package com.nordanex.dialneo;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema for the call history; the call screens insert a row when a call starts and update it
 * by _id when it ends.
 */
public class RecentCallsTable {

	    public static final String TABLE_NAME = "recent_calls";
	    public static final String COLUMN_ID = "_id";
	    public static final String COLUMN_CONTACT_ID = "contact_id";
	    /**
	     * 0, 1 and 2 map to the Outgoing, Incoming and Missed labels of the Recents page.
	     */
	    public static final String COLUMN_CALL_TYPE = "call_type";
	    public static final String COLUMN_PHONE_NUMBER = "phone_number";
	    public static final String COLUMN_CONTACT_NAME = "contact_name";
	    public static final String COLUMN_CALL_UID = "call_uid";
	    public static final String COLUMN_CALL_COST_CURRENCY = "call_cost_currency";
	    /**
	     * Stored as real, with its currency in a separate column.
	     */
	    public static final String COLUMN_CALL_COST = "call_cost";
	    public static final String COLUMN_CALL_DATE = "call_date";
	    /**
	     * Seconds; the default 0 makes a row inserted at call start read 0:00 until it is updated.
	     */
	    public static final String COLUMN_CALL_DURATION = "call_duration";

	    // Database creation sql statement
	    private static final String TABLE_CREATE_QUERY = "create table if not exists " + TABLE_NAME + "(" +
	    		COLUMN_ID + " integer primary key autoincrement, " +
	    		COLUMN_CONTACT_ID + " integer, " +
	    		COLUMN_CALL_TYPE + " integer, " +
	    		COLUMN_PHONE_NUMBER + " text, " +
	    		COLUMN_CONTACT_NAME + " text, " +
	    		COLUMN_CALL_UID + " text, " +
	    		COLUMN_CALL_COST_CURRENCY + " text, " +
	    		COLUMN_CALL_COST + " real, " +
	    		COLUMN_CALL_DATE + " text, " +
	    		COLUMN_CALL_DURATION + " integer default 0" +
	    		");";

	    public static void onCreate(SQLiteDatabase database) {
	        database.execSQL(TABLE_CREATE_QUERY);
	    }

	    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	        // Any version change drops the table, so the whole call history is lost.
	        database.execSQL("drop table if exists " + TABLE_NAME);
	        onCreate(database);
	    }
}

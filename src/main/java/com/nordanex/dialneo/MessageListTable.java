/*
 * Column names and the create statement for messages_list, used by the database helper to create
 * or recreate the table.
 */
package com.nordanex.dialneo;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema for the messages themselves, one row per message; the state and cost are updated by the
 * message's call guid.
 */
public class MessageListTable {

	    public static final String TABLE_NAME = "messages_list";
	    public static final String COLUMN_ID = "_id";
	    public static final String COLUMN_NUMBER = "number_list";
	    public static final String COLUMN_TEXT = "message_text_list";
	    public static final String COLUMN_DATE = "message_date_list";
	    /**
	     * Defaults to 0, which the message adapter shows as still sending until the state is set
	     * to 200 or 407.
	     */
	    public static final String COLUMN_STATE = "message_state_list";
	    public static final String COLUMN_SESSION_ID = "message_session_id";
	    public static final String COLUMN_CALL_COST = "message_call_cost";
	    public static final String COLUMN_CALL_GUID = "message_call_guid";

	    // Database creation sql statement
	    private static final String TABLE_CREATE_QUERY = "create table if not exists " + TABLE_NAME + "(" +
	    		COLUMN_ID + " integer primary key autoincrement, " +
	    		COLUMN_NUMBER + " text not null, " +
	    		COLUMN_TEXT + " text, " +
	    		COLUMN_DATE + " text, " +
	    		COLUMN_STATE + " integer default 0, " +
	    		COLUMN_SESSION_ID + " integer, " +
	    		COLUMN_CALL_COST + " text, " +
	    		COLUMN_CALL_GUID + " text" +
	    		");";

	    /**
	     * "if not exists" makes a repeated call harmless.
	     */
	    public static void onCreate(SQLiteDatabase database) {
	        database.execSQL(TABLE_CREATE_QUERY);
	    }

	    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	        // Any version change, whatever the old and new numbers, drops the table, so every
	        // stored message is lost.
	        database.execSQL("drop table if exists " + TABLE_NAME);
	        onCreate(database);
	    }
}

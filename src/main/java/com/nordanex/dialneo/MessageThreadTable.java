/*
 * Column names and the create statement for the messages table, one row per conversation.
 */
package com.nordanex.dialneo;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema for the conversations, one row per number, holding the last message's text and date.
 */
public class MessageThreadTable {

	    public static final String TABLE_NAME = "messages";
	    public static final String COLUMN_ID = "_id";
	    public static final String COLUMN_NUMBER = "number";
	    public static final String COLUMN_PARTICIPANT = "participant";
	    /**
	     * Starts at 0 for a new conversation.
	     */
	    public static final String COLUMN_MESSAGE_COUNT = "message_count";
	    public static final String COLUMN_MESSAGE_DATE = "message_date";
	    /**
	     * Rows whose text is empty are left out of the Messages page.
	     */
	    public static final String COLUMN_MESSAGE_TEXT = "message_text";

	    // Database creation sql statement
	    private static final String TABLE_CREATE_QUERY = "create table if not exists " + TABLE_NAME + "(" +
	    		COLUMN_ID + " integer primary key autoincrement, " +
	    		COLUMN_NUMBER + " text not null, " +
	    		COLUMN_PARTICIPANT + " text, " +
	    		COLUMN_MESSAGE_COUNT + " integer default 0, " +
	    		COLUMN_MESSAGE_DATE + " text, " +
	    		COLUMN_MESSAGE_TEXT + " text" +
	    		");";

	    public static void onCreate(SQLiteDatabase database) {
	        database.execSQL(TABLE_CREATE_QUERY);
	    }

	    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	        // Any version change drops the table, so every conversation row is lost.
	        database.execSQL("drop table if exists " + TABLE_NAME);
	        onCreate(database);
	    }
}

/*
 * Defines the schema of the opcodegeneral SQLite table, which holds one operator's branding and
 * access settings. These are the op code, main product and brand name, logo and header images as
 * BLOBs, colour strings, an API key and two update timestamps. The column constants are the keys
 * other code uses to write rows, as Branding.add_tosql does. onCreate and onUpgrade take the
 * database handed to a helper's matching callbacks.
 */
package com.nordanex.dialneo.op_code;

import android.database.sqlite.SQLiteDatabase;

public class OpCodeGeneralTable {

		/**
		 * Table name, also used by onUpgrade to drop the table and by Branding to clear it before
		 * each insert.
		 */
		public static final String TABLE_OPCODE_GENERAL = "opcodegeneral";
	    public static final String COLUMN_ID = "_id";
	    public static final String COLUMN_MainProduct = "mainproduct";
	    public static final String COLUMN_OpCode = "opcode";
	    public static final String COLUMN_BrandName = "brandname";
	    public static final String COLUMN_BrandLogo = "brandlogo";
	    public static final String COLUMN_BrandHeader = "brandheader";
	    public static final String COLUMN_BrandFooter = "brandfooter";
	    public static final String COLUMN_BrandBackgroundColour = "brandbackcolor";
	    public static final String COLUMN_BrandForegroundColour = "brandforecolor";
	    public static final String COLUMN_BrandFontColour = "brandfontcolor";
	    /**
	     * Branding stores Date.getTime() here, in milliseconds since the epoch, taken when that
	     * Branding object was constructed.
	     */
	    public static final String COLUMN_LastUpdate = "lastupdate";
	    public static final String COLUMN_ApiKey = "api_key";
	    public static final String COLUMN_MenuColor = "brandmenu";
	    public static final String COLUMN_LastUpdateEpoch = "lastupdate_epoch";

		
	    // Database creation sql statement
	    private static final String TABLE_CREATE_QUERY = "create table if not exists " + OpCodeGeneralTable.TABLE_OPCODE_GENERAL + "(" + 
	    		OpCodeGeneralTable.COLUMN_ID + " integer primary key autoincrement, " + 
	    		OpCodeGeneralTable.COLUMN_OpCode + " text not null, " + 
	    		OpCodeGeneralTable.COLUMN_MainProduct + " text not null, " + 
	    		OpCodeGeneralTable.COLUMN_BrandName + " text not null, " + 
	    		OpCodeGeneralTable.COLUMN_BrandLogo + " BLOB , " + 
	    		OpCodeGeneralTable.COLUMN_BrandHeader + " BLOB , " + 
	    		OpCodeGeneralTable.COLUMN_BrandFooter + " BLOB , " + 
	    		OpCodeGeneralTable.COLUMN_BrandBackgroundColour + " text not null, " + 
	    		OpCodeGeneralTable.COLUMN_BrandForegroundColour + " text not null, " +
	    		OpCodeGeneralTable.COLUMN_ApiKey + " text not null, " + 
	    		OpCodeGeneralTable.COLUMN_MenuColor + " text not null, " +		    		
	    		OpCodeGeneralTable.COLUMN_BrandFontColour + " text not null, " +
	    		OpCodeGeneralTable.COLUMN_LastUpdate + " integer not null ," +
	    		OpCodeGeneralTable.COLUMN_LastUpdateEpoch + " integer not null " +
	    		
	    		");";

	    /**
	     * Because of "if not exists", calling this on a database that already has the table leaves
	     * the table and its rows unchanged.
	     */
	    public static void onCreate(SQLiteDatabase database) {
	        database.execSQL(TABLE_CREATE_QUERY);
	    }

	    /**
	     * Both version numbers are ignored. Every upgrade drops the table and recreates it empty,
	     * so stored branding is gone until it is written again.
	     */
	    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	        database.execSQL("drop table if exists " + TABLE_OPCODE_GENERAL);
	        onCreate(database);
	    }


}

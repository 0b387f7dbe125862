/*
 * Defines the schema of the servers SQLite table, with one row per server holding its type,
 * address, IP address, transport protocol, port, encryption key and concurrent registration count.
 * opcode_utils reads rows by server_type through these names. onCreate and onUpgrade follow the
 * same create-if-missing and drop-and-recreate pattern as OpCodeGeneralTable.
 */
package com.nordanex.dialneo.op_code;

import android.database.sqlite.SQLiteDatabase;

public class ServersTable {
	
		/**
		 * opcode_utils queries this table by the literal "servers", so renaming it here alone
		 * would break those reads.
		 */
		public static final String TABLE_NAME = "servers";
	    public static final String COLUMN_ID = "_id";
	    public static final String COLUMN_ServerType = "server_type";
	    public static final String COLUMN_ServerAddress = "server_address";
	    public static final String COLUMN_ServerIPAddress = "server_ip_address";
	    public static final String COLUMN_ServerTransportProtocol = "server_protocol";
	    public static final String COLUMN_ServerPort = "server_port";
	    public static final String COLUMN_ServerEncKey = "server_enc_key";
	    public static final String COLUMN_ServerConcurrentRegistrations = "server_conc_reg";


	    // Database creation sql statement
	    private static final String TABLE_CREATE_QUERY = "create table if not exists " + ServersTable.TABLE_NAME + "(" + 
	    		ServersTable.COLUMN_ID + " integer primary key autoincrement, " + 
	    		ServersTable.COLUMN_ServerType + " text not null, " + 
	    		ServersTable.COLUMN_ServerAddress + " text not null, " + 
	    		ServersTable.COLUMN_ServerIPAddress + " text not null, " +	    				
	    		ServersTable.COLUMN_ServerTransportProtocol + " text not null, " + 
	    		ServersTable.COLUMN_ServerPort + " integer not null, " + 
	    		ServersTable.COLUMN_ServerEncKey + " text not null, " + 
	    		ServersTable.COLUMN_ServerConcurrentRegistrations + " integer not null " + 
	    		
	    		");";

	    /**
	     * Repeated calls leave an existing table and its rows untouched because of "if not
	     * exists".
	     */
	    public static void onCreate(SQLiteDatabase database) {
	        database.execSQL(TABLE_CREATE_QUERY);
	    }

	    /**
	     * The version numbers are not used; the table is always dropped and recreated empty,
	     * losing every server row.
	     */
	    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	        database.execSQL("drop table if exists " + ServersTable.TABLE_NAME);
	        onCreate(database);
	    }


}

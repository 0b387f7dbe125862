/*
 * Opens the app's single SQLite file and hands schema work to the table classes. On first creation
 * each table class creates its table. When the stored version is below DATABASE_VERSION, each
 * class gets onUpgrade with the old and new numbers, in the same fixed order.
 */
package com.nordanex.dialneo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordanex.dialneo.op_code.APIAplicationTable;
import com.nordanex.dialneo.op_code.CodecsTable;
import com.nordanex.dialneo.op_code.IVRApplicationTable;
import com.nordanex.dialneo.op_code.OpCodeBrandingTable;
import com.nordanex.dialneo.op_code.OpCodeGeneralTable;
import com.nordanex.dialneo.op_code.ServersTable;

public class DialNeoDBHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "dialneo.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an older file; a file
	 * at version 9 opens with oldVersion 9 and newVersion 10.
	 */
	private static final int DATABASE_VERSION = 10;

	public DialNeoDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		MessageThreadTable.onCreate(db);
		RecentCallsTable.onCreate(db);
		MessageListTable.onCreate(db);
		OpCodeGeneralTable.onCreate(db);
		OpCodeBrandingTable.onCreate(db);
		IVRApplicationTable.onCreate(db);
		APIAplicationTable.onCreate(db);
		CodecsTable.onCreate(db);
		ServersTable.onCreate(db);
				
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table class is called whether or not its own schema changed, so each one has to
		// check the version numbers itself.
		MessageThreadTable.onUpgrade(db, oldVersion, newVersion);
		RecentCallsTable.onUpgrade(db, oldVersion, newVersion);
		MessageListTable.onUpgrade(db, oldVersion, newVersion);
		OpCodeGeneralTable.onUpgrade(db, oldVersion, newVersion);
		OpCodeBrandingTable.onUpgrade(db, oldVersion, newVersion);
		IVRApplicationTable.onUpgrade(db, oldVersion, newVersion);
		APIAplicationTable.onUpgrade(db, oldVersion, newVersion);
		CodecsTable.onUpgrade(db, oldVersion, newVersion);
		ServersTable.onUpgrade(db, oldVersion, newVersion);
		
	}

}

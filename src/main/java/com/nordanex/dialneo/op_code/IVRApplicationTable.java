/*
 * Defines the schema of a SQLite table of IVR entries, each with a purpose, country, city and
 * number stored as text. onCreate runs the create statement, and onUpgrade drops the table and
 * builds it again empty, with no seed rows.
 */
package com.nordanex.dialneo.op_code;

import android.database.sqlite.SQLiteDatabase;

public class IVRApplicationTable {
    public static final String TABLE_NAME = "ivrapplication";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_IVRPurpose = "ivr_purpose";
    public static final String COLUMN_IVRCountry = "ivr_country";
    public static final String COLUMN_IVRCity = "ivr_city";
    public static final String COLUMN_IVRNumber = "ivr_number";

    /**
     * The number is a text column, so leading zeros or a plus sign are kept as written. All four
     * fields are not null.
     */
    private static final String TABLE_CREATE_QUERY = "create table if not exists " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_IVRPurpose + " text not null, "
            + COLUMN_IVRCountry + " text not null, "
            + COLUMN_IVRCity + " text not null, "
            + COLUMN_IVRNumber + " text not null " +
            ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE_QUERY);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Neither version number is checked, so every upgrade removes all stored IVR rows.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}

/*
 * Defines the schema of a SQLite table of API entries, each with a brand, purpose and URL as text
 * and a type as an integer. onCreate runs the create statement, and onUpgrade drops the table and
 * builds it again empty.
 */
package com.nordanex.dialneo.op_code;

import android.database.sqlite.SQLiteDatabase;

public class APIAplicationTable {
    public static final String TABLE_NAME = "apiapplication";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_APIPurpose = "api_purpose";
    public static final String COLUMN_APIType = "api_type";
    public static final String COLUMN_APIURL = "api_url";
    public static final String COLUMN_APIBrand = "api_brand";


    /**
     * The if-not-exists clause lets this run on a database that already has the table. Every
     * column except the id is not null, so each insert must supply all four values.
     */
    private static final String TABLE_CREATE_QUERY = "create table if not exists " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_APIBrand + " text not null, "
            + COLUMN_APIPurpose + " text not null, "
            + COLUMN_APIURL + " text not null, "
            + COLUMN_APIType + " integer not null " +
            ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE_QUERY);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Neither version number is checked, so any upgrade discards all stored API rows.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}

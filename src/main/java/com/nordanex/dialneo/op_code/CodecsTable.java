/*
 * Defines a SQLite table of media codecs, each with a name, a purpose label, an integer switch and
 * an integer priority, and seeds it with a fixed list. onCreate creates the table and then inserts
 * sixteen audio rows through initvalues. onUpgrade drops the table and calls onCreate. After an
 * upgrade the table therefore holds only the seeded rows again, and any switch or priority values
 * stored earlier are lost.
 */
package com.nordanex.dialneo.op_code;

import android.database.sqlite.SQLiteDatabase;

public class CodecsTable {
    public static final String TABLE_NAME = "media_codecs";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CodecName = "codec_name";
    public static final String COLUMN_CodecPurpose = "codec_purpose";
    public static final String COLUMN_CodecSwitch = "codec_switch";
    public static final String COLUMN_CodecPriority = "codec_priority";

    /**
     * Switch and priority are integers and the two text columns are not null, so every insert has
     * to give all four values.
     */
    private static final String TABLE_CREATE_QUERY = "create table if not exists " + TABLE_NAME + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_CodecName + " text not null, "
            + COLUMN_CodecPurpose + " text not null, "
            + COLUMN_CodecSwitch + " integer not null, "
            + COLUMN_CodecPriority + " integer not null " +
            ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE_QUERY);
        // Call this only when the table is absent or was just dropped. The create is if-not-exists
        // but the inserts always run, so a second call adds another copy of all sixteen rows.
        initvalues(database);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Neither version number is checked. Every upgrade rebuilds the table from the seed list
        // in initvalues.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Inserts sixteen rows, all with purpose AUDIO, switch 0 and priority 100, so no codec starts
     * with a higher priority than another. On a newly created table they get ids 1 to 16 in
     * statement order.
     */
    static void initvalues(SQLiteDatabase db) {
        // Column names are written here as literals rather than through the COLUMN_ constants.
        // Renaming a constant therefore also means editing each of these statements.
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('G729A', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('G729B', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('G711 ALaw', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('G711 ULaw', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('G723', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('SPEEX_NB', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('SPEEX_WB', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('GSM', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('AMR_NB_OA', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('AMR_NB_BE', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('SPEEX_UWB', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('ILBC', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('G722', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('OPUS', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('BV16', 'AUDIO', 0, 100)");
        db.execSQL("insert into " + TABLE_NAME + "(codec_name , codec_purpose , codec_switch , codec_priority) values('BV32', 'AUDIO', 0, 100)");
    }
}

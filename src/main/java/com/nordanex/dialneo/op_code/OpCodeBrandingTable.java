/*
 * Defines the SQLite table that holds one operator's full branding: a row id, the brand name, two
 * logo images stored as blobs and text colour values. Its onCreate and onUpgrade hooks are static
 * methods for a database helper to call, and initThemevalues reads the columns through these
 * constants.
 */
package com.nordanex.dialneo.op_code;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class OpCodeBrandingTable {
	public static final String TABLE_NAME =      "opcode_branding";
	 /**
	  * BaseColumns._ID gives the standard "_id" column name that Android cursor adapters look for.
	  */
	 public static final String COLUMN_ID =       BaseColumns._ID;
	 public static final String COLUMN_BrandName =                   "brandname";
	 /**
	  * Stored as a BLOB; initThemevalues decodes it with BitmapFactory, as it does the square
	  * logo.
	  */
	 public static final String COLUMN_BrandLogo =                   "brandlogo";
	 public static final String COLUMN_BrandInfobarBackgroundColour =          "brand_infobar_background_colour";
	 public static final String COLUMN_BrandInfobarFontColour =           "brand_infobar_font_colour";	
	 public static final String COLUMN_BrandAppSquareLogo =               "brand_app_squareLogo";	
	 public static final String COLUMN_BrandLogoBackgroundColour =           "brand_logo_background_colour";
	 public static final String COLUMN_BrandMainFontColour =          "brand_main_font_colour";
	 /**
	  * This SQL column name is not simply the constant name in lower case, so queries must use the
	  * constant rather than a typed-out name.
	  */
	 public static final String COLUMN_BrandSecondaryFontColour=                    "brand_decondary_font_colour";
	 public static final String COLUMN_BrandSecondaryBackgroundColour=                    "brand_secondary_background_colour";
	 public static final String COLUMN_BrandDialpadColour=                    "brand_dialpad_colour";
	 public static final String COLUMN_BrandDialpadFontColour=                    "brand_dialpad_font_colour";
	 public static final String COLUMN_BrandSelectedDialpadColour=                    "brand_selected_dialpad_colour";

	 public static final String COLUMN_BrandMainBackgroundColour=                    "brand_main_background_colour";
	 public static final String COLUMN_BrandMenuitemColour=                    "brand_menuitem_colour";
	 public static final String COLUMN_BrandMenuitemFont=                    "brand_menuitem_font";
	 public static final String COLUMN_BrandSelectedmenuitemColour=                    "brand_selectedmenuitem_colour";
	 public static final String COLUMN_BrandSelectedmenuitemFontColour=                    "brand_selectedmenuitem_font_colour";
	 public static final String COLUMN_BrandSelectedItemColour=                    "brand_selected_item_colour";
	 public static final String COLUMN_BrandSelectedItemFontColour=                    "brand_selected_item_font_colour";
	 public static final String COLUMN_BrandNonselecteditemColour=                    "brand_nonselecteditem_colour";
	 public static final String COLUMN_BrandNonselecteditemFontColour=                    "brand_nonselecteditem_font_colour";
	 public static final String COLUMN_BrandHeaderColour=                    "brand_header_colour";
	 public static final String COLUMN_BrandHeaderFontColour=                    "brand_header_font_colour";

	 /**
	  * Builds 24 columns: the autoincrement id plus 23 brand columns. "if not exists" makes
	  * onCreate safe to run against a database that already has the table.
	  */
	 private static final String TABLE_CREATE_QUERY =  "create table if not exists "
		     + TABLE_NAME // table name
		 + "("
		 + COLUMN_ID + " integer primary key autoincrement, "// column 1: id
		 + COLUMN_BrandName + " text , "
		 + COLUMN_BrandLogo + " BLOB , "
		 + COLUMN_BrandInfobarBackgroundColour+ " text , "
		 + COLUMN_BrandInfobarFontColour + " text , " + 
		 				
		 				
		 
		 COLUMN_BrandAppSquareLogo + " BLOB , " + 

		 COLUMN_BrandLogoBackgroundColour + " text , " +
		 COLUMN_BrandMainFontColour + " text , " +
		 COLUMN_BrandSecondaryFontColour + " text , " +
		 COLUMN_BrandSecondaryBackgroundColour + " text , " +
		 COLUMN_BrandDialpadColour + " text , " +
		 COLUMN_BrandDialpadFontColour + " text , " +
		 COLUMN_BrandSelectedDialpadColour+ " text , " +
		 COLUMN_BrandMainBackgroundColour + " text , " +
		 COLUMN_BrandMenuitemColour + " text , " +
		 COLUMN_BrandMenuitemFont+ " text , " +
		 COLUMN_BrandSelectedmenuitemColour + " text , " +
		 COLUMN_BrandSelectedmenuitemFontColour + " text , " +
		COLUMN_BrandSelectedItemColour + " text , " +
		COLUMN_BrandSelectedItemFontColour + " text , " +
		COLUMN_BrandNonselecteditemColour + " text , " +
		COLUMN_BrandNonselecteditemFontColour + " text , " +
		COLUMN_BrandHeaderColour + " text , " +
		COLUMN_BrandHeaderFontColour + " text " 
		+ " );" ;
	 /**
	  * Executes the single create statement; it changes nothing if the table already exists.
	  */
	 public static void onCreate(SQLiteDatabase database) {
	      database.execSQL(TABLE_CREATE_QUERY);

	    }

	    /**
	     * Ignores both version numbers and drops the table, so any version change discards the
	     * stored branding until it is written again.
	     */
	    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
	       int newVersion) {

	      database.execSQL("drop table if exists " + TABLE_NAME);
	      onCreate(database);
	    }
}

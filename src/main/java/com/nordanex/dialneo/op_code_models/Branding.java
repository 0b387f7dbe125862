/*
 * Carries one operator's branding values, fetches its images and saves them as the single row of
 * the opcodegeneral table. Callers fill the public fields, may call getlogo to load the logo and
 * header bytes, then call add_tosql. That method normalises the colour strings, deletes any
 * existing row and inserts this one.
 */
package com.nordanex.dialneo.op_code_models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordanex.dialneo.DialNeoDBHelper;
import com.nordanex.dialneo.op_code.OpCodeGeneralTable;
import com.nordanex.dialneo.utils.WebServiceHelper;

import java.util.Date;

public class Branding {
public String GeneralOpCode;
public String GeneralMainProduct;
public String BrandName;
public String BrandLogoUrl;
public String BrandHeader;
public String BrandForegroundColour;
public String BrandBackgroundColour;
public String BrandFontColour;
public String BrandFooter;
public String api_key;
public String BrandMenu;
public byte[] BrandLogoBitmap;
public byte[] BrandHeaderBitmap;
/**
 * Set to the construction time in milliseconds, so it records when this object was built, not when
 * it is saved.
 */
public long last_update_date;
public long last_update_epoch;
SQLiteDatabase db;
private Context mcontext;

public Branding(Context con) {
	super();
	mcontext=con;
	Date d=new Date();
	last_update_date=d.getTime();
}

/**
 * Loads bytes through WebServiceHelper.getImage for each non-empty URL; a null or empty URL leaves
 * the matching byte array unchanged.
 */
public void getlogo(){
	if(BrandLogoUrl!=null&&BrandLogoUrl.length()>0)	
	    BrandLogoBitmap=WebServiceHelper.getImage(BrandLogoUrl);
	if(BrandHeader!=null&&BrandHeader.length()>0)  
	    BrandHeaderBitmap=WebServiceHelper.getImage(BrandHeader);
	 }

	 /**
	  * BrandBackgroundColour, BrandFontColour, BrandForegroundColour and BrandMenu must be
	  * non-null. A value without '#' gets one prefixed, so "FF0000" becomes "#FF0000". An empty
	  * foreground or menu colour becomes "#CCCCCC", while empty background and font colours stay
	  * empty.
	  */
	 public void add_tosql(){
     if(!BrandBackgroundColour.contains("#")&&BrandBackgroundColour.length()>0)
     	BrandBackgroundColour="#"+ BrandBackgroundColour;
     if(!BrandFontColour.contains("#")&&BrandFontColour.length()>0)
     	BrandFontColour="#"+ BrandFontColour;
     if(!BrandForegroundColour.contains("#")&&BrandForegroundColour.length()>0)
      	BrandForegroundColour="#"+ BrandForegroundColour;
     else if(BrandForegroundColour.length()>0)
        	BrandForegroundColour=BrandForegroundColour;
     else
        	BrandForegroundColour="#CCCCCC";
     if(!BrandMenu.contains("#")&&BrandMenu.length()>0)
        	BrandMenu="#"+ BrandMenu;
     else if(BrandMenu.length()>0)
        	BrandMenu=BrandMenu;
     else
        	BrandMenu="#CCCCCC";
	      DialNeoDBHelper mDBHelper=new DialNeoDBHelper(mcontext);
	      db=mDBHelper.getWritableDatabase();
	      // Deleting every row first keeps at most one branding row in the table.
	      db.delete(OpCodeGeneralTable.TABLE_OPCODE_GENERAL, null, null);
	      ContentValues values=new ContentValues();
	      // The text columns are declared not null, so a null value here makes insert return -1
	      // and store nothing.
	      values.put(OpCodeGeneralTable.COLUMN_MainProduct, GeneralMainProduct);
	      values.put(OpCodeGeneralTable.COLUMN_OpCode, GeneralOpCode);
	      values.put(OpCodeGeneralTable.COLUMN_BrandName, BrandName);
	      // Images at or above the limits (51,200 bytes for the logo, 1,048,576 for the header)
	      // are left out, so those BLOB columns stay null.
	      if(BrandLogoBitmap!=null&&BrandLogoBitmap.length<50*1024)
               values.put(OpCodeGeneralTable.COLUMN_BrandLogo, BrandLogoBitmap);
	      if(BrandHeaderBitmap!=null&&BrandHeaderBitmap.length<1024*1024)
	           values.put(OpCodeGeneralTable.COLUMN_BrandHeader, BrandHeaderBitmap);
	      values.put(OpCodeGeneralTable.COLUMN_BrandBackgroundColour, BrandBackgroundColour); 
	      values.put(OpCodeGeneralTable.COLUMN_BrandFontColour, BrandFontColour);
	      values.put(OpCodeGeneralTable.COLUMN_BrandForegroundColour, BrandForegroundColour);
	      values.put(OpCodeGeneralTable.COLUMN_LastUpdate, last_update_date);
	      values.put(OpCodeGeneralTable.COLUMN_MenuColor, BrandMenu);
	      values.put(OpCodeGeneralTable.COLUMN_LastUpdateEpoch, last_update_epoch);
	      values.put(OpCodeGeneralTable.COLUMN_ApiKey, api_key);
	      db.insert(OpCodeGeneralTable.TABLE_OPCODE_GENERAL, null, values);
	      db.close();
    }

}

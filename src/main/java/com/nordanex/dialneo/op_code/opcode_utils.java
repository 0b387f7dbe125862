/*
 * Reads operator settings back out of the app database for other code. It returns the SIP server's
 * IP address, callback and call-through IVR numbers for a country and city, the full IVR list for
 * one purpose, a server record by type, and an API endpoint by type. Each method opens its own
 * DialNeoDBHelper and readable database and runs one query. It copies the first matching row, or
 * all rows, into plain values or model objects, then closes the cursor and database before
 * returning, so no connection is kept between calls.
 */
package com.nordanex.dialneo.op_code;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordanex.dialneo.DialNeoDBHelper;
import com.nordanex.dialneo.op_code_models.APIApplication;
import com.nordanex.dialneo.op_code_models.IvrApplication;
import com.nordanex.dialneo.op_code_models.ServerItem;

import java.util.ArrayList;

public class opcode_utils {
/**
 * Returns server_ip_address from the first row whose server_type is SIP, or an empty string when
 * no such row exists.
 */
public static String getserveripaddress(Context con)
{
	DialNeoDBHelper dbhelper = new DialNeoDBHelper(con);
	SQLiteDatabase db = dbhelper.getReadableDatabase();
	String res="";
	Cursor c= db.query("servers", null, "server_type='SIP'  ", null, null, null, null);
		
		if (c.moveToFirst()) {
			res=c.getString(c.getColumnIndex("server_ip_address"));
		}		
		c.close();
		db.close();

	return res;
}	

/**
 * Picks a CallBack IVR number for the country. A row whose ivr_city equals city wins at once;
 * otherwise the loop keeps overwriting number, so the last row in cursor order is returned. With
 * rows (Paris, A) then (Lyon, B), city "Paris" gives A, while "Nice" or null gives B. The result
 * is null when the country has no CallBack row.
 */
public static String getcallback(Context con,String city,String country){
		String number=null;
		DialNeoDBHelper dbhelper = new DialNeoDBHelper(con);
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		String selection = "ivr_country=? and ivr_purpose=?";
		String[] selectionArgs = new String[]{ country, "CallBack"};	
		Cursor c = db.query("ivrapplication", null, selection, selectionArgs, null, null, null);
		while(c.moveToNext()){
			if(city!=null&&city.equals(c.getString(c.getColumnIndex("ivr_city")))){
				number = c.getString(c.getColumnIndex("ivr_number"));
				break;
			}
			number = c.getString(c.getColumnIndex("ivr_number"));
			//we dont have any city that machets the country so we are going to return the last added
		}
		c.close();
		db.close();
		return number;
		
	}
	
	/**
	 * Same selection rules as getcallback, applied to rows whose ivr_purpose is CallThrough.
	 */
	public static String getCallTrough(Context con,String city , String country){
		
		String number=null;
		DialNeoDBHelper dbhelper = new DialNeoDBHelper(con);
		SQLiteDatabase db = dbhelper.getReadableDatabase();

		String selection = "ivr_country=? and ivr_purpose=?";
		String[] selectionArgs = new String[]{ country, "CallThrough"};	
		Cursor c = db.query("ivrapplication", null, selection, selectionArgs, null, null, null);
		while(c.moveToNext()){
			if(city!=null&&city.equals(c.getString(c.getColumnIndex("ivr_city")))){
				number = c.getString(c.getColumnIndex("ivr_number"));
				break;
			}
			number = c.getString(c.getColumnIndex("ivr_number"));
			//we dont have any city that machets the country so we are going to return the last added
		}
		c.close();
		db.close();
		return number;
	}
	/**
	 * Returns every CallBack row when iscallback is true, otherwise every CallThrough row, sorted
	 * by country with Android's locale-aware LOCALIZED collation. The list is empty, not null,
	 * when nothing matches.
	 */
	public static ArrayList<IvrApplication> getAll_IVR_options(Context con,boolean iscallback){
		ArrayList<IvrApplication> resluts = new ArrayList<IvrApplication>();
		String selection = "ivr_purpose=?";
		String[] selectionsArgs;
		if(iscallback)
			selectionsArgs=new String[]{"CallBack"};
		else
			selectionsArgs=new String[]{"CallThrough"};
		DialNeoDBHelper dbhelper = new DialNeoDBHelper(con);
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor c= db.query("ivrapplication", null, selection, selectionsArgs, null, null,"ivr_country COLLATE LOCALIZED ASC");
		while(c.moveToNext()){
			IvrApplication ivr=new IvrApplication();
			ivr.number=c.getString(c.getColumnIndex("ivr_number"));
			ivr.city_name=c.getString(c.getColumnIndex("ivr_city"));
			ivr.country_name= c.getString(c.getColumnIndex("ivr_country"));
			resluts.add(ivr);
		}
		c.close();
		db.close();
		return resluts;
	}
	
	/**
	 * Returns the first servers row with the given server_type as a ServerItem, or null when none
	 * matches. The type is bound as an argument, so any type string can be passed.
	 */
	public static ServerItem getsipserver(Context con,String type){
		DialNeoDBHelper dbhelper = new DialNeoDBHelper(con);
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor c= db.query("servers", null, "server_type=? ", new String[]{type}, null, null, null);
		ServerItem item=null;
		if(c.moveToNext()){
			item=new ServerItem();
			item.ServerAddress=c.getString(c.getColumnIndex(ServersTable.COLUMN_ServerAddress));
			item.ConcurrentRegistrations=c.getInt(c.getColumnIndex(ServersTable.COLUMN_ServerConcurrentRegistrations));
			item.ServerEncryptionKey=c.getString(c.getColumnIndex(ServersTable.COLUMN_ServerEncKey));
			item.ServerPort=c.getInt(c.getColumnIndex(ServersTable.COLUMN_ServerPort));
			item.ServerTransportProtocol=c.getString(c.getColumnIndex(ServersTable.COLUMN_ServerTransportProtocol));
			item.ServerType=c.getString(c.getColumnIndex(ServersTable.COLUMN_ServerType));
			item.ServerIpAddress=c.getString(c.getColumnIndex(ServersTable.COLUMN_ServerIPAddress));
		}
		c.close();
		db.close();
		return item;
	}

	/**
	 * The int is turned into a string argument, so APIApplication.TYPE_BALANCE (2) queries
	 * api_type = "2". Returns the first match, or null when there is none.
	 */
	public static APIApplication getApi(Context con,int type){
		DialNeoDBHelper dbhelper = new DialNeoDBHelper(con);
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		Cursor c= db.query("apiapplication", null, "api_type=? ", new String[]{type+""}, null, null, null);
		APIApplication item=null;
		if(c.moveToNext()){
			item=new APIApplication();
			item.APIBrand=c.getString(c.getColumnIndex("api_brand"));
			item.APIPurpose=c.getString(c.getColumnIndex("api_purpose"));
			item.APIURL=c.getString(c.getColumnIndex("api_url"));
			item.type=c.getInt(c.getColumnIndex("api_type"));
		}
		c.close();
		db.close();
		return item;

	}
	
}

/*
 * Reads and writes string and boolean values in one private preferences file. The key constants
 * name the entries that callers pass in. String reads return "" when a key is missing. Boolean
 * reads default to true or false depending on which getter is used. Writes use commit, so they
 * finish before the method returns.
 */
package com.nordanex.dialneo.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {
	public static final String MY_NUMBER = "my_number";
	public static final String MOBILE_VOIP_ENABLED = "mobile_viop_enabled";
	public static final String WIFI_VOIP_ENABLED = "wifi_viop_enabled";
	public static final String ALWAYS_ASK_ENABLED = "always_ask_enabled";
	public static final String OP_CODE_DONE = "op_code_done";
	public static final String USE_TUNNEL = "use_tunnel";
	/**
	 * The file name that every method here shares; changing it would hide all values stored so
	 * far.
	 */
	private static final String pack="com.nordanex.dialno";
	public static String getvalue(String key,Context cont)
	{

		SharedPreferences prefs = cont.getSharedPreferences(pack,
				Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}
	
	public static Boolean getboolvalue(String key,Context cont)
	{

		SharedPreferences prefs = cont.getSharedPreferences(pack,
				Context.MODE_PRIVATE);
		// A key that was never set reads as true.
		return prefs.getBoolean(key, true);
	}
	public static Boolean getboolvalue_falsedef(String key,Context cont)
	{
		SharedPreferences prefs = cont.getSharedPreferences(pack,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(key, false);
	}
	public static void setbooldata(String key,boolean value,Context cont)
	{
		SharedPreferences.Editor editor = cont.getSharedPreferences(pack, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key,value);
		// commit writes synchronously and blocks until the write is done.
		editor.commit();
	}
	public static void setdata(String key,String value,Context cont)
	{
		SharedPreferences.Editor editor = cont.getSharedPreferences(pack, Context.MODE_PRIVATE).edit();
		editor.putString(key,value);
		editor.commit();
	}

}

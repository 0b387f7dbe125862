/*
 * Two helpers around the stored operator setup: one reads the saved operator code from the
 * opcodegeneral table, and the other resets the login and setup preferences.
 */
package com.nordanex.dialneo.op_code;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordanex.dialneo.DialNeoDBHelper;
import com.nordanex.dialneo.utils.SharedPrefHelper;

public class OpCodeDBHelper {
	Context mcontext;
	public OpCodeDBHelper(Context ctx)
	{
		mcontext= ctx;
	}

	/**
	 * Returns the opcode of the first row in opcodegeneral, or null when the table has no rows.
	 */
	public String getopcode()
	{
		String res = null;
		DialNeoDBHelper dbhelper = new DialNeoDBHelper(mcontext);
		SQLiteDatabase db  = dbhelper.getReadableDatabase();	
		String[] columns = new String[]{"opcode"};
		Cursor c = db.query("opcodegeneral",columns, null, null,null, null,null );
		if (c.moveToFirst())
		{			
			res = c.getString(0);
		}
		c.close();
		db.close();
		return res;
	}
	/**
	 * Blanks the username and password and marks operator-code setup as not done. It turns the
	 * mobile, wifi and always-ask options back on and leaves the database rows untouched.
	 */
	public void deteldata()
	{
		SharedPrefHelper.setdata("username", "", mcontext);
		SharedPrefHelper.setdata("password", "", mcontext);
		SharedPrefHelper.setbooldata("op_code_done", false, mcontext);
		SharedPrefHelper.setbooldata("mobile_viop_enabled", true, mcontext);	
		SharedPrefHelper.setbooldata("wifi_viop_enabled", true, mcontext);
		SharedPrefHelper.setbooldata("always_ask_enabled", true, mcontext);
	}

}

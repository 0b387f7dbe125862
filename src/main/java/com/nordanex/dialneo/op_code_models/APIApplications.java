/*
 * Collects APIApplication entries in memory through add_tolist, then replaces the apiapplication
 * table with them in one add_to_sql call.
 */
package com.nordanex.dialneo.op_code_models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordanex.dialneo.DialNeoDBHelper;

import java.util.ArrayList;

public class APIApplications {
ArrayList<APIApplication> api_list;
SQLiteDatabase db;
Context mcontext;

public APIApplications(Context con) {
	super();
	this.mcontext = con;
	api_list=new ArrayList<APIApplication>();
}



public void add_tolist(String brand , String purpose, String url) {
	api_list.add(new APIApplication(brand,purpose,url));
}

 /**
  * Deletes all existing rows first, so the table ends up holding only this list. The list is then
  * cleared, so a second call without new adds leaves the table empty: add two entries and call,
  * and there are 2 rows; call again, and there are 0.
  */
 public void add_to_sql(){
	  DialNeoDBHelper mDBHelper=new DialNeoDBHelper(mcontext);
	  db=mDBHelper.getWritableDatabase();
	  db.delete("apiapplication", null, null);
	  for(int i=0;i<api_list.size();i++){
		APIApplication apiitem=api_list.get(i);
	    ContentValues values=new ContentValues();
	    values.put("api_brand", apiitem.APIBrand);	   
	    values.put("api_purpose", apiitem.APIPurpose);
	    values.put("api_url", apiitem.APIURL);
	    values.put("api_type", apiitem.type);
	    db.insert("apiapplication", null, values);
	   }
	  api_list.clear();
	  db.close();
 }
	
}

/*
 * Buffers IVR access numbers with their city, country and purpose, then replaces the whole
 * ivrapplication table with them. add_to_sql deletes all rows before inserting the buffered
 * entries, so calling it with an empty list leaves the table empty. The buffer is cleared and the
 * database closed at the end.
 */
package com.nordanex.dialneo.op_code_models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordanex.dialneo.DialNeoDBHelper;

import java.util.ArrayList;

public class IVRApplications {
    Context mcontext;
    ArrayList<IvrApplication> ivr_list;
    SQLiteDatabase db;
    public static final String PURPOSE_CAllTROUGH="CallThrough";
    public static final String PURPOSE_CAllBACK="CallBack";

    public IVRApplications(Context con)
    {
        mcontext=con;
        ivr_list=new ArrayList<>();
    }

    public void add_tolist(String city,String country,String purpose,String number)
    {
        ivr_list.add(new IvrApplication(city,country,purpose,number));
    }

    public void add_to_sql()
    {
        DialNeoDBHelper mDBHelper=new DialNeoDBHelper(mcontext);
        // Kept in a field, but closed again at the end of this same call.
        db=mDBHelper.getWritableDatabase();

        // No where clause, so every existing row is removed.
        db.delete("ivrapplication",null,null);
        for (int i = 0; i <  ivr_list.size(); i++)
        {
            IvrApplication ivritem= ivr_list.get(i);
            ContentValues values=new ContentValues();
            values.put("ivr_city",ivritem.city_name);
            values.put("ivr_country",ivritem.country_name);
            values.put("ivr_number",ivritem.number);
            values.put("ivr_purpose",ivritem.purpose);
            db.insert("ivrapplication",null,values);
        }
        ivr_list.clear();
        db.close();
    }
}

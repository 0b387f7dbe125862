/*
 * Collects codec settings in memory and writes them to the media_codecs table in one pass.
 * update_sql first resets every row to priority 100 and switch 0, then updates each listed codec
 * by name, so codecs not added before the call end up with those defaults. The list is emptied
 * afterwards, so each batch is written once.
 */
package com.nordanex.dialneo.op_code_models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordanex.dialneo.DialNeoDBHelper;

import java.util.ArrayList;

public class Codecs {
    Context mcontext;
    ArrayList<CodecItem> CodecList;
    public Codecs(Context con)
    {
        mcontext=con;
        CodecList=new ArrayList<>();
    }

    public void addCodecItem(String name,String purpose,int codecswitch,int codecpriority)
    {
        CodecList.add(new CodecItem(name,purpose,codecswitch,codecpriority));
    }
    public void addCodecItem(CodecItem ob)
    {
        CodecList.add(ob);
    }
    public void update_sql()
    {
        DialNeoDBHelper mDBHelper;

        mDBHelper=new DialNeoDBHelper(mcontext);
        SQLiteDatabase db=mDBHelper.getWritableDatabase();


        ContentValues cv=new ContentValues();
        cv.put("codec_priority",100);
        cv.put("codec_switch",0);
        db.update("media_codecs",cv,null,null);
        for (int i = 0; i <  CodecList.size(); i++)
        {
            CodecItem codec_item= CodecList.get(i);
            ContentValues values=new ContentValues();
            values.put("codec_priority",codec_item.CodecPriority);
            values.put("codec_purpose",codec_item.CodecPurpose);
            values.put("codec_switch",codec_item.CodecSwitch);
            // Rows whose codec_name matches no item stay unchanged; no row is inserted here.
            db.update("media_codecs",values,"codec_name=?",new String[]{codec_item.CodecName});
        }
        CodecList.clear();
        db.close();
    }
}

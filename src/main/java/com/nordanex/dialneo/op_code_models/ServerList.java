/*
 * Buffers ServerItem objects and replaces the contents of the servers table with them. add_to_sql
 * deletes every row first, then inserts one row per buffered item, copying each of its seven
 * fields to a column, so the table ends up matching only the latest batch. The buffer is cleared
 * and the database closed afterwards, so a second call without new items empties the table.
 */
package com.nordanex.dialneo.op_code_models;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nordanex.dialneo.DialNeoDBHelper;

import java.util.ArrayList;

public class ServerList {
    ArrayList<ServerItem> server_list;
    Context mcontext;

    public ServerList(Context context_) {
        mcontext=context_;
        server_list=new ArrayList<>();
    }
    public void add_item(ServerItem ob)
    {
        server_list.add(ob);
    }
    public void add_to_sql()
    {
        DialNeoDBHelper mDBHelper;

        mDBHelper=new DialNeoDBHelper(mcontext);
        SQLiteDatabase db=mDBHelper.getWritableDatabase();

        db.delete("servers",null,null);
        for (int i = 0; i <  server_list.size(); i++)
        {
            ServerItem server_item= server_list.get(i);
            ContentValues values=new ContentValues();
            values.put("server_address",server_item.ServerAddress);
            values.put("server_conc_reg",server_item.ConcurrentRegistrations);
            values.put("server_enc_key",server_item.ServerEncryptionKey);
            values.put("server_port",server_item.ServerPort);
            values.put("server_protocol",server_item.ServerTransportProtocol);
            values.put("server_type",server_item.ServerType);
            values.put("server_ip_address",server_item.ServerIpAddress);
            db.insert("servers",null,values);
        }
        server_list.clear();
        db.close();
    }
}

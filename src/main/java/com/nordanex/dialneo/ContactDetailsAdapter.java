/*
 * Turns a contact's phone rows into a sectioned list in which each number sits under a header
 * naming its type. The constructor hands the cursor to the base adapter. processCursorRow turns
 * the current row into a header entry and a number entry, and getItemView binds the number entries
 * to views.
 */
package com.nordanex.dialneo;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class ContactDetailsAdapter extends SectionedListAdapter {
    /**
     * The number entry; headers use a plain ListItemInfo holding the type text.
     */
    private class DialNeoDetailInfo extends ListItemInfo {
        String mPhoneNumber;

        DialNeoDetailInfo(String phoneNumber) {
            super(TYPE_ITEM, null);
            mPhoneNumber = phoneNumber;
        }
    }


    public ContactDetailsAdapter(Activity context, Cursor cursor) {
        super(context);

        swapCursor(cursor);
    }

    void processCursorRow(Cursor in) {
        // 1. get the category type
        int   Category = in.getInt(in.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
        String OptionalName   = in.getString(in.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

        // getTypeLabel gives the localized type name and uses LABEL only for custom types, so a
        // custom type labelled "Boat" shows "Boat".
        String strCategory  = ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(),
                Category,
                OptionalName).toString();


        // 2. extract the number
        String strAddress   = in.getString(in.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

        // 3. put the item in list
        mItemInfoList.add(new ListItemInfo(ListItemInfo.TYPE_HEADER, strCategory));
        // Each row adds a header and then an item. Starting from an empty list, row k's header
        // lands at index 2k and its number at 2k+1.
        mItemInfoList.add(new DialNeoDetailInfo(strAddress));
    }


    View getItemView(int position, View convertView, ViewGroup parent) {
        if (null == convertView)
            convertView = mContext.getLayoutInflater().inflate(R.layout.list_item_detail_value, parent, false);

        TextView contactItemDetail = (TextView)convertView.findViewById(R.id.contact_detail_value);
        // The cast holds only for number entries, the second entry of each pair added in
        // processCursorRow.
        DialNeoDetailInfo dialNeoDetailInfo = (DialNeoDetailInfo)mItemInfoList.get(position);
        contactItemDetail.setText(dialNeoDetailInfo.mPhoneNumber);


        // finally, return the view to Android to present it to the screen
        return convertView;
    }
}

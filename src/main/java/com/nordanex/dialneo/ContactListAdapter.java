/*
 * Builds an alphabetically sectioned contact list with fast-scroll support. swapCursorIndexed
 * needs a cursor sorted on the indexed column; it builds an AlphabetIndexer over that cursor
 * before handing it to the base adapter. processCursorRow adds two entries per row, a letter
 * header or a placeholder followed by the contact, and records in mSectionPositions where each
 * header lands. The SectionIndexer methods use that map to translate between alphabet sections and
 * these doubled list positions.
 */
package com.nordanex.dialneo;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nordanex.dialneo.op_code.CompanyValues;

import java.util.HashMap;
import java.util.Map;

/*
    Uses DialNeoContactInfo, derived from ListItemInfo, for storing data
    Overrides:
        - processCursorRow :    it processes a row from cursor to fill the item info
        - getItemView :         it presents the view with info of its ListItemInfo object
*/

class ContactListAdapter extends SectionedListAdapter implements SectionIndexer {
    String                  mAlphabet;
    AlphabetIndexer         mAlphaIndexer;
    /**
     * Maps the cursor position of a section's first row to the list index of that section's header
     * entry.
     */
    Map<Integer, Integer>   mSectionPositions = new HashMap<Integer, Integer>();


    public ContactListAdapter(Activity context) {
        super(context);
    }

    public void swapCursorIndexed(Cursor c, int sortColumnIndex, String alphabet) {
        mSectionPositions.clear();  // it is regenerated in processCursorRow

        if (null != c) {
            mAlphabet = alphabet;
            // The indexer is replaced only for a non-null cursor. On null, the previous indexer
            // and alphabet stay, so getSections still returns sections.
            mAlphaIndexer = new AlphabetIndexer(c, sortColumnIndex, mAlphabet);
        }

        super.swapCursor(c);

    }

    protected void processCursorRowItem(Cursor cursor, int sectionID) {

        String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

        // Stays null before Honeycomb, or when reading or parsing the thumbnail fails; getItemView
        // then shows the default drawable.
        Uri photoThumbNail = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                String uri = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI));
                photoThumbNail = Uri.parse(uri);
            }
        } catch (Exception ex) {
        }

        long contactID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));

        // 3. put the item in list
        mItemInfoList.add(new DialNeoContactInfo(sectionID, contactID, displayName, photoThumbNail));
    }



    /**
     * Worked example with alphabet " ABC…" and rows Alex, Anna, Ben. Alex is row 0 and starts
     * section 1, so it gets header "A" at index 0, map entry 0→0, and its item at 1. Anna gets a
     * placeholder at 2 and her item at 3. Ben starts section 2, so it gets header "B" at 4, map
     * entry 2→4, and its item at 5.
     */
    void processCursorRow(Cursor cursor) {

        //**********Process section separator row ***********
        // 1. get letter of alphabet the row belongs to
        int sectionID = mAlphaIndexer.getSectionForPosition(cursor.getPosition());

        // 2. if the row is first in its section we need to create a separator for the section
        int sectionPos = mAlphaIndexer.getPositionForSection(sectionID);

        if (cursor.getPosition() == sectionPos) {
            // 2.1. add the new section as separator
            mSectionPositions.put(sectionPos, mItemInfoList.size());
            mItemInfoList.add(new DialNeoContactInfo(sectionID,
                                                     mAlphabet.substring(sectionID, sectionID + 1)));

        } else {
            // The placeholder keeps the two-entries-per-row layout and still carries the section
            // id that getSectionForPosition reads.
            mItemInfoList.add(new DialNeoContactInfo(sectionID));
        }

        //************************************************

        processCursorRowItem(cursor, sectionID);

    }

    View getItemView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.list_item_contacts, parent, false);

            // The brand font colour is applied only when a view is inflated; recycled views
            // already carry it.
            if (CompanyValues.values.brand_main_font_colour != null)
                ((TextView)convertView.findViewById(R.id.contact_item_display_name)).setTextColor(Color.parseColor(CompanyValues.values.brand_main_font_colour));
        }

        DialNeoContactInfo dialNeoContactInfo = (DialNeoContactInfo)mItemInfoList.get(position);

        // 1. Set text for display name
        TextView textView = (TextView)convertView.findViewById(R.id.contact_item_display_name);
        textView.setText(dialNeoContactInfo.mDisplayName);

        // 2. Put the  photo thumbnail
        ImageView imageView = (ImageView)convertView.findViewById(R.id.contact_item_photo_thumbnail);

        if (dialNeoContactInfo.mPhotoThumbNail != null)
            imageView.setImageURI(dialNeoContactInfo.mPhotoThumbNail);
        else
            imageView.setImageResource(R.drawable.nanar_list);

        // finally, return the view to Android to present it to the screen
        return convertView;
    }

    /**
     * Header and placeholder entries are built without a contact id, so their positions return 0.
     */
    public long getContactID(int position) {
        DialNeoContactInfo listItem = (DialNeoContactInfo)mItemInfoList.get(position);
        return listItem.mContactID;
    }

    @Override
    public int getPositionForSection(int section) {
        // In the example above, section 2 (B) maps through the indexer to row 2 and through the
        // map to index 4. A section that no row starts misses the map and gets the list size.
        Integer itemPos = mSectionPositions.get(mAlphaIndexer.getPositionForSection(section));
        return (null == itemPos ? mItemInfoList.size() : itemPos);
    }

    @Override
    public int getSectionForPosition(int position) {
        int sectionID = 0;

        // Every entry is a DialNeoContactInfo, so the cast holds for headers and placeholders too.
        // Positions past the end report the list size as their section.
        if (position < mItemInfoList.size()) {
            DialNeoContactInfo dialNeoContactInfo = (DialNeoContactInfo) mItemInfoList.get(position);
            sectionID = dialNeoContactInfo.mSectionID;
        } else {
            sectionID = mItemInfoList.size();
        }

        return sectionID;
    }

    @Override
    public Object[] getSections() {
        // Null until the first non-null cursor has been indexed.
        return (null == mAlphaIndexer ? null : mAlphaIndexer.getSections());
    }

    /**
     * A single type serves as placeholder, header and contact entry, so every entry carries its
     * section id.
     */
    protected class DialNeoContactInfo  extends ListItemInfo {
        int     mSectionID;
        long    mContactID;
        String  mDisplayName;
        Uri     mPhotoThumbNail;

        DialNeoContactInfo(int sectionID) {
            super(TYPE_PLACEHOLDER, null);
            mSectionID = sectionID;
        }

        DialNeoContactInfo(int sectionID, String header) {
            super(TYPE_HEADER, header);
            mSectionID = sectionID;
        }

        DialNeoContactInfo(int sectionID, long contactID, String displayName, Uri photoThumbNail) {
            super(TYPE_ITEM, null);
            mSectionID = sectionID;
            mContactID = contactID;
            mDisplayName = displayName;
            mPhotoThumbNail = photoThumbNail;
        }
    }
}

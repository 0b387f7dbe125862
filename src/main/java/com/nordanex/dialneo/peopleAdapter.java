/*
 * Supplies rows for a contact search list whose content comes only from filtering. Each filter run
 * queries the contacts provider off the UI thread and builds a flat list of header rows and entry
 * rows. publishResults swaps that list into people_list and notifies the view. getView and
 * isEnabled read the row flags, so header rows show a section title and cannot be selected, while
 * entry rows hide their name, photo, number or type as their flags ask.
 */
package com.nordanex.dialneo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class peopleAdapter extends BaseAdapter implements Filterable {
    /**
     * After a filter run publishes non-empty results, this is the list built by filldata itself,
     * not a copy.
     */
    ArrayList<peoplemodelclass> people_list;
    LayoutInflater layoutInflater ;
    Context mcontext ;
    /**
     * The list starts empty, so getCount is 0 until a filter result has been published.
     */
    public peopleAdapter(Context c){
        mcontext=c;
        people_list=new ArrayList<peoplemodelclass>();
        layoutInflater=LayoutInflater.from(c);
    }
    @Override
    public int getCount() {
        return people_list.size();
    }

    @Override
    public Object getItem(int position) {
        return people_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused; every call inflates a fresh row, so nothing from an earlier
        // row can carry over into this one.
        View vi=null;

        peoplemodelclass p=people_list.get(position);
        if(p.isheader){
            vi = layoutInflater.inflate(R.layout.list_item_detail_title, null);
            TextView tv_header=(TextView)vi.findViewById(R.id.detail_item_section);
            tv_header.setText(p.headertext);
            vi.setEnabled(false);

        }else{
            vi = layoutInflater.inflate(R.layout.list_item_people, null);
            ImageView con_photo=(ImageView)vi.findViewById(R.id.ccontphoto);
            TextView tv_name=(TextView)vi.findViewById(R.id.ccontName);
            TextView tv_number=(TextView)vi.findViewById(R.id.ccontNo);
            TextView tv_type=(TextView)vi.findViewById(R.id.ccontType);

            tv_name.setText(p.name);
            tv_number.setText(p.phone);
            tv_type.setText(p.type);

            if(p.mPhotoThumbNail!=null) {
                con_photo.setImageURI(p.mPhotoThumbNail);
            }else{
                con_photo.setImageResource(R.drawable.nanar_light);
            }
            // Later numbers of the same contact have toshow false, so only their number and type
            // appear beneath the first row.
            if(!p.toshow){
                tv_name.setVisibility(View.GONE);
                con_photo.setVisibility(View.GONE);
            }

            // The send-to row shows only the typed text held in name, since its number and type
            // are placeholders.
            if(p.issendsmsto){
                tv_number.setVisibility(View.GONE);
                tv_type.setVisibility(View.GONE);
            }

        }

        return vi;
    }

    @Override
    public boolean isEnabled(int position) {
        return !people_list.get(position).isheader;
    }

    @Override
    public Filter getFilter() {
        return new MyFilter();
    }

    private  class MyFilter extends Filter{

        /**
         * Runs on the Filter's worker thread, so the provider queries in filldata stay off the UI
         * thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            ArrayList<peoplemodelclass> allMatching=filldata(constraint.toString());
            filterResults.values=allMatching;
            filterResults.count=allMatching.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The old list is cleared first, so a null or empty result
            // leaves the adapter with no rows; filldata itself never returns fewer than two.
            people_list.clear();

            ArrayList<peoplemodelclass> allMatching= (ArrayList<peoplemodelclass>) results.values;
            if(allMatching!=null && !allMatching.isEmpty()) {

                people_list=allMatching;

            }
            notifyDataSetChanged();

        }

        /**
         * Builds rows in a fixed order. For filter "ann" with one matching contact holding two
         * numbers: header "Send to:", the row "ann", header "Phone Contacts", then the contact's
         * first number with toshow true and its second with toshow false.
         */
        ArrayList<peoplemodelclass> filldata(String filter){

            ArrayList<peoplemodelclass> p_list= new ArrayList<peoplemodelclass>();
            peoplemodelclass p= new peoplemodelclass();
            p.isheader=true;
            p.headertext="Send to:";
            p_list.add(p);

            peoplemodelclass p1= new peoplemodelclass();
            p1.issendsmsto=true;
            // Spaces are stripped, so typing "07 123" gives a send-to row named "07123".
            p1.name=filter.replace(" ","");
            p1.type="-";
            p1.phone="-";
            p1.toshow=true;
            p_list.add(p1);



            // The filter string is URI-encoded and appended to the contacts filter URI, so the
            // provider does the matching.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(filter));

            final String[] CONTACTS_SUMMARY_PROJECTION;
            // PHOTO_THUMBNAIL_URI only exists from Honeycomb on, so older releases query just the
            // ID and name and leave the photo null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                CONTACTS_SUMMARY_PROJECTION = new String[]{
                        ContactsContract.Contacts._ID, // 0
                        ContactsContract.Contacts.DISPLAY_NAME,
                };
            } else {
                CONTACTS_SUMMARY_PROJECTION = new String[]{
                        ContactsContract.Contacts._ID, // 0
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                };
            }
            // Keeps contacts with a non-empty name and a phone number; the closing parenthesis
            // appended next balances the opening double parenthesis.
            String selection = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
                    + ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1') AND ("
                    + ContactsContract.Contacts.DISPLAY_NAME + " != '' )";
            selection += " )";
            String sortOrder = ContactsContract.Contacts.DISPLAY_NAME
                    + " COLLATE LOCALIZED ASC";

            Cursor c = mcontext.getContentResolver().query(
                    contactUri,
                    CONTACTS_SUMMARY_PROJECTION, selection, null,
                    sortOrder);
            // The contacts header is added only when the query matched at least one contact, so an
            // empty match leaves just the two send-to rows.
            if(c.getCount()>0){
                peoplemodelclass h2= new peoplemodelclass();
                h2.isheader=true;
                h2.headertext="Phone Contacts";

                p_list.add(h2);
            }


            while (c.moveToNext()) {
                String contact_id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                String contact_name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String photouri =null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    photouri =c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                }

                //Retrieve Phone details for the contact
                ContentResolver cr2 = mcontext.getContentResolver();

                // One query per contact returns that contact's phone rows that have a type, with
                // the ID concatenated unquoted into the selection.
                Cursor cphones = cr2.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.TYPE}
                        ,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contact_id + " AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " NOTNULL "
                        ,null,null);

                boolean firstshown=false;// to identify that frst item should be shown alwos if a contact has more than 1 number. the return value can be number with diff types or duplicated item of same number
                while (cphones.moveToNext()) {
                    String phoneNumber = cphones.getString(cphones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String numberType = cphones.getString(cphones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    peoplemodelclass d=new peoplemodelclass();
                    if(!firstshown){
                        d.toshow=true;
                    }else{
                        d.toshow=false;
                    }
                    firstshown=true;
                    d.phone=phoneNumber;
                    d.name=contact_name;
                    if(photouri!=null) {
                        Uri imgUri = Uri.parse(photouri);
                        d.mPhotoThumbNail =imgUri;
                    }

                    // The query already excludes rows whose TYPE is null, so this check does not
                    // drop any row it returns.
                    if(numberType!=null) {


                        // Maps the stored TYPE code to a label; every code other than 1 (home),
                        // 2 (mobile) and 3 (work) shows as "Other".
                        if (numberType.equals("3")) {
                            d.type = "work";
                        } else if (numberType.equals("1")) {
                            d.type = "Home";

                        }else if (numberType.equals("2")) {
                            d.type = "Mobile";

                        } else {
                            d.type = "Other";

                        }


                        p_list.add(d);
                    }

                }
                // Each per-contact cursor is closed before the outer loop moves on, so at most two
                // cursors are open at once.
                cphones.close();
            }

            c.close();
            return p_list;
        }

    }
}

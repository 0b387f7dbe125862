/*
 * Shows one contact's details and lets the user star, call or message it. onCreate reads the
 * contact id from the launching intent. fillMainInfo then fills the name, photo and star state
 * from the contact's first phone row, and fillDetails lists every phone row and returns the first
 * number with its separators removed. The click handlers read the state those steps leave in
 * mStarred and mMainPhoneNumber: the favorites button flips mStarred and writes it to the contacts
 * provider, and the call button logs a recent-call row before dialing mMainPhoneNumber through
 * SipHelper.
 */
package com.nordanex.dialneo;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanex.dialneo.sip.SipHelper;
import com.nordanex.dialneo.utils.ContactHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactDetailsActivity extends ActionBarActivity {
    SipHelper mSipHelper;
    String mMainPhoneNumber;
    long mContactID;
    int mStarred;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_contact_details);
        actionBar.setDisplayShowCustomEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSipHelper = SipHelper.getInstance(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        // Bundle.getLong yields 0 when the key is absent, so a launch without the selected-contact
        // extra queries contact id 0.
        mContactID = extras.getLong(getString(R.string.key_selected_contact));

        final ImageButton favoritesButton = (ImageButton)findViewById(R.id.favoritesButton);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from the old value before the flip, so a starred contact (1)
                // gets the plain icon because it is about to become unstarred.
                if (1 == mStarred) {
                    favoritesButton.setImageResource(R.drawable.actionbar_favorites);
                } else {
                    favoritesButton.setImageResource(R.drawable.actionbar_favorites_selected);
                }

                // Subtracting from 1 flips 0 to 1 and 1 to 0; this holds because fillMainInfo only
                // ever stores 0 or 1 here.
                mStarred = 1 - mStarred;
                setStarred(mStarred);
            }
        });

        // fillMainInfo sets mStarred, which the favorites handler reads. fillDetails supplies the
        // number the call button dials.
        fillMainInfo();
        mMainPhoneNumber = fillDetails();

        Button callButton = (Button)findViewById(R.id.cheap_call_button);
        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The recent-call row is written before the call starts, and a failed insert is
                // swallowed so the call still goes out.
                ContentValues values = new ContentValues();
                values.put("contact_id", mContactID);
                values.put("call_type", 0);
                values.put("phone_number", mMainPhoneNumber);

                Date currDate = new Date();
                // Formats the current time in the device's default time zone, on a 24-hour clock.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currDateStr = dateFormat.format(currDate);
                values.put("call_date", currDateStr);

                try {
                    getContentResolver().insert(DialNeoContentProvider.RECENT_CALLS_URI, values);
                } catch (Exception e) {}

                // mMainPhoneNumber is the empty string when fillDetails found no phone row for the
                // contact.
                mSipHelper.makeOutgoingCall(ContactDetailsActivity.this, mContactID, mMainPhoneNumber);
            }
        });

        Button messageButton = (Button)findViewById(R.id.cheap_message_button);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the number up again through ContactHelper rather than reusing
                // mMainPhoneNumber. An empty result shows a toast instead of opening the message
                // thread.
                String phoneNumber = ContactHelper.getPhoneFromContact(getApplicationContext(), mContactID);
                if (phoneNumber.length() > 0) {
                    Intent intent = new Intent(ContactDetailsActivity.this, MessageThreadActivity.class);

                    Bundle b = new Bundle();
                    b.putString(getString(R.string.key_participant_number), phoneNumber);

                    intent.putExtras(b);

                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.label_contact_no_number), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow, enabled in onCreate on Honeycomb and later, behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes STARRED (0 or 1) to the aggregate contact row whose _id is mContactID. A failure is
     * only logged, and neither mStarred nor the icon is changed back.
     */
    void setStarred(int starred) {
        ContentValues values = new ContentValues();
        String[] selectionArgs = {Long.toString(mContactID)};

        values.put(ContactsContract.Contacts.STARRED, starred);

        try {
            getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, "_id= ?", selectionArgs);
        } catch (Exception e) {
            Log.e("TAG", e.getLocalizedMessage());
        }
    }

    void fillMainInfo() {
        Uri phonesUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {BaseColumns._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.STARRED,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI};

        String selection = ContactsContract.Data.CONTACT_ID + " = ?";
        String[] selectarg = new String[]{Long.toString(mContactID)};
        // Queries the contact's phone data rows. A contact with no phone number returns no row, so
        // the name, photo and icon keep their layout defaults and mStarred stays 0.
        Cursor cursor = getContentResolver().query(phonesUri, projection, selection, selectarg, null);

        if (cursor.moveToFirst()) {
            TextView displayName = (TextView)findViewById(R.id.contact_display_name);
            displayName.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));

            ImageView imageView = (ImageView)findViewById(R.id.contact_image);

            Bitmap bitmap = null;

            // Any exception while reading, parsing or decoding the photo is swallowed, and the
            // image view keeps what the layout gave it.
            try {
                String uri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                Uri imageUri = Uri.parse(uri);
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);
                imageView.setImageBitmap(bitmap);
            } catch (Exception ex) {
            }

            ImageButton favoritesButton = (ImageButton)findViewById(R.id.favoritesButton);
            // The star state is read from the first row only, and any value other than 1 counts as
            // unstarred.
            if (1 == cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED))) {
                mStarred = 1;
                favoritesButton.setImageResource(R.drawable.actionbar_favorites_selected);
            } else {
                mStarred = 0;
                favoritesButton.setImageResource(R.drawable.actionbar_favorites);
            }
        }

        cursor.close();
    }

    /**
     * Returns the first phone row's number with separators removed, or "" when there are no rows.
     * The same cursor, still on its first row, is then given to the list adapter.
     */
    String fillDetails() {
        String mainPhoneNumber = "";

        Uri phonesUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {BaseColumns._ID,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LABEL};

        String selection = ContactsContract.Data.CONTACT_ID + " = ?";
        String[] selectarg = new String[]{Long.toString(mContactID)};
        String sortOrder =  null;

        Cursor cursor = getContentResolver().query(phonesUri, projection, selection, selectarg, sortOrder);
        if (cursor.moveToFirst()) {
            mainPhoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                /*
                    Strip spaces, '(', ')', '-' and '+' from the number.
                */
            mainPhoneNumber = mainPhoneNumber.replace(" ", "");
            // For example, "+1 (555) 010-2000" becomes "15550102000" after the five replacements.
            mainPhoneNumber = mainPhoneNumber.replace("-", "");
            mainPhoneNumber = mainPhoneNumber.replace("+", "");
            mainPhoneNumber = mainPhoneNumber.replace("(", "");
            mainPhoneNumber = mainPhoneNumber.replace(")", "");
        }

        // The adapter takes the cursor to read its rows, so it is not closed here the way
        // fillMainInfo closes its own.
        ContactDetailsAdapter contactDetailsAdapter = new ContactDetailsAdapter(this, cursor);
        ListView detailList = (ListView)findViewById(R.id.list_details);
        detailList.setAdapter(contactDetailsAdapter);


        return mainPhoneNumber;
    }
}

/*
 * Lists the device contacts that have a non-empty name and a phone number, and filters the list
 * live by the text typed into a search field placed in the action bar. onCreate builds the adapter
 * and fills it once unfiltered. It then wires a text watcher that calls fillList on each change,
 * so every keystroke replaces the adapter's cursor with the result of a fresh Contacts query.
 * Tapping a row opens ContactDetailsActivity with that row's contact id in the extras.
 */
package com.nordanex.dialneo;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

public class ContactSearchActivity extends ActionBarActivity {

	/**
	 * Columns handed to the adapter; fillList passes the DISPLAY_NAME index from this projection.
	 * PHOTO_THUMBNAIL_URI exists only from Honeycomb on, as ContactListAdapter's check expects.
	 */
	private final static String[] CONTACTS_SUMMARY_PROJECTION = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
			? new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Contacts.STARRED, Contacts.LOOKUP_KEY }
			: new String[] {
		    Contacts._ID,
		    Contacts.DISPLAY_NAME,
		    Contacts.PHOTO_THUMBNAIL_URI,
		    Contacts.HAS_PHONE_NUMBER,
		    Contacts.STARRED,
		    Contacts.LOOKUP_KEY
		};
	
	/**
	 * Shared by fillList, which swaps its cursor, and by the item click listener, which maps a
	 * list position back to a contact id through it. It must exist before the first fillList call
	 * in onCreate.
	 */
	protected ContactListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_search);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_friends_search);
		actionBar.setDisplayShowCustomEnabled(true);
		 // Up navigation is only turned on from Honeycomb; the resulting home item tap is handled
		 // in onOptionsItemSelected.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		    actionBar.setDisplayHomeAsUpEnabled(true);
		
		mAdapter = new ContactListAdapter(this);
		// Loads the full list once, before any text has been typed.
		fillList(null);
		
		// The search field belongs to the custom action bar view set just above, so it is looked
		// up there and not in the activity layout.
		EditText searchText = (EditText) actionBar.getCustomView().findViewById(R.id.search_text);       
		searchText.addTextChangedListener( new TextWatcher() {
		     public void  onTextChanged (CharSequence s, int start, int before, int count) {
		             // An empty field shows the full list; any other change filters by the whole
		             // current text.
		             if ( s.length() == 0 ) {
		            	 fillList(null);
		             } else {
		            	 fillList(s.toString());
		             }
		     }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		} );
		// Focus goes to the search field at once, so typing filters without a tap first.
		searchText.requestFocus();
		
		ListView contactList = (ListView) findViewById(R.id.list_search);
        contactList.setAdapter(mAdapter);
        contactList.setOnItemClickListener(
        		new ListView.OnItemClickListener() {
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		                Intent intent = new Intent(getApplicationContext(), ContactDetailsActivity.class);
		                Bundle b = new Bundle();
		                // The contact id is read through the adapter for the tapped position and
		                // stored as a long under the key_selected_contact string, which the
		                // details screen has to read with the same key.
		                b.putLong(getString(R.string.key_selected_contact), mAdapter.getContactID(position));
		                intent.putExtras(b);
		    			startActivity(intent);
		            }
		        }
        );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here; the Home/Up button goes back.
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here without any action.
			return true;
		}
		else if (id == android.R.id.home) {
			super.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Queries the contacts provider and hands the new cursor to the adapter. A null filter uses
	 * CONTENT_URI. Any other string is URI-encoded and appended to CONTENT_FILTER_URI, so "ann
	 * lee" becomes the path segment "ann%20lee" and the provider does the name matching.
	 */
	void fillList(String searchFilter) {
		
		Uri contactUri = null; 
	    if (searchFilter != null) { 
	        contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchFilter));
	    } else {
	        contactUri = Contacts.CONTENT_URI;             
	    }
		// Applied to both the filtered and unfiltered URI, so a contact with a null or empty
		// display name, or with no phone number, never appears.
		String selection = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND (" + Contacts.HAS_PHONE_NUMBER + "='1') AND (" + Contacts.DISPLAY_NAME + " != '' ))";
		// COLLATE LOCALIZED orders names by the device locale's rules rather than by raw character
		// codes.
		String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		
		Cursor cur = getContentResolver().query(contactUri, CONTACTS_SUMMARY_PROJECTION, selection, null, sortOrder);
		// The display-name index is looked up by column name, so it is right for either projection
		// (1 in both). It is passed together with the section string: a leading space, then A to
		// Z.
		mAdapter.swapCursorIndexed(cur, cur.getColumnIndex(Contacts.DISPLAY_NAME), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}
}

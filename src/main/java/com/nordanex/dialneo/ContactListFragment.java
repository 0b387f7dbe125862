/*
 * Lists device contacts that have a display name and a phone number, sorted by name, with a live
 * search box in the action bar. A single loader with id 0 builds its query in onCreateLoader from
 * keyword and from the optional SQL filter given to newInstance. Text changes and the search close
 * button restart that loader, and onLoadFinished hands the new cursor to ContactListAdapter
 * indexed on display name. Tapping a row opens ContactDetailsActivity with that row's contact id.
 * The hosting activity must implement FragmentHolder, because the search bar hides and restores
 * its tabs through it.
 */
package com.nordanex.dialneo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.nordanex.dialneo.UImodels.UIHelper;
import com.nordanex.dialneo.op_code.CompanyValues;

public class ContactListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, TextWatcher {

    /**
     * The request code that onActivityResult checks before showing its toast.
     */
    private static final int REQUEST_CONTACT_DETAILS = 1;

    protected ContactListAdapter mAdapter;
    boolean issearch;
    String keyword = "";
    Activity mActivity;

    /**
     * A raw SQL condition ANDed into the loader's selection; null adds nothing.
     */
    private String mContactFilter = null;
    private static final String ARG_CONTACTS_FILTER = "key_contacts_filter";

    public static ContactListFragment newInstance(String contactFilter) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CONTACTS_FILTER, contactFilter);

        ContactListFragment fragment = new ContactListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * Switches the action bar to the search layout. It hides the tabs, registers this fragment as
     * the text watcher, focuses the field and opens the keyboard. It needs mActivity, set in
     * onCreate, to implement FragmentHolder.
     */
    public void setupactionbar()
    {
        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setCustomView(R.layout.actionbar_friends_search);
        ((FragmentHolder)mActivity).hideTabs();
        actionBar.setDisplayShowCustomEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        final EditText searchText = (EditText) actionBar.getCustomView().findViewById(R.id.search_text);
        searchText.addTextChangedListener(this);
        searchText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
        final ImageButton searchclose = (ImageButton) actionBar.getCustomView().findViewById(R.id.ab_search_close);
        searchclose.setOnClickListener(this);
        if (CompanyValues.values.selected_brand_Item_font_colour != null) {
            int fontcol = Color.parseColor(CompanyValues.values.selected_brand_Item_font_colour);
            searchclose.setColorFilter(fontcol);
            searchText.setTextColor(fontcol);
        }
        if (CompanyValues.values.selected_brand_Item_colour != null) {
            // Brand colour when pressed, transparent otherwise
            StateListDrawable dr = new StateListDrawable();
            // The pressed state is added first because a StateListDrawable uses the first state
            // that matches; the empty state set added after it matches every other case.
            dr.addState(new int[] {
                            android.R.attr.state_pressed
                    },
                    new ColorDrawable(Color.parseColor(CompanyValues.values.selected_brand_Item_colour)));
            dr.addState(new int[] {
            }, new ColorDrawable(Color.TRANSPARENT));
            // setBackground exists only from Jelly Bean on, so older releases use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                searchclose.setBackgroundDrawable(dr);
            } else {
                searchclose.setBackground(dr);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("HockeyApp", "ContactListFragment onCreate");
        super.onCreate(savedInstanceState);
        // Cached for setupactionbar and onClick, which both cast it to FragmentHolder.
        mActivity = getActivity();

        if (getArguments() != null)
            mContactFilter = getArguments().getString(ARG_CONTACTS_FILTER);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contacts_list, container, false);
        // Resize mode lets the list shrink above the keyboard while searching; onDestroy sets a
        // different mode when the fragment goes away.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mAdapter = new ContactListAdapter(getActivity());
        setListAdapter(mAdapter);

        if (CompanyValues.values.brand_main_background_colour != null)
            v.setBackgroundColor(Color.parseColor(CompanyValues.values.brand_main_background_colour));

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the fragment is gone, the window uses pan before Honeycomb and no adjustment from
        // Honeycomb on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader on later resumes, so the current search results
        // survive a pause.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), ContactDetailsActivity.class);

        Bundle b = new Bundle();
        // position indexes the adapter's doubled list, where a header or placeholder position
        // gives contact id 0.
        b.putLong(getString(R.string.key_selected_contact), mAdapter.getContactID(position));

        intent.putExtras(b);
        // The keyboard is hidden before leaving so it does not stay open over the details screen.
        UIHelper.hide_key(getActivity());
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Reloads on every result, before the request code is checked.
        refresh_data();
        // Called from contact details activity
        if (Activity.RESULT_OK == resultCode && REQUEST_CONTACT_DETAILS == requestCode) {
            Toast.makeText(getActivity(), "Make call to " + intent.getStringExtra("number"), Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final String[] CONTACTS_SUMMARY_PROJECTION;
        Uri baseUri;

        // A non-empty keyword switches to the provider's filter URI; for example, keyword "an" is
        // appended to CONTENT_FILTER_URI as an encoded path segment.
        if (keyword.length() > 0)
            baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(keyword));
        else
            baseUri = ContactsContract.Contacts.CONTENT_URI;

        // The thumbnail column is requested only from Honeycomb on, matching the version check in
        // ContactListAdapter.processCursorRowItem.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            CONTACTS_SUMMARY_PROJECTION = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts.STARRED,
                    ContactsContract.Data.LOOKUP_KEY};
        } else {
            CONTACTS_SUMMARY_PROJECTION = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts.STARRED,
                    ContactsContract.Data.LOOKUP_KEY};
        }

        // Show only contacts that have phone numbers
        String selection = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
                + ContactsContract.Contacts.HAS_PHONE_NUMBER + "='1') AND ("
                + ContactsContract.Contacts.DISPLAY_NAME + " != '' )";

        // With the filter "starred=1", the selection becomes "((display_name NOTNULL) AND
        // (has_phone_number='1') AND (display_name != '' ) AND starred=1 )". The filter therefore
        // stays inside the outer parentheses.
        if (mContactFilter != null)
            selection += " AND " + mContactFilter;

        selection += " )";


        // AlphabetIndexer needs rows sorted on the column it indexes, and this name order provides
        // that.
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        return new CursorLoader(
                getActivity(),
                baseUri,
                CONTACTS_SUMMARY_PROJECTION,
                selection,
                null,
                sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        Log.e("sam", "on load finished");
        // Indexing DISPLAY_NAME with a leading space in the alphabet makes the space section 0 and
        // A to Z sections 1 to 26.
        mAdapter.swapCursorIndexed(cursor, cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");


        ListView lv = this.getListView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            lv.setFastScrollAlwaysVisible(true);

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        Log.e("sam", "on cursor reset");
        // Passing null releases the old cursor; the adapter keeps its previous indexer.
        mAdapter.swapCursorIndexed(null, 0, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // isrunning is static, so this clears it for every SectionedListAdapter.
        SectionedListAdapter.isrunning = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty box resets the search.
        if (s.length() == 0)
            clean_search();
        else {
            // Stored for onCreateLoader, which reads it when the restarted loader builds its
            // query.
            keyword = s.toString();
            refresh_data();
        }
    }

    void refresh_data() {
        // restartLoader discards the current loader, so onCreateLoader runs again with the current
        // keyword.
        getLoaderManager().restartLoader(0, null, this);
    }

    public void clean_search() {
        keyword = "";
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_search_close:
                // Closing the search hides the keyboard and restores the standard action bar and
                // tabs before the list reloads without a keyword.
                UIHelper.hide_key(mActivity);
                ((FragmentHolder)mActivity).showstandartactionbar();
                ((FragmentHolder)mActivity).showTabs();
                keyword = "";
                clean_search();
                break;

        }
    }
}

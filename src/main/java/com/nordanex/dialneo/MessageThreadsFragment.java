/*
 * Loads the conversations through a CursorLoader on the content provider, newest date first. Each
 * row shows the participant, with a summary column built in SQL from the date and last text. A tap
 * reads the row's number and opens MessageThreadActivity for it.
 */
package com.nordanex.dialneo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

/**
 * The Messages page: the conversations of the messages table (participant, last text and date);
 * a tap opens that conversation.
 */
public class MessageThreadsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	SimpleCursorAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("No messages yet");
		// "summary" is not a table column but the alias built in the loader's projection, so the
		// two names must match. Flags 0 means the adapter never requeries by itself; the loader
		// delivers each new cursor.
		mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
				new String[] { MessageThreadTable.COLUMN_PARTICIPANT, "summary" },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0);
		setListAdapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter's item is its cursor, moved to that position.
		Cursor c = (Cursor) mAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), MessageThreadActivity.class);
		intent.putExtra(getString(R.string.key_participant_number),
				c.getString(c.getColumnIndex(MessageThreadTable.COLUMN_NUMBER)));
		startActivity(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Conversations with no message yet (a recipient chosen, nothing sent) are not listed.
		String[] projection = { MessageThreadTable.COLUMN_ID, MessageThreadTable.COLUMN_NUMBER,
				MessageThreadTable.COLUMN_PARTICIPANT, MessageThreadTable.COLUMN_MESSAGE_DATE + " || '  ' || "
						+ MessageThreadTable.COLUMN_MESSAGE_TEXT + " AS summary" };
		return new CursorLoader(getActivity(), DialNeoContentProvider.MESSAGE_THREAD_URI, projection,
				MessageThreadTable.COLUMN_MESSAGE_TEXT + " != ''", null,
				MessageThreadTable.COLUMN_MESSAGE_DATE + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
}

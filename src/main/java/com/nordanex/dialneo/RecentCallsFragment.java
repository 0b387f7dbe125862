/*
 * Loads every recent_calls column through a CursorLoader, newest date first, with the higher _id
 * first on equal dates. RecentCallsAdapter binds each row. It shows the stored name or else the
 * number, and fills contact details when contact_id is positive. A detail line gives the type,
 * date, duration and cost.
 */
package com.nordanex.dialneo;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The Recents page: the recent_calls rows, newest first.
 */
public class RecentCallsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	RecentCallsAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("No calls yet");
		mAdapter = new RecentCallsAdapter(getActivity());
		setListAdapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), DialNeoContentProvider.RECENT_CALLS_URI, null, null, null,
				RecentCallsTable.COLUMN_CALL_DATE + " DESC, " + RecentCallsTable.COLUMN_ID + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	/** A call row: the contact's name when contact_id finds one, else the stored name or number. */
	static class RecentCallsAdapter extends DialNeoCursorAdapter {
		/**
		 * call_type indexes this array: 0 Outgoing, 1 Incoming, 2 Missed; any other value gives an
		 * empty label.
		 */
		static final String[] TYPES = { "Outgoing", "Incoming", "Missed" };

		RecentCallsAdapter(Context context) {
			// Starts with no cursor; the loader supplies one through swapCursor.
			super(context, null);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.list_item_recent, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String name = cursor.getString(cursor.getColumnIndex(RecentCallsTable.COLUMN_CONTACT_NAME));
			String number = cursor.getString(cursor.getColumnIndex(RecentCallsTable.COLUMN_PHONE_NUMBER));
			((TextView) view.findViewById(R.id.recentitem_title))
					.setText(name != null && name.length() > 0 ? name : number);
			long contactId = cursor.getLong(cursor.getColumnIndex(RecentCallsTable.COLUMN_CONTACT_ID));
			// Only a positive id looks up the contact; 0 or a negative id leaves the stored name
			// or number.
			if (contactId > 0) {
				fillContactInfo(context, contactId, view);
			}
			int type = cursor.getInt(cursor.getColumnIndex(RecentCallsTable.COLUMN_CALL_TYPE));
			long seconds = cursor.getLong(cursor.getColumnIndex(RecentCallsTable.COLUMN_CALL_DURATION));
			// Duration is in seconds, shown as minutes:seconds, for example 125 gives "2:05".
			String detail = (type >= 0 && type < TYPES.length ? TYPES[type] : "") + "  "
					+ cursor.getString(cursor.getColumnIndex(RecentCallsTable.COLUMN_CALL_DATE)) + "  "
					+ String.format("%d:%02d", seconds / 60, seconds % 60);
			double cost = cursor.getDouble(cursor.getColumnIndex(RecentCallsTable.COLUMN_CALL_COST));
			String currency = cursor.getString(cursor.getColumnIndex(RecentCallsTable.COLUMN_CALL_COST_CURRENCY));
			// The cost appears only with a currency; it prints through double's toString, so 1 and
			// "EUR" give "1.0 EUR".
			if (currency != null && currency.length() > 0) {
				detail += "  " + cost + " " + currency;
			}
			((TextView) view.findViewById(R.id.recentitem_detail)).setText(detail);
		}
	}
}

package com.nordanex.dialneo;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list built from a cursor, one ListItemInfo a row: swapCursor rebuilds the rows through
 * processCursorRow, once for each cursor row. Header and placeholder rows are drawn here, item
 * rows by the subclass's getItemView; only item rows are enabled.
 */
public abstract class SectionedListAdapter extends BaseAdapter {

	/** Set while the rows are being rebuilt. */
	public static boolean isrunning = false;

	protected Activity mContext;
	protected List<ListItemInfo> mItemInfoList = new ArrayList<ListItemInfo>();
	protected Cursor mCursor;

	public SectionedListAdapter(Activity context) {
		mContext = context;
	}

	abstract void processCursorRow(Cursor cursor);

	abstract View getItemView(int position, View convertView, ViewGroup parent);

	/** Takes the cursor (null drops the data) and rebuilds the rows from it. */
	public Cursor swapCursor(Cursor cursor) {
		// Static, so it is shared by every instance and is true while any of them rebuilds.
		isrunning = true;
		Cursor old = mCursor;
		mCursor = cursor;
		// Cleared even for a null cursor, so the list then shows nothing.
		mItemInfoList.clear();
		// An empty cursor fails moveToFirst and adds no rows.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				processCursorRow(cursor);
			} while (cursor.moveToNext());
		}
		isrunning = false;
		notifyDataSetChanged();
		// The old cursor is returned, not closed here.
		return old;
	}

	@Override
	public int getCount() {
		return mItemInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids change whenever the rows are rebuilt.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover every mType value, because getItemViewType returns mType as it stands: types
		// 0..2 need a count of 3.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return mItemInfoList.get(position).mType;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Header and placeholder rows are not clickable, so not all rows are enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mItemInfoList.get(position).mType == ListItemInfo.TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemInfo info = mItemInfoList.get(position);
		if (info.mType == ListItemInfo.TYPE_ITEM) {
			return getItemView(position, convertView, parent);
		}
		if (info.mType == ListItemInfo.TYPE_PLACEHOLDER) {
			// A placeholder is a bare View. A recycled view is reused, since the list passes only
			// views of the same type.
			return convertView != null ? convertView : new View(mContext);
		}
		// A recycled view here is always a header, because each row type has its own view type.
		View v = convertView != null ? convertView
				: mContext.getLayoutInflater().inflate(R.layout.list_item_detail_title, parent, false);
		((TextView) v.findViewById(R.id.detail_item_section)).setText(info.mHeader);
		return v;
	}
}

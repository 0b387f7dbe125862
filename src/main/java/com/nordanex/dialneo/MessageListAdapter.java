package com.nordanex.dialneo;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a conversation (messages_list): the text, whose tag is the row _id that copy and
 * delete read, then the date, the delivery state and the cost once it is known.
 */
public class MessageListAdapter extends DialNeoCursorAdapter {

	/** Set by the fragment right after it stores a message it sent. */
	public boolean isnewview = false;

	public MessageListAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.list_item_message, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView text = (TextView) view.findViewById(R.id.list_message_text);
		text.setText(cursor.getString(cursor.getColumnIndex(MessageListTable.COLUMN_TEXT)));
		// The tag holds a boxed Long, so readers must cast it to Long, not Integer.
		text.setTag(cursor.getLong(cursor.getColumnIndex(MessageListTable.COLUMN_ID)));
		String info = cursor.getString(cursor.getColumnIndex(MessageListTable.COLUMN_DATE)) + "  "
				+ stateLabel(cursor.getInt(cursor.getColumnIndex(MessageListTable.COLUMN_STATE)));
		String cost = cursor.getString(cursor.getColumnIndex(MessageListTable.COLUMN_CALL_COST));
		// While the cost is null or empty, nothing is added, so the line ends at the state.
		if (cost != null && cost.length() > 0) {
			info += "  " + cost;
		}
		((TextView) view.findViewById(R.id.list_message_info)).setText(info);
	}

	/** 0 while sending, 200 when the network accepted it, 407 when it failed. */
	static String stateLabel(int state) {
		switch (state) {
		case 200:
			return "Delivered";
		case 407:
			return "Failed";
		default:
			return "Sending";
		}
	}
}

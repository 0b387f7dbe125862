package com.nordanex.dialneo;

/**
 * One row of a SectionedListAdapter: type 0 is a section header showing its text, 1 an item the
 * subclass draws, 2 an empty placeholder.
 */
public class ListItemInfo {
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_ITEM = 1;
	public static final int TYPE_PLACEHOLDER = 2;

	final int mType;
	/**
	 * Read only for TYPE_HEADER rows; item and placeholder rows may pass null.
	 */
	final String mHeader;

	public ListItemInfo(int type, String header) {
		mType = type;
		mHeader = header;
	}
}

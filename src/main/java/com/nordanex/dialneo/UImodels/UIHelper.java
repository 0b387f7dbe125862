package com.nordanex.dialneo.UImodels;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nordanex.dialneo.R;

import org.doubango.ngn.NgnApplication;

/**
 * Small UI helpers shared by the screens: the keyboard, the notices and the page titles.
 */
public class UIHelper {

	static final String NOT_REGISTERED = "You are not registered. Check your username and password in Settings.";

	/** Page titles by page position, the order of FragmentHolder's pages. */
	static final int[] PAGE_TITLES = { R.string.label_friends, R.string.label_recents,
			R.string.label_keypad, R.string.label_messages, R.string.label_settings };

	/**
	 * When nothing has focus, the decor view's token is used so the keyboard can still be hidden.
	 * Without an input method manager this does nothing.
	 */
	public static void hide_key(Activity activity) {
		View focus = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken()
					: activity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/** The "not registered" notice. */
	public static void showdilog(Context context) {
		showdilog(context, NOT_REGISTERED);
	}

	/**
	 * A dialog on a live activity; a toast for any other context, or an activity that is
	 * finishing, since a dialog needs a window.
	 */
	public static void showdilog(Context context, String message) {
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
		} else {
			// The application context is used here because the given context may be a finishing
			// activity.
			Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The title of the page at pos, or notitle for a position with no page (-1 before a page
	 * is chosen). The boolean is kept for the callers; every caller passes true.
	 */
	public static String gettitle(int pos, boolean fromresources, String notitle) {
		// Any position outside the table gives notitle, not only -1. The fromresources flag is
		// never read.
		if (pos < 0 || pos >= PAGE_TITLES.length) {
			return notitle;
		}
		// Titles are read through NgnApplication's context, so the caller's context plays no part
		// here.
		return NgnApplication.getContext().getString(PAGE_TITLES[pos]);
	}
}

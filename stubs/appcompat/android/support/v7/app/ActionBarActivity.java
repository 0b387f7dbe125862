/* Stand-in for appcompat-v7's ActionBarActivity (not served by any registry here): a support-v4
 * FragmentActivity whose support action bar hands each call to the framework's action bar. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
	private ActionBar mActionBar;

	/** The window's action bar, or null when the window has none. */
	public ActionBar getSupportActionBar() {
		if (mActionBar == null) {
			android.app.ActionBar bar = getActionBar();
			if (bar != null) {
				mActionBar = new ActionBar(bar);
			}
		}
		return mActionBar;
	}
}

/* Stand-in for appcompat-v7's ActionBar (not served by any registry here): each member hands the
 * call to the framework's action bar. */
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Concrete here, unlike appcompat's abstract ActionBar; every call goes straight to the framework
 * action bar.
 */
public class ActionBar {
	@SuppressWarnings("deprecation")
	public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;

	private final android.app.ActionBar mBar;

	ActionBar(android.app.ActionBar bar) {
		mBar = bar;
	}

	public void setCustomView(int resId) {
		mBar.setCustomView(resId);
	}

	public View getCustomView() {
		return mBar.getCustomView();
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		mBar.setDisplayShowCustomEnabled(showCustom);
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public void setBackgroundDrawable(Drawable d) {
		mBar.setBackgroundDrawable(d);
	}

	@SuppressWarnings("deprecation")
	public void setNavigationMode(int mode) {
		mBar.setNavigationMode(mode);
	}

	public void setTitle(CharSequence title) {
		mBar.setTitle(title);
	}

	public void hide() {
		mBar.hide();
	}
}

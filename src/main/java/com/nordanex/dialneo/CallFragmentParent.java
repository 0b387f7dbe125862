package com.nordanex.dialneo;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import org.doubango.ngn.sip.NgnAVSession;

/**
 * What the two call screens share: the call's session, the views of the icon bar and dialpad,
 * the host activity and application context (kept for the events that arrive while the call
 * ends), and the black screen that covers the call while the phone is at the ear.
 */
public class CallFragmentParent extends Fragment {

	protected NgnAVSession mSession;
	protected Activity mActivity;
	protected Context mApplcationContext;
	protected boolean isonhold;

	protected View dialpad_overlay;
	protected View dialpad_click;
	protected View icon_holder;
	protected View blackscreen;
	protected View mutebtn;
	protected View holdbtn;
	protected View speakerbtn;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		// The application context outlives the host activity, so it stays usable for events that
		// arrive after the fragment is detached.
		mApplcationContext = activity.getApplicationContext();
	}

	protected void show_blackscreen() {
		// Does nothing while blackscreen is still null.
		if (blackscreen != null) {
			blackscreen.setVisibility(View.VISIBLE);
		}
	}

	protected void hide_blackscreen() {
		if (blackscreen != null) {
			blackscreen.setVisibility(View.GONE);
		}
	}
}

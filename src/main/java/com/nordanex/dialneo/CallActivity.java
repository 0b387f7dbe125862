package com.nordanex.dialneo;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * The call screen. It hosts CallFragment, or CallFragmentLaw below API 11, which reads the
 * SIP_* extras of this activity's intent.
 */
public class CallActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature requested after the content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_call);
		// Only on a fresh start: after a restore the fragment manager brings the fragment back,
		// and adding another would stack two.
		if (savedInstanceState == null) {
			Fragment fragment = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
					? CallFragmentLaw.newInstance(null, null)
					: CallFragment.newInstance(null, null);
			getSupportFragmentManager().beginTransaction().add(R.id.call_container, fragment).commit();
		}
	}
}

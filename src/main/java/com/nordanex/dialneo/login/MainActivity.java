/*
 * Routes app launch by the stored authorized flag that AuthorizeActivity writes: "true" opens
 * FragmentHolder, anything else, including a missing value, opens EnterActivity.
 */
package com.nordanex.dialneo.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;

import com.nordanex.dialneo.EnterActivity;
import com.nordanex.dialneo.FragmentHolder;
import com.nordanex.dialneo.R;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Class<? extends ActionBarActivity> firstActivity;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String authorized = prefs.getString(getString(R.string.pref_key_authorized), "false");
		
		if ( authorized.equals("true") ) {
			firstActivity = FragmentHolder.class;
		} else {
			firstActivity = EnterActivity.class;
		}
		
		Intent nextActivity = new Intent(getApplicationContext(), firstActivity);
		startActivity(nextActivity);
		// Finishing this routing screen keeps Back from the started screen from returning here.
		finish();
	}
}

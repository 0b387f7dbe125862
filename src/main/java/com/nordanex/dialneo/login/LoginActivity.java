/*
 * Base screen for the login flow: a subclass sets mResourceID, and onCreate inflates that layout,
 * reads the server URL from preferences and wires the next and cancel buttons to attemptLogin and
 * attemptCancel. The subclass supplies attemptLogin and keeps its running LoginBackgroundTask in
 * mAuthTask. The task base creates a fresh HttpWrapper before running and clears mAuthTask when it
 * ends or is cancelled, and showProgress swaps the form for the status view while work is pending.
 */
package com.nordanex.dialneo.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.nordanex.dialneo.R;

/**
 * A login screen that offers login via phone number and password.
 */
public class LoginActivity extends ActionBarActivity {
	/**
	 * Must be set before super.onCreate runs, since onCreate passes it to setContentView.
	 */
	protected int mResourceID;

	// UI references.
	private View mLoginFormView;
	private View mLoginStatusView;
	
	protected String mHostUrl; 

	/**
	 * Keep track of the login task to ensure we can cancel it if requested.
	 */
	protected LoginBackgroundTask mAuthTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title must be removed before setContentView, which follows.
		if ( R.layout.activity_register == mResourceID ) {
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
		}

		setContentView(mResourceID);
		
		// get server url
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to a fixed default host when no URL has been saved.
		mHostUrl = prefs.getString(getString(R.string.pref_key_host_url), "https://203.0.113.10");

		mLoginFormView   = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		
		findViewById(R.id.login_next_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptCancel();
			}
		});
}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}
		return super.onOptionsItemSelected(item);
	}

	private void showSettings() {
	}
	
	public void attemptLogin() {
		/* to be implemented by child class */
	}
	
	/**
	 * Aborting the HTTP request unblocks the background thread; cancel(false) then makes the task
	 * end in onCancelled instead of onPostExecute, which clears mAuthTask and hides the progress
	 * view.
	 */
	public void attemptCancel() {
		if ( mAuthTask != null ) {
			mAuthTask.abortConnection();
			mAuthTask.cancel(false);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	protected void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Both views are made visible first so either fade can run; each listener sets the
			// final visibility, e.g. show=true ends with the status view VISIBLE at alpha 1 and
			// the form GONE.
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
						}
					});

			mLoginFormView.setVisibility(View.VISIBLE);
			mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mLoginFormView.setVisibility(show ? View.GONE   : View.VISIBLE);
		}
	}

	/**
	 * Base class for background tasks used to authenticate the user.
	 */
	public class LoginBackgroundTask extends AsyncTask<Void, Void, DialNeoData> {
		protected Activity mActivity;
		protected HttpWrapper mHttpWrapper;
		
		public LoginBackgroundTask(Activity activity) {
			mActivity = activity;
		}
		
		/**
		 * Relies on onPreExecute having set mHttpWrapper, so it applies to a task already
		 * executed.
		 */
		public void abortConnection() {
			mHttpWrapper.abort();
		}

		@Override
		protected void onPreExecute() {
			mHttpWrapper = HttpWrapper.createInstance( mActivity.getApplicationContext() );
		}

		@Override
		protected DialNeoData doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(final DialNeoData result) {
			// Clearing mAuthTask lets attemptLogin start a new task; subclasses call this after
			// their own handling.
			mAuthTask = null;
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			showProgress(false);
		}
		
		void showErrorMessage(String message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(message);
        	builder.setInverseBackgroundForced(true);
        	builder.setTitle(getString(R.string.label_error_alert_dialog));
        	builder.setIcon(android.R.drawable.ic_dialog_alert);
        	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
            });
        	builder.show();			
		}
	}

}

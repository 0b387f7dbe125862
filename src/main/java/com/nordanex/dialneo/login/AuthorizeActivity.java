package com.nordanex.dialneo.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanex.dialneo.R;

/**
 * Screen where the user enters the PIN for the stored phone number. On success it marks the app as
 * authorized and returns RESULT_OK to the caller.
 */
public class AuthorizeActivity extends LoginActivity {
	/**
	 * Time in milliseconds that the "no code" action stays disabled: 60000 ms is one minute, both
	 * after the screen opens and after each request.
	 */
	private static final int DISABLE_TIMEOUT = 60000;
	private EditText mPinCodeView;
	private TextView mActionNoCode;
	private String mPinCode;
	private String mPhoneNumber;

	// re-enables the "no code" action once DISABLE_TIMEOUT has passed
	private Handler mNoCodeHandler;
	private Runnable mNoCodeRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Must be set before super.onCreate, which passes mResourceID to setContentView.
	    mResourceID = R.layout.activity_authorize;
		
		super.onCreate(savedInstanceState);	

		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.actionbar_authorize);
		actionBar.setDisplayShowCustomEnabled(true);

		mActionNoCode = (TextView) actionBar.getCustomView().findViewById(
				R.id.actionbar_nocode);
		mActionNoCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showProgress(true);
				
				// Setting mAuthTask makes attemptLogin return early until this request finishes or
				// is cancelled.
				mAuthTask = new NocodeBackgroundTask(AuthorizeActivity.this);
				mAuthTask.execute((Void) null);
				
				mActionNoCode.setEnabled(false);
				mActionNoCode.setTextColor(getResources().getColor(R.drawable.dialneo_gray_light));
				
				mNoCodeHandler.postDelayed(mNoCodeRunnable, DISABLE_TIMEOUT);
			}
		});
		// The action starts disabled. The runnable posted below enables it again after
		// DISABLE_TIMEOUT.
		mActionNoCode.setEnabled(false);
		mActionNoCode.setTextColor(getResources().getColor(R.drawable.dialneo_gray_light));
		
		// Created on the UI thread, so the runnable changes the view on that thread.
		mNoCodeHandler = new Handler();
		mNoCodeRunnable = new Runnable() {
			@Override
			public void run() {
				mActionNoCode.setEnabled(true);
				mActionNoCode.setTextColor(getResources().getColor(R.drawable.dialneo_white));
			}
		};
		mNoCodeHandler.postDelayed(mNoCodeRunnable, DISABLE_TIMEOUT);
		
		
		// Set up the login form.
		mPinCodeView = (EditText) findViewById(R.id.login_pin_code);
		mPinCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Both the form's own IME action and IME_NULL (a hardware Enter key) submit the
				// PIN.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});
		mPinCodeView.requestFocus();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Phone number saved on an earlier screen. If none was saved it is an empty string, and
		// that is sent as is.
		mPhoneNumber = prefs.getString(getString(R.string.pref_key_phone_number), "");

		
        // Show the Up button in the action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// Up acts like Back but reports RESULT_CANCELED to the caller.
			case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
				super.onBackPressed();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}
	
	/**
	 * Attempts to authorize with the PIN code entered in the login form.
	 * If the PIN code is missing, the error is presented and no actual
	 * login attempt is made.
	 */
	@Override
	public void attemptLogin() {
		// Only one request runs at a time, and a pending "no code" request counts too.
		if (mAuthTask != null) {
			return;
		}

		// Store values at the time of the login attempt.
		mPinCode = mPinCodeView.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid PIN code.
		if (mPinCode.length() == 0) {
			mPinCodeView.setError(getString(R.string.msg_error_field_required));
			focusView = mPinCodeView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			showProgress(true);
			mAuthTask = new AuthorizeBackgroundTask(AuthorizeActivity.this);
			mAuthTask.execute((Void) null);
		}
	}

	/**
	 * Represents an asynchronous login/registration task used to authenticate
	 * the user.
	 */
	public class AuthorizeBackgroundTask extends LoginBackgroundTask {
		public AuthorizeBackgroundTask(Activity activity) {
			super(activity);
		}

		@Override
		protected DialNeoData doInBackground(Void... params) {
			// The preference key strings double as query parameter names, paired by index with the
			// values below.
			String[] urlParamKeys = { mActivity.getString(R.string.pref_key_phone_number),
									  mActivity.getString(R.string.pref_key_pin_code) };
			String[] urlParamValues = { mPhoneNumber, mPinCode };

			return mHttpWrapper.getDialNeoData(mHostUrl,
 																  getString(R.string.service_name_authorize),
 																  urlParamKeys, urlParamValues, false);
		}

		@Override
		protected void onPostExecute(final DialNeoData result) {
			// Only the exact string "true" counts as success. The preset invalid-content text and
			// any other value fall through to the error dialog.
			if (result.mSuccess.equals("true")) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
				SharedPreferences.Editor ed = preferences.edit();
				
				// Set new authorized state
				ed.putString( getString(R.string.pref_key_authorized), "true");
				
				// store new SIP password
				if ( result.mPassword.length() > 0 ) {
					// An empty password leaves any stored SIP password unchanged.
					ed.putString( getString(R.string.pref_key_sip_password), result.mPassword );
				}
				
				// Written synchronously, before finish, because MainActivity reads the authorized
				// flag on its next start.
				ed.commit(); 

				setResult(Activity.RESULT_OK);
				finish();
			} else {
				showProgress(false);
				showErrorMessage( result.mErrorCode );
				
            }
			// Clears mAuthTask so another attempt can start after a failure.
			super.onPostExecute(result);
		}
	}

	/**
	 * Represents an asynchronous no pin code background task.
	 */
	public class NocodeBackgroundTask extends LoginBackgroundTask {
		public NocodeBackgroundTask(Activity activity) {
			super( activity );
		}

		@Override
		protected DialNeoData doInBackground(Void... params) {
			String[] urlParamKeys = { mActivity.getString(R.string.pref_key_phone_number) };	
			String[] urlParamValues = { mPhoneNumber };
			return mHttpWrapper.getDialNeoData(mHostUrl,
 																  getString(R.string.service_name_nocode),
 																  urlParamKeys, urlParamValues, false);
		}

		@Override
		protected void onPostExecute(final DialNeoData result) {
			// Progress is hidden first so the form comes back whatever the result.
			showProgress(false);
			if ( result.mSuccess.equals("true") ) {
				Context context = getApplicationContext();
				// The PIN reaches the phone number itself; neither it nor the password is shown.
				String text = "Request was sent";
				int duration = Toast.LENGTH_LONG;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
            } else {
            	showErrorMessage( result.mErrorCode );
            }
			super.onPostExecute(result);
		}
	}
}

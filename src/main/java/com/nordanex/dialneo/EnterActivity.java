/*
 * Checks an operator code off the main thread through OPCodeWrapper.parseop_code. On success it
 * marks OP_CODE_DONE, loads the theme values and hands over to the splash; on failure it shows a
 * readable error. Only one check runs at a time: mTask is set when a check starts and cleared when
 * its result arrives, and the button is disabled in between. The button and the keyboard's Go or
 * Enter action start the same check.
 */
package com.nordanex.dialneo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordanex.dialneo.login.RegisterActivity;
import com.nordanex.dialneo.login.splashactivity;
import com.nordanex.dialneo.op_code.OPCodeWrapper;
import com.nordanex.dialneo.utils.SharedPrefHelper;

/**
 * Where the operator code is entered: the provider's configuration for it is fetched and stored
 * by OPCodeWrapper, then the app goes on through the splash.
 */
public class EnterActivity extends ActionBarActivity {

	EditText mCodeView;
	Button mButton;
	ProgressBar mProgress;
	TextView mErrorView;
	/**
	 * Non-null exactly while a check is running; attemptCheck uses it to ignore repeated taps.
	 */
	CheckTask mTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter);
		mCodeView = (EditText) findViewById(R.id.enter_op_code);
		mButton = (Button) findViewById(R.id.enter_button);
		mProgress = (ProgressBar) findViewById(R.id.enter_progress);
		mErrorView = (TextView) findViewById(R.id.enter_error);
		// The splash forwards why a stored configuration was dropped.
		String msg = getIntent().getStringExtra("error_msg");
		if (msg != null) {
			mErrorView.setText(msg);
		}
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptCheck();
			}
		});
		// The phone-number sign-up: RegisterActivity, then AuthorizeActivity, then the main screen.
		findViewById(R.id.enter_sign_up_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(EnterActivity.this, RegisterActivity.class));
			}
		});
		mCodeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is what a hardware Enter key reports, so it starts the check as well.
				if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
					attemptCheck();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Does nothing while a check runs. An empty or all-space code marks the field and starts
	 * nothing; otherwise the old error is cleared before the new check.
	 */
	void attemptCheck() {
		if (mTask != null) {
			return;
		}
		String code = mCodeView.getText().toString().trim();
		if (code.length() == 0) {
			mCodeView.setError(getString(R.string.msg_error_field_required));
			mCodeView.requestFocus();
			return;
		}
		mErrorView.setText("");
		mProgress.setVisibility(View.VISIBLE);
		mButton.setEnabled(false);
		mTask = new CheckTask();
		mTask.execute(code);
	}

	/** The text the user reads for a result of parseop_code other than "ok". */
	static String describe(String result) {
		if ("inet_error".equals(result)) {
			return "No connection to the provider. Check your internet connection and try again.";
		}
		if ("dns_error".equals(result)) {
			return "The provider's server name could not be found. Try again later.";
		}
		if ("last_update_empty".equals(result)) {
			return "OpCode failed. Contact you provider for support.";
		}
		// Any other result string is shown to the user as it was returned.
		return result;
	}

	class CheckTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... codes) {
			// Runs on a background thread; only the first code passed to execute is used.
			return new OPCodeWrapper(getApplicationContext()).parseop_code(codes[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first, so the user can retry after a failure.
			mTask = null;
			mProgress.setVisibility(View.GONE);
			mButton.setEnabled(true);
			// Both "ok" and "Is updated" count as success; every other result goes through
			// describe.
			if ("ok".equals(result) || "Is updated".equals(result)) {
				SharedPrefHelper.setbooldata(SharedPrefHelper.OP_CODE_DONE, true, getApplicationContext());
				new OPCodeWrapper(getApplicationContext()).initThemevalues();
				startActivity(new Intent(EnterActivity.this, splashactivity.class));
				// Finishing keeps Back from returning to code entry.
				finish();
			} else {
				mErrorView.setText(describe(result));
			}
		}
	}
}

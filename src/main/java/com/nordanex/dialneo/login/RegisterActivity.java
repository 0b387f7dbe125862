package com.nordanex.dialneo.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanex.dialneo.FragmentHolder;
import com.nordanex.dialneo.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Registration screen that reuses the parent login flow but collects a country and phone number; a
 * successful register leads to AuthorizeActivity, and a good result from there leads to
 * FragmentHolder.
 */
public class RegisterActivity extends LoginActivity {

    private Spinner 	      mCountryListView;
    private EditText 	   mPhoneNumberView;
    private String		    mCountry;
    private String      mPhoneNumber;
    private String[]			mCountryCodes;
    private int 				  mLocalCountryIndex;
    private String 			mSelectedCountryCode;

    private Handler				   mMsgHandler;

    /**
     * Override parent onCreate for custom UI
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set register activity UI
        mResourceID = R.layout.activity_register;
        // Generate UI
        super.onCreate(savedInstanceState);
        
        // The spinner list is built from these ISO codes; names that are blank or repeated are
        // skipped, and mCountryCodes is then cut to the codes kept, so that a spinner position
        // indexes both.
        mCountryCodes = Locale.getISOCountries(); 

        ArrayList<String> countries = new ArrayList<String>();
        ArrayList<String> countryCodes = new ArrayList<String>();
        
        mLocalCountryIndex = 0;
        // Retrieves country codes for system
        for(int i=0;i<mCountryCodes.length;i++) {
                Locale loc;
            try{
                loc = new Locale("",mCountryCodes[i]);
                String country = loc.getDisplayCountry();

                // A display name is added only once and only if it is not blank, so the country
                // list can be shorter than mCountryCodes.
                if (country.trim().length()>0 && !countries.contains(country)) 
                {
                    	countries.add(country);
                    	countryCodes.add(mCountryCodes[i]);
                }
                
                String localCountry = getResources().getConfiguration().locale.getDisplayCountry();
				if(localCountry.equals(country)){
					// The spinner index of this name, whose first entry was kept.
					mLocalCountryIndex = countries.indexOf(country);
				}
            }catch(Exception e){
                    
            }
        }
        mCountryCodes = countryCodes.toArray(new String[countryCodes.size()]);

        // Gets phone number field
        mPhoneNumberView = (EditText) findViewById(R.id.login_phone_number);
        mPhoneNumberView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // If any implementation of action is done, we should attempt register
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        mSelectedCountryCode="";
        mPhoneNumberView.requestFocus();
        
        // Generate spinner for choosing country
        mCountryListView = (Spinner) findViewById(R.id.country_spinner);
        mCountryListView.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Prefix country code when selecting country code
				mSelectedCountryCode = getCountryPhoneCode(mCountryCodes[position]);
				// The hint shows a prefix such as "+(44) " or, when no pair matches, just the
				// words, since getCountryPhoneCode then returns an empty string.
				String hint = mSelectedCountryCode + " Phone number";
				mPhoneNumberView.setHint(hint);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				return;
			}
        });

        // Set up spinner UI
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.row_spinner, countries);
        mCountryListView.setAdapter(spinAdapter);
        mCountryListView.setSelection(mLocalCountryIndex);

        // Set up message handler
        mMsgHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {    
                Intent myIntent = new Intent(getApplicationContext(), AuthorizeActivity.class);
                startActivityForResult(myIntent, 1);                        
            }
        };

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result but RESULT_OK, including a back press, stays here and hides the progress so
        // the user can try again.
        if (resultCode == RESULT_OK) {
            
            // Go to appropriate activity
            Intent myIntent = new Intent(getApplicationContext(), FragmentHolder.class);
            startActivity(myIntent);
            finish();
        }
        else
        {       
            // Unset progress
            showProgress(false);
        }
    }

    /**
     * Begins login process
     */
    @Override
    public void attemptLogin() {
        // A task already in flight blocks a second submit, so repeated IME actions cannot start
        // duplicate registrations.
        if (mAuthTask != null) {
            return;
        }

        mCountry = mCountryListView.getSelectedItem().toString();
        mPhoneNumber = mPhoneNumberView.getText().toString();

        // Check if phone number was entered
        if (mPhoneNumber.length() == 0){
            mPhoneNumberView.setError(getString(R.string.msg_error_field_required));
            mPhoneNumberView.requestFocus();
        }
        else
        {
            // Show progress animation and start register asynchronous login task
            showProgress(true);
            mAuthTask = new RegisterBackgroundTask(this);
            mAuthTask.execute((Void) null);
        }
    }

    /**
     * Each CountryCodes entry is expected to be "dialCode,isoCode", for example "44,GB" giving
     * "+(44) ". An entry with no comma throws an index exception.
     */
    String getCountryPhoneCode(String countryCode){
            String[] codeList = getResources().getStringArray(R.array.CountryCodes);
            for(int i=0; i<codeList.length; i++){
                    String[] codesPair = codeList[i].split(",");
                    if (codesPair[1].trim().equals(countryCode.trim())){
                            return "+(" + codesPair[0] + ") ";
                    }
            }
            return "";
    }
	
    /**
    * Async authentication task for register service
    */
    public class RegisterBackgroundTask extends LoginBackgroundTask {
        public RegisterBackgroundTask(Activity activity){
            super(activity);
        }

        @Override
        protected DialNeoData doInBackground(Void ... params) {
        	// Keys and values are paired by position, so both arrays must keep the same order.
        	String urlParamKeys[] = {
        			mActivity.getString(R.string.pref_key_country),
        			mActivity.getString(R.string.pref_key_phone_number)
   		 	};
            String urlParamValues[] = {
                    mCountry,
                    mPhoneNumber
            };
            return mHttpWrapper.getDialNeoData(mHostUrl, getString(R.string.service_name_register),
            									  urlParamKeys, urlParamValues, false);
        }

        @Override
        protected void onPostExecute(DialNeoData result) {
        		// Save login data returned from server
            if (result.mSuccess.equals("true")){
            	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            	SharedPreferences.Editor editor = preferences.edit();
				editor.putString(getString(R.string.pref_key_country), mCountry);
            	// Blank values are not written, so an earlier stored phone number or password is
            	// kept instead of being wiped.
            	if (mPhoneNumber.length() > 0)
            		editor.putString(getString(R.string.pref_key_phone_number), mPhoneNumber);
            	if (result.mPassword.length() > 0)
            		editor.putString(getString(R.string.pref_key_sip_password), result.mPassword);
            	editor.commit();

            	// Show PIN code returned from server
            	if (result.mPinCode.length() > 0){
            		Log.e("PIN", result.mPinCode);
            		Toast toast = Toast.makeText(getApplicationContext(), result.mPinCode, Toast.LENGTH_LONG);
            		toast.show();
            	}
            	// Hands off to the main-thread handler, which opens AuthorizeActivity for the next
            	// step.
            	mMsgHandler.sendMessage(new android.os.Message());
            }
            else 
            {
            	// Unset progress
                showProgress(false);
                showErrorMessage(result.mErrorCode);
            }

            super.onPostExecute(result);
        }
    }
}

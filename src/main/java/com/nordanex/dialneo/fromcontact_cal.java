/*
 * Takes a tel: URI or a contacts content URI from its launch intent and routes the call request
 * according to setup state, finishing itself on every path without showing a view. If op_code_done
 * is not set it opens the splash screen. If SIP is not registered it opens FragmentHolder, either
 * on the keypad with the number or on settings with "num" set to "xx" when no credentials are
 * stored. Otherwise it passes the contact id and number to fromcontact_cal_action.
 */
package com.nordanex.dialneo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.nordanex.dialneo.UImodels.UIHelper;
import com.nordanex.dialneo.login.splashactivity;
import com.nordanex.dialneo.sip.SipHelper;
import com.nordanex.dialneo.utils.SharedPrefHelper;

public class fromcontact_cal extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri data = getIntent().getData();
		
		if (!SharedPrefHelper.getboolvalue_falsedef("op_code_done", this))
		{
			Intent intent_start = new Intent(this,splashactivity.class);
			intent_start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent_start);
			
			this.finish();
			UIHelper.showdilog(this);
		}
		else if (!SipHelper.getInstance(this.getBaseContext()).getsipservice().isRegistered())
		{
			Intent intent_start = new Intent(this,FragmentHolder.class);
			intent_start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_start.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			String uid = SharedPrefHelper.getvalue("username", this);
			String pwd = SharedPrefHelper.getvalue("password", this);
        
			// If either username or password is stored, the call is passed to the Keypad page with
			// the number; otherwise the Settings page opens with "xx" as a flag for the settings
			// prompt.
			String usrnameandPwd = uid + pwd;
			if (usrnameandPwd.length() > 0)
			{
				// On this path only the number is forwarded; the contact id read from the cursor
				// is not passed on.
				intent_start.putExtra(FragmentHolder.fragment_index_extra, FragmentHolder.PAGE_KEYPAD);
				Uri contact = intent.getData();
				
				String contact_id = "";
				String phone_number ="";
				
				// A tel: URI carries the number itself; any other URI is queried and CONTACT_ID
				// and NUMBER are read from its first row.
				if("tel".equals(data.getScheme()))
					phone_number = PhoneNumberUtils.getNumberFromIntent(intent, this);
				else
				{
				
					Cursor cursor =  getContentResolver().query(contact, null, null, null, null);
					if (cursor.moveToFirst())
					{
						contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
						phone_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					}
					
					cursor.close();
				}

				intent_start.putExtra("num", phone_number);
			}
			else
			{
				intent_start.putExtra("num", "xx");
				intent_start.putExtra(FragmentHolder.fragment_index_extra, FragmentHolder.PAGE_SETTINGS);
			}
			startActivity(intent_start);
			this.finish();
		}
		else
		{
		
			Uri contact = intent.getData();
			
			String contact_id = "";
			String phone_number =data.getScheme();
			
			if("tel".equals(data.getScheme()))
			{
				// "-1" marks a bare number with no contact, and it keeps contact_id non-empty so
				// the call is still started below.
				contact_id = "-1";
				phone_number = PhoneNumberUtils.getNumberFromIntent(intent, this);
			}
			else
			{
			
				Cursor cursor =  getContentResolver().query(contact, null, null, null, null);
				if (cursor.moveToFirst())
				{
					contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					phone_number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				}
				
				cursor.close();
				
			
			}
			Intent intent_start = new Intent(this,fromcontact_cal_action.class);
			intent_start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_start.putExtra("contact_id", contact_id);
			intent_start.putExtra("number", phone_number);
			
			// A contact URI with no rows leaves no contact and no number, so no call is placed.
			if (contact_id.length() > 0)
				startActivity(intent_start);
			
			this.finish();
		}
		
		
		
	}
}

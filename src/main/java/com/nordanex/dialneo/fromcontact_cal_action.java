/*
 * Places an outgoing call through SipHelper with the contact_id and number extras, then closes
 * immediately.
 */
package com.nordanex.dialneo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nordanex.dialneo.sip.SipHelper;

public class fromcontact_cal_action extends Activity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		String contact_id = intent.getStringExtra("contact_id");
		String phone_number =intent.getStringExtra("number");
		
		// contact_id must parse as a long; fromcontact_cal sends "-1" for tel: numbers.
		SipHelper.getInstance(this).makeOutgoingCall(this, Long.parseLong(contact_id), phone_number);
		finish();
		
		
	}

}

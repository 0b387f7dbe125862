/*
 * Refreshes the stored op code configuration on a background thread, then reacts on the main
 * thread. doInBackground reads the saved op code from OpCodeDBHelper and passes it to
 * OPCodeWrapper.parseop_code. onPostExecute then applies the theme and forces SIP registration,
 * keeps the current state, or wipes the data, stops SIP and opens the splash screen with an error.
 */
package com.nordanex.dialneo.op_code;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.nordanex.dialneo.FragmentHolder;
import com.nordanex.dialneo.login.splashactivity;
import com.nordanex.dialneo.sip.SipHelper;

public class update_assync extends AsyncTask<Void, Void, String>  {
	
		Context mcontext;
		OpCodeDBHelper dbhelper;
		FragmentHolder activity;
		String opcode;
		/**
		 * Static and shared by all instances; it is true from the start of doInBackground until
		 * onPostExecute ends.
		 */
		public static boolean isruning=false;
		
		public update_assync(Context con,FragmentHolder activity) {
			super();
			mcontext=con;		
			this.activity=activity;
			this.dbhelper=new OpCodeDBHelper(mcontext);
			
		 }

		 @Override
		 protected String doInBackground(Void... params) {
			  isruning=true;
			  OPCodeWrapper op_wrap=new OPCodeWrapper(mcontext);
			  String opocode=dbhelper.getopcode();
			  // With no stored op code the task reports inet_error, which onPostExecute treats as
			  // non-fatal.
			  String res="inet_error";
			  if(opocode!=null)
			      res=op_wrap.parseop_code(opocode); 
			  return res;
		 }    
		     @Override
		 protected void onPostExecute(String result) {
		  super.onPostExecute(result); 
		  // ok, inet_error, Is updated and dns_error keep the user in the app; any other result,
		  // including last_update_empty, is fatal.
		  if(result.equals("ok")||result.equals("inet_error")||result.equals("Is updated")||result.equals("dns_error")){
			  if(result.equals("ok")){
				  OPCodeWrapper op_wrap=new OPCodeWrapper(mcontext);
				  op_wrap.initThemevalues();
				  SipHelper.getInstance(mcontext).forceRegistration();
			  }
		  }
		  else
		   {
			  dbhelper.deteldata();
			  String msg=result;
			  // Only last_update_empty is replaced by a readable text; any other result string is
			  // shown as it is.
			  if(result.equals("last_update_empty"))
				  msg="OpCode failed. Contact you provider for support.";
			  SipHelper.getInstance(mcontext).stopall(false);
			  Intent i=new Intent(mcontext, splashactivity.class);
			  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  i.putExtra("error_msg", msg);
			  mcontext.startActivity(i);
			  activity.finish();
				  
				}
		   isruning=false;
		 }
}

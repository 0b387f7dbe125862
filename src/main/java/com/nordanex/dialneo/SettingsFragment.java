/*
 * Shows and edits the dialer's settings: the stored username and password, a tunneling switch, a
 * VoIP-or-mobile choice for Wi-Fi and for mobile data with an "always ask" override, plus build
 * and operator-code info. Values are read through SharedPrefHelper when the view is built and
 * written back through it. Credential and tunneling changes are saved at once and trigger
 * SipHelper.forceRegistration. The radio buttons and ask checkbox are saved only in onPause. The
 * reset button wipes operator-code data from the database and preferences and restarts at the
 * splash screen, and CompanyValues branding colours the view.
 */
package com.nordanex.dialneo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nordanex.dialneo.UImodels.UIHelper;
import com.nordanex.dialneo.login.splashactivity;
import com.nordanex.dialneo.op_code.CompanyValues;
import com.nordanex.dialneo.op_code.opcode_utils;
import com.nordanex.dialneo.sip.SipHelper;
import com.nordanex.dialneo.utils.SharedPrefHelper;

public class SettingsFragment extends Fragment implements View.OnClickListener 
{
	/**
	 * Set by onClick just before showdilog; mTitle picks which preference the Save button writes
	 * and mValue prefills the field.
	 */
	String			mTitle;
	String 			mValue;
	/**
	 * The dialog's EditText, kept as a field so the Save handler can read it after the dialog
	 * closes.
	 */
	EditText		input;
	View			layout_ask;
	CheckBox		cb_ask;
	RadioButton		rb_inet_voip;
	RadioButton		rb_inet_mobile;
	RadioButton		rb_wifi_voip;
	RadioButton 	rb_wifi_mobile;
	RadioGroup		rg_wifi;
	RadioGroup		rg_inet;
	CheckBox 		cb_tunneling;
	
	View 			username_btn;
	View 			password_btn;
	TextView		username_value_tv;
	TextView		passsword_value_tv;
	TextView		build_info_tv;
	/**
	 * Assigned late in onCreateView; the handlers that use it run only on later user actions,
	 * after it is set.
	 */
	SipHelper mSipHelper;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("HockeyApp", "SettingsFragment onCreate");
	    super.onCreate(savedInstanceState);
	    
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View rootView =  inflater.inflate(R.layout.fragment_settings, container, false);
		build_info_tv = (TextView) rootView.findViewById(R.id.tv_build_info);
		username_value_tv = (TextView) rootView.findViewById(R.id.settings_tv_user_value);
		username_btn = rootView.findViewById(R.id.btn_username);
		password_btn = rootView.findViewById(R.id.btn_password);
		 
		passsword_value_tv = (TextView) rootView.findViewById(R.id.settings_tv_password_value);
		
		this.rb_wifi_voip = (RadioButton)rootView.findViewById(R.id.wifi_voip_radiobtn);
		this.rb_wifi_mobile = (RadioButton)rootView.findViewById(R.id.wifi_mobile_radiobtn);
		this.rb_inet_voip = (RadioButton) rootView.findViewById(R.id.inet_void_radiobtn);
		this.rb_inet_mobile = (RadioButton) rootView.findViewById(R.id.inet_mobilr_radiobtn);
		
		this.rg_wifi = (RadioGroup) rootView.findViewById(R.id.wifi_radio_btn);
		this.rg_inet = (RadioGroup) rootView.findViewById(R.id.minet_radio_btn);
		
		 this.cb_ask = (CheckBox) rootView.findViewById(R.id.ask_checkBox);
		 
		 this.layout_ask = rootView.findViewById(R.id.ask_layout);
		 
		 
		 // load up all the user details
		String usr = SharedPrefHelper.getvalue("username", this.getActivity());
		String psw = SharedPrefHelper.getvalue("password", this.getActivity()); 
		
		// An empty username hides the value row instead of showing blank text.
		if (usr.length() > 0)
			this.username_value_tv.setText(usr);
		else
			this.username_value_tv.setVisibility(View.GONE);

		// The stored password is never displayed; a fixed mask is shown, and only while a password
		// is stored.
		this.passsword_value_tv.setText("*********");
		if (psw.length() > 0)
		this.passsword_value_tv.setVisibility(View.VISIBLE);
		else
			this.passsword_value_tv.setVisibility(View.GONE);
		
		
		
		// Without a TUNNEL server from opcode_utils, the tunnel section is hidden; the checkbox
		// below is still bound, just invisible.
		if (opcode_utils.getsipserver(this.getActivity(), "TUNNEL") == null)
		{
			rootView.findViewById(R.id.tunneling_devider).setVisibility(View.GONE);
			rootView.findViewById(R.id.TextView_tunneling).setVisibility(View.GONE);
			rootView.findViewById(R.id.holder_tunnel).setVisibility(View.GONE);
			
		}
		
		this.cb_tunneling = (CheckBox) rootView.findViewById(R.id.CheckBox_use_tunneling);
		
		boolean ischecked_ts = SharedPrefHelper.getboolvalue_falsedef("use_tunnel", this.getActivity());
		// The stored state is applied before the listener is attached, so restoring it neither
		// saves again nor forces a registration.
		this.cb_tunneling.setChecked(ischecked_ts);
		 
		this.cb_tunneling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
				
				// Save the setting
				 SharedPrefHelper.setbooldata("use_tunnel", ischecked, SettingsFragment.this.getActivity());
				 
				 // Force a new registration. 
				 mSipHelper.forceRegistration();
				
			}
		});
		 
		// The empty defaults keep the label printable if the package lookup fails, so it then
		// reads " build " with both parts blank.
		String version_code = "";
		String version_name = "";
		try {
			version_name = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionName;
			version_code = String.valueOf(this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 
		this.build_info_tv.setText(version_name + " build " + version_code);
		
		TextView opcode_tv = (TextView) rootView.findViewById(R.id.tv_opcode); 
		opcode_tv.setText(CompanyValues.opcode);
		// This runs before the cb_ask listener is attached, which is why initviewdata calls
		// disable_radio itself when ask is on.
		this.initviewdata();
		 
		this.username_btn.setOnClickListener(this);
		this.password_btn.setOnClickListener(this);
		 
		 // Tapping anywhere on the ask row flips the checkbox, which in turn fires the listener
		 // attached below.
		 this.layout_ask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SettingsFragment.this.cb_ask.setChecked(!cb_ask.isChecked());
				
			}
		});
		 
		// While ask is checked the four radio buttons are disabled, but their checked state is
		// kept and still written by save().
		this.cb_ask.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean ischecked) {
				if (ischecked)
				{
					SettingsFragment.this.disable_radio();
				}
				else
				{
					SettingsFragment.this.enable_radio();
				}
				
			}
		}
		);
		
		this.mSipHelper = SipHelper.getInstance(getActivity().getApplicationContext());
		Button reset_btn = (Button)rootView.findViewById(R.id.reset_btn);

		reset_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Reset asks for confirmation first; "No" dismisses the dialog and changes
				// nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
				builder.setMessage("Do you really want to reset the Operator Code?")
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id)
				           {
				         		// Disconnect existing operator code and perform setup again
								
								SipHelper.getInstance(getActivity()).stopall(false);
								// A null where clause hits every row, so every codec goes back to
								// priority 100 with codec_switch 0 and the three operator-code
								// tables are emptied.
								DialNeoDBHelper mdbhelper = new DialNeoDBHelper(getActivity());
								SQLiteDatabase db = mdbhelper.getWritableDatabase();
								
								ContentValues cv = new ContentValues();
								cv.put("codec_priority", 100);
								cv.put("codec_switch", 0);
								
								db.update("media_codecs", cv, null, null);
								db.delete("ivrapplication", null, null);
								db.delete("opcodegeneral", null, null);
								db.delete("servers", null, null);
								
								db.close();

								// These checks matter after finish(): onPause then runs save(),
								// which persists ask on and VoIP for both networks as the
								// post-reset settings.
								SettingsFragment.this.cb_ask.setChecked(true);
								SettingsFragment.this.rb_wifi_voip.setChecked(true);
								SettingsFragment.this.rb_inet_voip.setChecked(true);


								// op_code_done false is the flag fromcontact_cal tests to send
								// later launches to the splash screen instead of placing calls.
								CompanyValues.BrandName = null;
								CompanyValues.logo = null;
								
								SharedPrefHelper.setdata("username", "", getActivity());
								SharedPrefHelper.setdata("password", "", getActivity());
								
								SharedPrefHelper.setbooldata("op_code_done", false, getActivity()); 
								
								Intent intent = new Intent(SettingsFragment.this.getActivity(), splashactivity.class);
								startActivity(intent);
								getActivity().finish();			
							
				           }
				       })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id)
				           {
				               // User cancelled the dialog
				           }
				       });
				// Create the AlertDialog object and show it
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
		
		initcompanyvalues(rootView);
		
		return rootView;
	}
	
	/**
	 * Each brand colour that is non-null is parsed with Color.parseColor, which throws on a string
	 * it cannot read, and applied to the background, main texts, secondary labels and the reset
	 * button in turn.
	 */
	void initcompanyvalues(View v)
	{
		
		if (CompanyValues.values.brand_main_background_colour != null)
		{	
			int c = Color.parseColor(CompanyValues.values.brand_main_background_colour);
			v.setBackgroundColor(c);

		}
		if (CompanyValues.values.brand_main_font_colour != null)
		{
			int font_colour = Color.parseColor(CompanyValues.values.brand_main_font_colour);
			
			((TextView) v.findViewById(R.id.tv_settings_general_1)).setTextColor(font_colour) ;
			((TextView) v.findViewById(R.id.TextView_tunneling)).setTextColor(font_colour) ;
			((TextView) v.findViewById(R.id.tv_settings_about_1)).setTextColor(font_colour) ;
			((TextView) v.findViewById(R.id.textview_about1)).setTextColor(font_colour) ;
			
			this.username_value_tv.setTextColor(font_colour);
			((TextView) v.findViewById(R.id.settings_tv_password_value)).setTextColor(font_colour) ;
			
			this.rb_wifi_voip.setTextColor(font_colour);
			this.rb_wifi_mobile.setTextColor(font_colour);
			this.rb_inet_voip.setTextColor(font_colour);
			this.rb_inet_mobile.setTextColor(font_colour);
			
			((TextView) v.findViewById(R.id.tv_opcode)).setTextColor(font_colour) ;
			this.build_info_tv.setTextColor(font_colour);
		}
		
		if (CompanyValues.values.brand_secondary_font_colour != null)
		{
			int font_colour = Color.parseColor(CompanyValues.values.brand_secondary_font_colour);
			
			((TextView) v.findViewById(R.id.tv_user_label)).setTextColor(font_colour) ;
			((TextView) v.findViewById(R.id.tv_psw_label)).setTextColor(font_colour) ;
			((TextView) v.findViewById(R.id.tv_tunel_label)).setTextColor(font_colour) ;
			((TextView) v.findViewById(R.id.tv_ask_label)).setTextColor(font_colour) ;
			((TextView) v.findViewById(R.id.tv_wifi_label)).setTextColor(font_colour) ;
			((TextView) v.findViewById(R.id.tv_opcode_label)).setTextColor(font_colour)  ;
			
			((TextView) v.findViewById(R.id.tv_mobile_label)).setTextColor(font_colour)  ;
			((TextView) v.findViewById(R.id.tv_build_info_label)).setTextColor(font_colour)  ;
		}
		
		// Both fall back to black when the brand gives no colour.
		int selected_font_color = Color.BLACK;
		int font_color = Color.BLACK;
		
		if (CompanyValues.values.selected_brand_Item_font_colour != null)
			selected_font_color = Color.parseColor(CompanyValues.values.selected_brand_Item_font_colour);
		if (CompanyValues.values.brand_nonselecteditem_font_colour != null)
			font_color = Color.parseColor(CompanyValues.values.brand_nonselecteditem_font_colour);
		
			// A ColorStateList uses the first state set that matches: pressed gives
			// selected_font_color, and selected or not selected both give font_color. For example,
			// a pressed but unselected button matches the first row and shows selected_font_color.
			ColorStateList colorStateList = new ColorStateList(
				      new int[][]{
				    		  // Pressed
				              new int[]{
				            		  android.R.attr.state_pressed
				            		  }, 
				           
				              // Selected
				              new int[]{android.R.attr.state_selected},
				              
				              // Not selected
				              new int[]{-android.R.attr.state_selected}
				        },
				        new int[]{
				            selected_font_color, font_color,font_color,
				        }
				    );
				    	
		      Button b  = (Button)v.findViewById(R.id.reset_btn);
				      b.setTextColor(colorStateList);
			
	}

	
	/**
	 * Builds a one-field dialog titled mTitle, prefilled with mValue and with the cursor at the
	 * end. Save stores the new value, updates the row and forces a new SIP registration. Cancel
	 * does nothing.
	 */
	void showdilog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		input = new EditText(this.getActivity());
		if (this.mTitle == "Password")
		{
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT);
		input.setText(mValue);
		input.setSelection(input.getText().length());
		input.setLayoutParams(lp);
		

		// Add action buttons
		builder.setTitle(mTitle)
		.setPositiveButton("Save", new DialogInterface.OnClickListener() 
		{
			@Override
       		public void onClick(DialogInterface dialog, int id) 
		    {
				if (mTitle =="Username")
				{
					// Trimming and then removing every space turns " a b " into "ab"; an empty
					// result hides the value row.
					String usr = input.getText().toString().trim().replace(" ", "");
		    		SharedPrefHelper.setdata("username", usr, SettingsFragment.this.getActivity());
		    		username_value_tv.setText(usr);
		    		
		    		
		    		if (usr.length() > 0)
		    			SettingsFragment.this.username_value_tv.setVisibility(View.VISIBLE);
		    		else
		    			SettingsFragment.this.username_value_tv.setVisibility(View.GONE);
				}
				// Only visibility changes here, because the password row always shows the fixed
				// mask.
				if (mTitle =="Password")
				{
					String psw = input.getText().toString().trim().replace(" ", "");
		    		SharedPrefHelper.setdata("password",psw,SettingsFragment.this.getActivity());
		    		
		    		if (psw.length() > 0)
						SettingsFragment.this.passsword_value_tv.setVisibility(View.VISIBLE);
					else
						SettingsFragment.this.passsword_value_tv.setVisibility(View.GONE);
				}
				
				
				// Attempt registration again
				mSipHelper.forceRegistration();
		        
		    }
		 })
		 .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int id) {
		     }
		 });
		 
		final  AlertDialog alertDialog =builder.create(); 
		// The keyboard is requested as soon as the dialog appears; the EditText is attached after
		// create() and before show().
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		    
		alertDialog.setView(input);
		alertDialog.show();
		
	}
	 
	 @Override
	 public void onDestroy() {
	   super.onDestroy();
	 }
	 
	 @Override
	 public void onPause() {
	     // The radio choices and ask flag are persisted here, not on each click, so leaving the
	     // screen is what saves them.
	     this.save();
	     super.onPause();
	    }
	 @Override
     public void onResume() 
	 {
		  super.onResume();
		  
		  
		  // Any non-null "num" extra on the host activity's intent, such as the "xx" that
		  // fromcontact_cal sends when no credentials are stored, opens UIHelper's dialog.
		  // Removing it and setting the intent back keeps the dialog from reopening on the next
		  // resume.
		  Intent intent = getActivity().getIntent();
		  String def_num=intent.getStringExtra("num");
		  if (def_num != null)
		  {
			  UIHelper.showdilog(this.getActivity());
		  }
		  intent.removeExtra("num");
		  getActivity().setIntent(intent);
		  
		
		  
	 }
	 
	 /**
	  * Disabling leaves the checked buttons as they are, so the earlier choice is still there when
	  * ask is cleared.
	  */
	 void disable_radio()
	 {
		 this.rb_inet_mobile.setEnabled(false);
		 this.rb_inet_voip.setEnabled(false);
		 this.rb_wifi_mobile.setEnabled(false);
		 this.rb_wifi_voip.setEnabled(false);
		 
	 }
	 void enable_radio()
	 {
		 this.rb_inet_mobile.setEnabled(true);
		 this.rb_inet_voip.setEnabled(true);
		 this.rb_wifi_mobile.setEnabled(true);
		 this.rb_wifi_voip.setEnabled(true);
		 
	 }
	 /**
	  * mobile_viop_enabled drives the inet pair and wifi_viop_enabled the Wi-Fi pair; a false
	  * value checks the mobile option of that pair.
	  */
	 void initviewdata()
	 {
		 if (SharedPrefHelper.getboolvalue("mobile_viop_enabled", this.getActivity()))
			 this.rb_inet_voip.setChecked(true);
		 else
			 this.rb_inet_mobile.setChecked(true);
		 
		 if (SharedPrefHelper.getboolvalue("wifi_viop_enabled", this.getActivity()))
			 this.rb_wifi_voip.setChecked(true);
		 else
			 this.rb_wifi_mobile.setChecked(true);
		 
         if (SharedPrefHelper.getboolvalue("always_ask_enabled", this.getActivity()))
         {
        	 this.cb_ask.setChecked(true);
        	 this.disable_radio();
         }
         else
        	 this.cb_ask.setChecked(false);
	 
	 }
	 
	 /**
	  * Only the VoIP buttons are tested, so any other state of a pair is saved as false, the
	  * inverse of what initviewdata reads.
	  */
	 void save()
	 {
		 if (this.rb_inet_voip.isChecked())
			 SharedPrefHelper.setbooldata("mobile_viop_enabled", true, this.getActivity());
		 else
			 SharedPrefHelper.setbooldata("mobile_viop_enabled", false, this.getActivity());
		 
		 if (this.rb_wifi_voip.isChecked())
			 SharedPrefHelper.setbooldata("wifi_viop_enabled", true, this.getActivity());
		 else
			 SharedPrefHelper.setbooldata("wifi_viop_enabled", false, this.getActivity());
		 
		 if (this.cb_ask.isChecked())
			 SharedPrefHelper.setbooldata("always_ask_enabled", true, this.getActivity());
		 else
			 SharedPrefHelper.setbooldata("always_ask_enabled", false, this.getActivity());
		 
	 }

	
	/**
	 * Each credential row reloads the stored value fresh from preferences before opening the
	 * dialog.
	 */
	@Override
	public void onClick(View v) {
		 
		switch(v.getId())
		{
		
			case R.id.btn_username:
	            mTitle = "Username";
	            mValue = SharedPrefHelper.getvalue("username", this.getActivity());
	            showdilog();
				break;
			case R.id.btn_password:
				mTitle = "Password";
				mValue = SharedPrefHelper.getvalue("password", this.getActivity());
				showdilog();
				break;
		}
		
	}


}

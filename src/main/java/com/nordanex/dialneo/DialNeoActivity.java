/*
 * Base activity for the app's main screens. It themes and fills a custom action bar with a title
 * and three action buttons, registers HockeyApp crash and update checks, and stops SIP activity
 * when destroyed. onCreate loads the theme values through OPCodeWrapper when CompanyValues.values
 * is null, then calls setActionBarView(-1), which reads them, so that load must come first.
 * Subclasses supply the title through setTitle, the reaction to a title tap through onTitleClick,
 * and search through showsearchactionbar. onClick routes the buttons to search, the system contact
 * editor or MessageThreadActivity.
 */
package com.nordanex.dialneo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nordanex.dialneo.UImodels.UIHelper;
import com.nordanex.dialneo.op_code.CompanyValues;
import com.nordanex.dialneo.op_code.OPCodeWrapper;
import com.nordanex.dialneo.sip.DialNeoSipEngine;
import com.nordanex.dialneo.sip.SipHelper;
import com.nordanex.dialneo.utils.NotificationHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.UpdateManager;

import org.doubango.ngn.NgnApplication;

public abstract class DialNeoActivity extends ActionBarActivity implements View.OnClickListener {
	
	/**
	 * App identifier handed to both the HockeyApp crash manager and the update manager.
	 */
	public final static String APP_KEY = "YOUR_HOCKEYAPP_APP_ID";
    
    /**
     * Views taken from the custom action bar; they stay null until setActionBarView runs, so
     * changetitle and enable/disableActionBar must only be called after it.
     */
    TextView actionBarTitle ;
    /**
     * onCreate writes this text into the title view after setActionBarView, and so after setTitle,
     * has run; a value stored here by then is what the title shows.
     */
    String mTitle;
    ImageButton searchAction;
    ImageButton addcontactAction;
    ImageButton messageAction;
    
	protected SipHelper mSipHelper;

    /**
     * Stops all three action buttons from reacting to taps, visible or not; enableActionBar turns
     * them back on.
     */
    protected void disableActionBar(String message) {
   	searchAction.setClickable(false);
   	addcontactAction.setClickable(false);
   	messageAction.setClickable(false);
   	
   }
    
    protected void enableActionBar(String message) {
   	searchAction.setClickable(true);
   	addcontactAction.setClickable(true);
   	messageAction.setClickable(true);
   	
   }
   
   protected void changetitle(String value) {
   	actionBarTitle.setText(value);
   }

   /**
    * Casts the engine singleton to the app's own engine type; a ClassCastException follows if
    * getInstance holds another engine class.
    */
   protected DialNeoSipEngine getEngine(){
  	 return  (DialNeoSipEngine)DialNeoSipEngine.getInstance();
   }
   
   /**
    * Called from the title view's click listener set up in setActionBarView.
    */
   abstract void onTitleClick();
   
   protected abstract void setTitle();
   
   /**
    * Inflates the custom action bar layout, binds its views, applies any brand colours, then shows
    * only the buttons for the current screen. pos goes to UIHelper.gettitle and the returned label
    * picks the layout: the friends label shows search and add-contact, the messages label shows
    * only the message button, and any other label shows none. Only buttons made visible here get
    * this activity as their click listener.
    */
   public void setActionBarView(int pos) {
       ActionBar actionBar = getSupportActionBar();
       actionBar.setCustomView(R.layout.actionbar_dialneo);
       //initialize Action bar view & its various itemview
		 actionBarTitle = (TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
		 actionBarTitle.setOnClickListener(new View.OnClickListener() {
          
           @Override
           public void onClick(View v) {
           	onTitleClick();
           }
       });
		 searchAction = (ImageButton) actionBar.getCustomView().findViewById(R.id.search_action_button);
		messageAction = (ImageButton) actionBar.getCustomView().findViewById(R.id.message_action_button);
		 addcontactAction = (ImageButton) actionBar.getCustomView().findViewById(R.id.addcontact_action_button);
		 // Runs after actionBarTitle is bound, so a subclass may write to the title view in it.
		 setTitle();
		 
		
		 // Each brand colour is optional; a null keeps the layout's own look. Color.parseColor
		 // accepts forms such as "#RRGGBB" and throws IllegalArgumentException on a string it
		 // cannot read.
		 if(CompanyValues.values.brand_header_font_colour!= null)
		 {
			int titlecolor = Color.parseColor(CompanyValues.values.brand_header_font_colour);
			actionBarTitle.setTextColor(titlecolor);
		 }
		 
		 if(CompanyValues.values.selected_brand_Item_font_colour!= null)
		 {
			 int fontcolor = Color.parseColor(CompanyValues.values.selected_brand_Item_font_colour);
			 searchAction.setColorFilter(fontcolor);
			 addcontactAction.setColorFilter(fontcolor);
			 messageAction.setColorFilter(fontcolor);
			 
		 }
				
		 if(CompanyValues.values.selected_brand_Item_colour!= null)
		 {
			 // Each button gets its own StateListDrawable, since one Drawable instance holds one
			 // state and one callback and so can only track a single view.
			 StateListDrawable stateListDrawable = new StateListDrawable();
			 StateListDrawable stateListDrawable1 = new StateListDrawable();
			 StateListDrawable stateListDrawable2 = new StateListDrawable();
			 stateListDrawable.addState(new int[] {android.R.attr.state_pressed},
			             new ColorDrawable(Color.parseColor(CompanyValues.values.selected_brand_Item_colour)));
			 // The empty state set matches any state, so it has to be added after the pressed
			 // entry; StateListDrawable uses the first entry that matches.
			 stateListDrawable.addState(new int[] {}, 
			             new ColorDrawable(Color.TRANSPARENT));
			 stateListDrawable1.addState(new int[] {android.R.attr.state_pressed},
		             new ColorDrawable(Color.parseColor(CompanyValues.values.selected_brand_Item_colour)));
			 stateListDrawable1.addState(new int[] {}, 
		             new ColorDrawable(Color.TRANSPARENT));
			 stateListDrawable2.addState(new int[] {android.R.attr.state_pressed},
		             new ColorDrawable(Color.parseColor(CompanyValues.values.selected_brand_Item_colour)));
			 stateListDrawable2.addState(new int[] {}, 
		             new ColorDrawable(Color.TRANSPARENT));
		
			 // setBackground exists only from Jelly Bean on, so older versions use
			 // setBackgroundDrawable.
			 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			 searchAction.setBackgroundDrawable(stateListDrawable);
			 addcontactAction.setBackgroundDrawable(stateListDrawable1);
			 messageAction.setBackgroundDrawable(stateListDrawable2);
			 }
			 else
			 {
				 searchAction.setBackground(stateListDrawable);
				 addcontactAction.setBackground(stateListDrawable1);
				 messageAction.setBackground(stateListDrawable2);
			 } 
		 }
		 
		 // The label is compared with string resources, so pos must yield one of those exact
		 // labels for any button to show; onCreate passes -1.
		 String currenttitle = UIHelper.gettitle(pos, true, "");
		 if(currenttitle.equals(getString(R.string.label_friends)))
		   {
			   searchAction.setOnClickListener(this);
			   addcontactAction.setOnClickListener(this);
			   addcontactAction.setVisibility(View.VISIBLE);
			   messageAction.setVisibility(View.GONE);
		   }
		   else if(currenttitle.equals(getString(R.string.label_messages)))
		   {
			   messageAction.setOnClickListener(this);
			   messageAction.setVisibility(View.VISIBLE);
			   searchAction.setVisibility(View.GONE);
			   addcontactAction.setVisibility(View.GONE);
		   }
		   else
		   {
			   messageAction.setVisibility(View.GONE);
			   searchAction.setVisibility(View.GONE);
			   addcontactAction.setVisibility(View.GONE);
		   }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also run from onResume.
        checkForUpdates();
        Log.e("not", "ntf_error dialneoactivity oncreate");
        // A new Handler bound to this main thread is stored in NgnApplication.h, replacing
        // whatever an earlier activity stored there.
        NgnApplication.h  = new Handler();
        // Theme values are loaded only when none are present yet, and always before
        // setActionBarView reads them.
        if(CompanyValues.values== null)
        {
        	OPCodeWrapper wraper = new OPCodeWrapper(DialNeoActivity.this);
        	wraper.initThemevalues();
        }

        ActionBar actionBar = getSupportActionBar();
        setActionBarView(-1);
        actionBar.setDisplayShowCustomEnabled(true);
		 
		 // use the brand header colour for the action bar when one is configured, else keep the theme default
		 if(CompanyValues.values.brand_header_colour != null)
		    {
				int backcolor = Color.parseColor(CompanyValues.values.brand_header_colour);
				actionBar.setBackgroundDrawable(new ColorDrawable(backcolor));
		    }
		  
        actionBarTitle.setText(mTitle);    
    } 
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
		// Crash reports are checked on every resume, followed by the update check.
		checkForCrashes();
		checkForUpdates();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Only receives taps from the buttons setActionBarView registered this activity on; any other
	 * id falls through and does nothing.
	 */
	@Override public void onClick(View v) {

		switch (v.getId())
	     {
			case R.id.search_action_button:
		         showsearchactionbar();
		         break;
		     case R.id.addcontact_action_button:
		    	 // ACTION_INSERT with the contacts directory type opens the system editor for a
		    	 // new contact.
		    	 Intent intent = new Intent(Intent.ACTION_INSERT);   
		         intent.setType(ContactsContract.Contacts.CONTENT_TYPE);  
		         startActivity(intent);
		         break;
		     case R.id.message_action_button:
		    		Intent intent_messaging = new Intent(DialNeoActivity.this, MessageThreadActivity.class);
				    startActivity(intent_messaging);
		    	 break;
	     }

	}
	/**
	 * Called when the search action button is tapped.
	 */
	protected abstract void showsearchactionbar();
    
	/**
	 * Registers with the HockeyApp crash manager. The listener's getDescription attaches this
	 * app's log lines tagged HockeyApp as the description of a crash report.
	 */
	private void checkForCrashes() {
        CrashManager.register(this, APP_KEY, new CrashManagerListener() {
        public String getDescription() {
            String text = "";
            try {
                String line;
                // logcat -d dumps the current buffer and exits; the filter keeps the tag HockeyApp
                // at debug level or above and silences every other tag.
                Process process = Runtime.getRuntime().exec("logcat -d HockeyApp:D *:S");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                StringBuilder log = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                          log.append(line);
                          // Restores the line break that readLine strips from each line.
                          log.append(System.getProperty("line.separator"));
                 }
                 bufferedReader.close();
                 text = log.toString();
             } catch (IOException e) {
             }
                // On an IOException text stays empty, because it is only set after the whole log
                // has been read.
                return text;
             }
         });
     }
    
    private void checkForUpdates() {
        UpdateManager.register(this, APP_KEY);
    }

    
     /**
      * Stops all SIP sessions through SipHelper only when the engine reports it has started, then
      * removes the app's notification, both before the framework's own teardown.
      */
     @Override
	public void onDestroy() {
    	 Log.e("not", "ntf_error dialneoactivity ondestroy");
    	if(DialNeoSipEngine.isstarted)
    	{
    		SipHelper.getInstance(null).stopall(true);
    	}
    	NotificationHelper.getinstace(this).remove_appnotification();
 		super.onDestroy();
	}

    
}

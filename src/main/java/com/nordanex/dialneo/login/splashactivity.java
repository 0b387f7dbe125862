/*
 * Splash screen that goes fullscreen, picks a background image to fit the screen's height-to-width
 * ratio, then routes onward. On resume, if nothing is pending, it starts a thread that adds an
 * account and compares contacts, and posts a routing step to run 2000 ms later. That step opens
 * FragmentHolder if the op-code setup flag is set, and otherwise EnterActivity. The static handler
 * doubles as the "already scheduled" marker shared by every instance, and onDestroy cancels the
 * pending step and clears it.
 */
package com.nordanex.dialneo.login;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.nordanex.dialneo.EnterActivity;
import com.nordanex.dialneo.FragmentHolder;
import com.nordanex.dialneo.R;
import com.nordanex.dialneo.accounts.ContactsManager;
import com.nordanex.dialneo.op_code.OPCodeWrapper;
import com.nordanex.dialneo.sip.SipHelper;
import com.nordanex.dialneo.utils.SharedPrefHelper;

public class splashactivity extends ActionBarActivity {
	/**
	 * Non-null from the moment onResume schedules routing until routing runs or onDestroy clears
	 * it; being static, a recreated instance sees it too.
	 */
	static Handler h;
	/**
	 * Runs runable_setup; nothing waits for it, so routing may happen before setup ends.
	 */
	static Thread t;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Remove title bar (Before super for api 11 crash recover)
        Log.d("HockeyApp", "splashactivity onCreate");
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();
		setContentView(R.layout.activity_splash);
			
		//choose splash image by screen aspect ratio
		View v = findViewById(R.id.splash_framelayout);
		Display display = getWindowManager().getDefaultDisplay();
		// The ratio is height over width; each branch uses the size call available on that API
		// level, and from API 17 getRealSize measures the whole display.
		float ratio = 0;
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) //before API 13
		{
			ratio = (float)display.getHeight()/(float)display.getWidth();
		}
		else if(Build.VERSION.SDK_INT <Build.VERSION_CODES.JELLY_BEAN_MR1 ){//after API 13 before API 17
			Point size=new Point();
			display.getSize(size);
			ratio = (float)size.y/(float)size.x;
		}
		else // after API 17 
		{
			Point size=new Point();
			display.getRealSize(size);
			ratio = (float)size.y/(float)size.x;
		}
		
		// Worked cases: 1920x1080 gives 1.78, so splash_16_9; 1024x768 gives 1.33, so splash_4_3;
		// 1232x800 gives 1.54, so splash_16_10.
		if(ratio>1.6) //ratio is height/width
		{
			if(ratio>1.7){
				//more than 1.7
				v.setBackgroundResource(R.drawable.splash_16_9);
			}
			else{
				//1.7 max
				v.setBackgroundResource(R.drawable.splash_5_3);
		
			}
			
		}
		else //1.6 max
		{
			if( ratio < 1.5){
				// less than 1.5
				v.setBackgroundResource(R.drawable.splash_4_3);
			}
			else if(ratio==1.5){
				//== 1.5
				v.setBackgroundResource(R.drawable.splash_3_2);

			}
			else{
				//greater than 1.5 up to 1.6
				v.setBackgroundResource(R.drawable.splash_16_10);

			}
			
		}
	}
	
	/**
	 * Routing step run on the main thread by h after the delay; both branches finish this screen
	 * and set h to null.
	 */
	Runnable runable_activity = new Runnable() {
        @Override
        public void run() 
        {
    		Intent i;
    		// The flag defaults to false, so a missing value sends the user to EnterActivity.
    		if (SharedPrefHelper.getboolvalue_falsedef("op_code_done", getBaseContext())){
    					// After itialisation, started service in all activities
                        OPCodeWrapper init_data = new OPCodeWrapper(getApplicationContext());
                        // Theme values are set up before the SipHelper instance is requested with
                        // this activity.
                        init_data.initThemevalues();
                        
    					SipHelper.getInstance(splashactivity.this);

                        // Go to home activity
                        i = new Intent(getApplicationContext(), FragmentHolder.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // Stored username and password are joined, so either one being non-empty
                        // counts as signed in and opens the Keypad page; if both are empty, the
                        // Settings page is used.
                        if((SharedPrefHelper.getvalue("username", getApplicationContext()) + SharedPrefHelper.getvalue("password", getApplicationContext())).length() > 0){
                                // Go to home
                                i.putExtra(FragmentHolder.fragment_index_extra, FragmentHolder.PAGE_KEYPAD);
                                
                        }
                        else{
                                // Go to enter
                                i.putExtra(FragmentHolder.fragment_index_extra, FragmentHolder.PAGE_SETTINGS);
                        }
                        startActivity(i);
                        finish();
                        // Clearing h lets a later onResume schedule again.
                        h= null;
                }
                else{
                        // Op codes not ready, attempt op registration again
                        // Go to enter activity
                        i = new Intent(splashactivity.this, EnterActivity.class);
						// An error message passed to this screen is forwarded unchanged to
						// EnterActivity; if there is none, no extra is added.
						final String msg = getIntent().getStringExtra("error_msg");
                        if (msg!=null){
                                i.putExtra("error_msg",msg );
                        }
                        
                        startActivity(i);
                        finish();
				        h = null;
                    }
		}
        } ;
        
        /**
         * Runs on the separate thread t, off the main thread.
         */
        Runnable runable_setup = new Runnable() {
            @Override
            public void run() 
            {
            		addNewAccount("com.nordanex.dialneo.accounts", "Full access");
            		ContactsManager.compare(getContentResolver());
            }
        } ;
        
        @Override
        public void onResume() 
        {
                super.onResume();
                // Only schedules when nothing is pending, so resuming again before the delay ends
                // does not post routing a second time.
                if (h==null){
                	h= new Handler();
                    t= new Thread(runable_setup);
                    t.start();
                	h.postDelayed(runable_activity, 2000);

                }
        }
        
        
        @Override
        protected void onStop()
        {
        	super.onStop();
        	Log.d("sam","splash stuck onstop");

        	
        }
        
        @Override
        protected void onStart()
        {
        	super.onStart();
        	Log.d("sam","splash stuck onstart");

        	
        }
        
        @Override
        public void onDestroy() 
        {
        	Log.d("sam","splash stuck ondestroy");
               super.onDestroy();
                // The pending route is cancelled, and clearing the statics lets the next
                // instance schedule again.
                if (h != null)
                	h.removeCallbacks(runable_activity);
                h=null;
               t=null;
                               
        } 

	@SuppressLint("NewApi")
	private void addNewAccount(String accountType, String authTokenType) {
		// Passing this activity lets the account manager show its own screens; with a null handler
		// the callback runs on the main thread, and it only reads the result so that a failure is
		// printed.
		AccountManager.get(this).addAccount(accountType, authTokenType, null, null, this,
		new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				try {
					@SuppressWarnings("unused")
					Bundle bnd = future.getResult();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
	}
	/**
	 * Reports whether a service with the given class's name is among the running services.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service, so the check is not cut short by a
	    // limit.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}

}

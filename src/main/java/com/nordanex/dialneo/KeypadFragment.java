/*
 * Runs the dial pad screen, where digit keys insert characters at the cursor and play DTMF tones,
 * holding 0 turns it into "+", holding backspace removes everything before the cursor, and the
 * call button either dials or recalls the last number. Background threads keep the header up to
 * date: one polls SIP registration every second while the static flag tostop is false, one fetches
 * the balance on each resume, and one fetches a rate whenever the first six digits of a number of
 * seven or more change. The lifecycle sets the order: onAttach stores the activity, onCreate gets
 * the SipHelper, onCreateView inflates and brands the layout, onActivityCreated finds the
 * activity's header views, builds the runnables, wires the keys and starts the poller, and
 * onResume takes a "num" intent extra and restarts the poller and balance fetch.
 */
package com.nordanex.dialneo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordanex.dialneo.UImodels.UIHelper;
import com.nordanex.dialneo.op_code.CompanyValues;
import com.nordanex.dialneo.op_code.opcode_utils;
import com.nordanex.dialneo.op_code_models.APIApplication;
import com.nordanex.dialneo.sip.SipHelper;
import com.nordanex.dialneo.utils.ApiStringParser;
import com.nordanex.dialneo.utils.CallOptionsHelper;
import com.nordanex.dialneo.utils.SharedPrefHelper;
import com.nordanex.dialneo.utils.WebServiceHelper;

import java.util.Arrays;
import java.util.List;

import org.doubango.ngn.sip.NgnSipSession;

public class KeypadFragment extends Fragment{

	EditText mNumberDialed;
	/**
	 * Plays key tones on the music stream at volume 100, the top of ToneGenerator's 0 to 100
	 * range; touch handlers start a tone on press and stop it on release, and onDestroy frees it.
	 */
	ToneGenerator tones = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
	/**
	 * Created on the UI thread in initdialpad and shared by the zero and backspace keys, which use
	 * it to post and cancel their one-second long-press actions.
	 */
	Handler mZeroHandler;
	SipHelper mSipHelper;
	Activity mActivity;
	ImageView state_image,header_logo;
	TextView state_text,balance_textview,cost_textview,cost_label;
	/**
	 * All four are built in initrunables; mStatusthread is created there too and is replaced in
	 * onResume once it has ended.
	 */
	Runnable mStatusRunnable,mGetBalanceRunnable,mZeroRunnable,mBackspaceRunnable;
	Thread mStatusthread,mThreadGetBalance,mThreadGetCost;
	/**
	 * Counts rate requests still in flight: startgettingcost increments it before starting a
	 * GetCostThread, and each thread decrements it before reporting. showcost hides the spinner
	 * for short numbers only when it reaches zero. It is static, so every instance shares it.
	 */
	static int getcostthreadcount=0;
	public String def_num;	
	/**
	 * balance stays null until a balance fetch stores a result, and showbalance shows a null
	 * balance as "N/A".
	 */
	String cost="",balance=null;
	boolean isallok;
	/**
	 * Static stop flag: onActivityCreated and onStart clear it and onStop sets it. The status loop
	 * runs only while it is false, and the cost and balance workers skip their UI updates while it
	 * is true.
	 */
	static boolean tostop=true;
	ProgressBar pb,balance_pb;
	int version;

	
	
	/**
	 * Applies a rate result on the UI thread only if the field, spaces removed, still has at least
	 * seven characters and starts with the same six digits as the number the request was made for,
	 * so a late reply for an older prefix is dropped. For example, a reply for "4420712" (prefix
	 * "442071") is ignored once the field reads "4420799" (prefix "442079").
	 */
	void showcost(final String data,final String data_cost)
	{		
		mActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				if(mNumberDialed!=null)
					if(mNumberDialed.getText().toString().replace(" ", "").length()>=7)
					{
						// The substring calls are in range: data was at least seven characters
						// when startgettingcost captured it, and the field was checked on the line
						// above.
						if( mNumberDialed.getText().toString().replace(" ", "").substring(0, 6).equals(data.substring(0, 6)))
						{
							// The empty starting value of GetCostThread, which is kept when no
							// rate API entry or URL is found, is shown as "N/A".
							if(data_cost=="")
								cost_textview.setText("N/A");
							else
							cost_textview.setText(data_cost);
							pb.setVisibility(View.GONE);
						}
					}
					else if(getcostthreadcount==0)
						pb.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Undoes startgettingbalance on the UI thread: it shows the stored balance or "N/A" for null,
	 * then swaps the spinner back for the text.
	 */
	void showbalance()
	{
		// Only logs here; the UI post below goes through mActivity, saved in onAttach, rather than
		// getActivity().
		if(getActivity()==null) Log.e("asd", "eeee activity chka");
		mActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				if(balance_textview!=null)
				{
				if(balance!=null)
					balance_textview.setText(balance);
				else
					balance_textview.setText("N/A");		
				
					balance_textview.setVisibility(View.VISIBLE);
					balance_pb.setVisibility(View.GONE);

				}
				
			}
		});
	}
	/**
	 * The counter goes up before the thread starts, so showcost can never see zero while this
	 * request is pending. The number is captured with spaces removed, and the old cost is cleared
	 * behind a spinner until showcost answers.
	 */
	void startgettingcost()
	{
	
		getcostthreadcount++;		 
		GetCostThread t=new GetCostThread(mNumberDialed.getText().toString().replace(" ", ""));
		t.start();
		pb.setVisibility(View.VISIBLE);
		cost_textview.setText("");	
	}
	/**
	 * Starts a new thread on each call, because a finished Thread cannot be started again; the
	 * balance text stays hidden behind its spinner until showbalance runs.
	 */
	void startgettingbalance()
	{	
		
		mThreadGetBalance=new Thread(mGetBalanceRunnable);
		mThreadGetBalance.start();
		balance_textview.setVisibility(View.GONE);
		balance_pb.setVisibility(View.VISIBLE);

	}
	
	/**
	 * Scales by densityDpi / 160, the baseline density. For example, 49dp on a 320dpi screen gives
	 * 49 * 2 = 98px.
	 */
	public static float convertDpToPixel(float dp,Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
	/**
	 * Divides by scaledDensity, which includes the user's font-size setting, so the result follows
	 * text scaling rather than raw density.
	 */
	public static float convertpixelsToSp(float px, Context context) {
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    return px/scaledDensity;
	}
	/**
	 * Multiplies by scaledDensity. For example, 10sp with a scaledDensity of 2.0 gives 20px.
	 */
	public static float convertSpToPixel(float sp, Context context) {
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = sp * (metrics.scaledDensity);
	    return px;
	}
	/**
	 * The inverse of convertDpToPixel: 98px on a 320dpi screen gives 98 / 2 = 49dp.
	 */
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	

		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		          Bundle savedInstanceState) {

			UIHelper.hide_key(getActivity());
		    
			 
			   version=android.os.Build.VERSION.SDK_INT;
		 
		    
		    // Reads the theme's action bar height in pixels, falling back to 0 if the attribute is
		    // not resolved; the TypedArray must be recycled after use.
		    TypedArray styledAttributes =  getActivity().getTheme().
		    		  obtainStyledAttributes(new int[] { R.attr.actionBarSize });
		    		  int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
		    		styledAttributes.recycle();
		    		// A fixed 49dp strip, converted to pixels, is subtracted from the screen
		    		// height along with the action bar.
		    		int dp_toconvert=49;    		
		    		dp_toconvert=(int) convertDpToPixel(dp_toconvert, getActivity());
		    		
		    		DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
		    		int free_height=(metrics.heightPixels)-(dp_toconvert+mActionBarSize);
		    		// The top panel is estimated at 1/3.5 of the free height. For example, at
		    		// 800px tall and 160dpi: 800 - (49 + 56) = 695, and 695 / 3.5 = 198, which is
		    		// 198dp, so the full layout is used. At 480px tall: 375 / 3.5 = 107dp, below
		    		// 140, so the compact layout is used.
		    		int first_panel_size=(int) (free_height/3.5);

		    		View rootView;
		    		if((int) convertPixelsToDp(first_panel_size, getActivity())<140) //small screens get the compact layout
		    		rootView = inflater.inflate(R.layout.fragment_dialpad_law, container, false);
		    			else
		    		rootView = inflater.inflate(R.layout.fragment_dialpad, container, false);
		    	
		    		mNumberDialed = (EditText) rootView.findViewById(R.id.number_dialed);
		    		cost_textview=(TextView) rootView.findViewById(R.id.tv_cost);
		    		cost_label=(TextView) rootView.findViewById(R.id.tv_cost_text);
		    		// With a brand logo the cost label starts hidden; afterTextChanged shows it
		    		// once any digit is entered.
		    		if(CompanyValues.values.drawable_brand_logo!=null)
		    		cost_label.setVisibility(View.GONE);
		    		// Must come after the lookups above, because initcompanyvalues colours
		    		// mNumberDialed and cost_textview.
		    		initcompanyvalues(rootView);
		    	
		    	

		    	
		    return rootView;
		}
		
		
		/**
		 * Applies optional brand settings from CompanyValues.values, and each null setting leaves
		 * the layout default in place. A non-null colour must be a string Color.parseColor
		 * accepts, or it throws IllegalArgumentException.
		 */
		void initcompanyvalues(View rootView)
		{
			TextView brandname_tv=(TextView) rootView.findViewById(R.id.dialpad_brandname);
			View top_par=rootView.findViewById(R.id.linearLayout1);
			
			if(CompanyValues.values.brand_infobar_background_colour!=null)
				top_par.setBackgroundColor(Color.parseColor(CompanyValues.values.brand_infobar_background_colour));

			if(CompanyValues.values.brand_infobar_font_colour!=null)
				{
				int color=Color.parseColor(CompanyValues.values.brand_infobar_font_colour);
				((TextView) top_par.findViewById(R.id.textView2)).setTextColor(color);
				((TextView) top_par.findViewById(R.id.tv_balance)).setTextColor(color);
				((TextView) top_par.findViewById(R.id.textView_state)).setTextColor(color);
				}

			if(CompanyValues.values.brand_logo_background_colour!=null)
				{
				int color=Color.parseColor(CompanyValues.values.brand_logo_background_colour);
				rootView.findViewById(R.id.dialing_area).setBackgroundColor(color);
				mNumberDialed.setBackgroundColor(color);
				// setBackground exists only from API 16, so older releases use
				// setBackgroundDrawable.
				if(version<android.os.Build.VERSION_CODES.JELLY_BEAN)
					rootView.findViewById(R.id.keypad_container).setBackgroundDrawable(new ColorDrawable(color));
				else	
				rootView.findViewById(R.id.keypad_container).setBackground(new ColorDrawable(color));
				}
				
			if(CompanyValues.values.brend_name!=null)
				brandname_tv.setText(CompanyValues.values.brend_name);
				

			
			if(CompanyValues.values.brand_main_font_colour!=null)
				{
				int color=Color.parseColor(CompanyValues.values.brand_main_font_colour);
				brandname_tv.setTextColor(color);
				mNumberDialed.setTextColor(color);
				cost_textview.setTextColor(color);
				}				

			if(CompanyValues.values.brand_secondary_font_colour!=null)
				{
				((TextView) rootView.findViewById(R.id.tv_cost_text)).setTextColor(Color.parseColor(CompanyValues.values.brand_secondary_font_colour));		
				}

		}
		
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			Log.d("HockeyApp", "KeypadFragment onCreate");
			super.onCreate(savedInstanceState);
			// getActivity() is already set here, because onAttach runs before onCreate; SipHelper
			// receives the application context, not the activity.
			mSipHelper = SipHelper.getInstance(getActivity().getApplicationContext());
			

		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			// The header views below belong to the activity layout, not this fragment's root, so
			// they can only be found once the activity's view exists.
			super.onActivityCreated(savedInstanceState);
			
	    	// Drives two things from edits: the logo fades while a number is present, and rates
	    	// are requested when the dialled prefix changes.
	    	mNumberDialed.addTextChangedListener(new TextWatcher() {
		    	 // The flags are reset on every edit in beforeTextChanged, and before_change_text
		    	 // holds the text as it was before the edit, for the prefix comparison.
		    	 boolean deletecost,startgetcost;

		    	 String before_change_text="";
		    	    public void onTextChanged(CharSequence s, int start, int before, int count) { 
		    	    }
		    	
		    	    public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
		    	    	deletecost=false;
		    	    	startgetcost=true;
		    	    	before_change_text=s.toString();
		    	    	
		    	    	// s.length() - count + after is the length after the edit; for example,
		    	    	// typing one digit into six gives 6 - 0 + 1 = 7.
		    	    	if(s.length()-count+after>=7) //if count any then update cost 
		    	    	{
		    	    		startgetcost=true;}
		    	    		else
		    	    		{
		    	    		deletecost=true;	
		    	    		}
		    	    }
		    	 
		    	    public void afterTextChanged(Editable s) {

		    	    	// Applies only when a brand logo is set: an empty field restores the logo
		    	    	// to full opacity and hides the cost label, and any text fades the logo
		    	    	// and shows the label.
		    	    	if (s.length() == 0)
		    	    	{
			    	    	if(CompanyValues.values.drawable_brand_logo!=null)
			    	    	{
			    	    		// Before Honeycomb, View.setAlpha did not exist, so the alpha goes
			    	    		// on the background drawable, on a 0 to 255 scale.
			    	    		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB)
			    	    			  header_logo.getBackground().setAlpha(255);
			    	    			else
			    	    			  header_logo.setAlpha(1F);

			    	    		cost_label.setVisibility(View.GONE);
			    	    	

			    	    	}	    		
		    	    	

		    	    	}
		    	    	else
		    	    	{
			    	    	if(CompanyValues.values.drawable_brand_logo!=null)
			    	    	{
		    	    			cost_label.setVisibility(View.VISIBLE);
			    	    		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB)
			    	    			  header_logo.getBackground().setAlpha(100);
			    	    			else
			    	    			  header_logo.setAlpha(0.10F);

		    	    		

			    	    	}	    		
		    	    		
		    	    	}
		    	    	
		    	    	 // A rate is requested when the number first reaches seven digits or when
		    	    	 // its first six digits change. "4420712" to "44207123" keeps the prefix
		    	    	 // "442071" and sends nothing; deleting down to six digits clears the cost
		    	    	 // and hides the spinner.
		    	    	 if(startgetcost)
		    	    	 {
	    	    		 String after_change_text=s.toString().replace(" ", "");
	    	    		 before_change_text=before_change_text.replace(" ", "");
	    	    		 
	    	    		 if(after_change_text.length()>=7) //if sufficient count to get cost
	    	    			 {
	    	    				 if(before_change_text.length()<7)
	    	    				 {	 
	    	    					 startgettingcost();
		    	    				
	    	    					 
	    	    				 }
	    	    				 else if(!before_change_text.substring(0, 6).equals(after_change_text.substring(0, 6)))
	    	    					{
	    	    					 startgettingcost();
		    	    					
	    	    					}

	    	    			 }
	    	    		 else
	    	    		 {
	    	    			 cost_textview.setText("");
	    	    			 
		    	    		pb.setVisibility(View.GONE);
	 
	    	    		 }
	    	    		 
		    	    }
		    	   
		    	    
    	    
		  
		    	    	
		    	    }
		    	});   
			// Status, logo, balance and spinner views are looked up in the activity and used by
			// the workers and the text watcher.
			state_image=(ImageView) getActivity().findViewById(R.id.imageView_state);
			header_logo=(ImageView) getActivity().findViewById(R.id.iv_header_logo);

			
			state_text=(TextView) getActivity().findViewById(R.id.textView_state);
			balance_textview=(TextView) getActivity().findViewById(R.id.tv_balance);
	    	pb=(ProgressBar) getActivity().findViewById(R.id.progressBar1);
	    	balance_pb=(ProgressBar) getActivity().findViewById(R.id.pb_balance);

	    	// Before API 16 the logo goes in through setBackgroundDrawable; either way the logo
	    	// replaces the brand name text.
	    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
	    	{
	        	if(CompanyValues.values.drawable_brand_logo!=null)
	        		{
	    				header_logo.setBackgroundDrawable(CompanyValues.values.drawable_brand_logo);
	    				header_logo.setVisibility(View.VISIBLE);
	    				getActivity().findViewById(R.id.dialpad_brandname).setVisibility(View.GONE);

	        		}	
	    	}
			
	    	else
	    	{
	        	if(CompanyValues.values.drawable_brand_logo!=null)
	        		{
	    				header_logo.setBackground(CompanyValues.values.drawable_brand_logo);
	    				header_logo.setVisibility(View.VISIBLE);
	    				getActivity().findViewById(R.id.dialpad_brandname).setVisibility(View.GONE);

	        		}	
	    	}
	    
			
	    	// initrunables must run before the start call below, because it creates mStatusthread;
	    	// initdialpad finds its keys through the activity, so the view tree must exist.
	    	initrunables();
	    	initdialpad();
	    	
	    	// Cleared before the start call, or the status loop would exit at once.
	    	tostop=false;
	    	
	    	mStatusthread.start();
		
		}
		@Override
		public void onResume() {
			super.onResume();
			// Reads a "num" extra once; removing it and setting the intent back stops later
			// resumes from filling in the same number again.
			Intent i=getActivity().getIntent();
			def_num=i.getStringExtra("num");
			if(def_num!=null)
			{
				mNumberDialed.setText(def_num);
				UIHelper.showdilog(getActivity());

			}
			def_num=null;			
			i.removeExtra("num");
			getActivity().setIntent(i);
			// After onStop the polling loop ends and its Thread is TERMINATED, which cannot be
			// restarted, so a new Thread wraps the same runnable; a thread that is still alive is
			// left to continue.
			if(mStatusthread.getState() == Thread.State.TERMINATED)
			{	
				mStatusthread=new Thread(mStatusRunnable);
				mStatusthread.start();
			}
				
			// The balance is fetched again each time the fragment resumes.
			startgettingbalance();
		}

	     @Override
	     public void onAttach(Activity activity) {
	         super.onAttach(activity);
	         // Saved for the worker threads, which post UI updates through
	         // mActivity.runOnUiThread.
	         mActivity=activity;

	     }
		@Override
		public void onStart() {
			super.onStart();
			Log.e("asd", "eeee onstart");
			tostop=false;
		}
	     @Override
	     public void onStop() {
	    	 // Setting this makes the status loop exit after its current one-second sleep and
	    	 // stops pending cost and balance workers from touching the UI.
	    	 tostop=true;
	         super.onStop();
				Log.e("asd", "eeee onStop");	 
	     }
	     @Override
	     public void onDestroy() {
	    	 // the tone generator holds a native audio resource
	    	 tones.release();
	         super.onDestroy();
	     }
		void call_defaul_dialer()
		{
			
			// Places a system call with ACTION_CALL to the field's raw text as a tel: URI;
			// ACTION_CALL needs the CALL_PHONE permission.
			String url ="tel:"+mNumberDialed.getText().toString();
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
			getActivity().startActivity(intent);		
		}
		/**
		 * List adapter for select-dialog rows with a drawable resource to the left of each label;
		 * images must have at least as many entries as items, matched by position.
		 */
		public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

		    private List<Integer> images;

		    public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
		        super(context, android.R.layout.select_dialog_item, items);
		        this.images = images;
		    }

		    public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
		        super(context, android.R.layout.select_dialog_item, items);
		        this.images = Arrays.asList(images);
		    }

		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        View view = super.getView(position, convertView, parent);

		        TextView textView = (TextView) view.findViewById(android.R.id.text1);
		        // Puts the icon at the same position on the left of android.R.id.text1, with 12dp
		        // of padding converted to pixels for the current screen.
		        textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
		        textView.setCompoundDrawablePadding(
		                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));

		        return view;
		    }
		}
		void initdialpad()
		{
			mZeroHandler = new Handler();
			
			
			// Read only when brand_dialpad_font_colour is set, so the -1 start value is never
			// applied.
			int dial_font_color=-1;
			
			if(CompanyValues.values.brand_dialpad_font_colour!=null)
				dial_font_color=Color.parseColor(CompanyValues.values.brand_dialpad_font_colour);

			
				// Array position fixes the key: indexes 0 to 8 type digits 1 to 9, 9 types "*" and
				// 10 types "#". The 0 key is wired separately below.
				int[] keypadButtonIdArray = new int[] { R.id.keypad_button1, R.id.keypad_button2, R.id.keypad_button3, R.id.keypad_button4,
						R.id.keypad_button5, R.id.keypad_button6, R.id.keypad_button7, R.id.keypad_button8, R.id.keypad_button9, R.id.keypad_button_star, R.id.keypad_button_chapar };

	    		// selected_color stays transparent when no selected colour is configured.
	    		int color=Color.GRAY;int selected_color=Color.TRANSPARENT;

	    		if(CompanyValues.values.brand_dialpad_colour!=null)
					color=Color.parseColor(CompanyValues.values.brand_dialpad_colour);

	    		if(CompanyValues.values.selected_brand_dialpad_colour!=null)
					selected_color=Color.parseColor(CompanyValues.values.selected_brand_dialpad_colour);
	    	
	    		for (int i = 0; i < keypadButtonIdArray.length; i++)
			    	{
					final int selectedButton = i;
					// Colouring assumes every child of a key layout is a TextView.
					final LinearLayout keypadButton = (LinearLayout) getActivity().findViewById(keypadButtonIdArray[selectedButton]);
					if(CompanyValues.values.brand_dialpad_font_colour!=null)
						for(int j=0;j<keypadButton.getChildCount();j++)
						{
							((TextView)keypadButton.getChildAt(j)).setTextColor(dial_font_color);
						}					
					
		    		if(CompanyValues.values.brand_dialpad_colour!=null)
		    			{
		    		      // A StateListDrawable uses the first state set that matches, so the
		    		      // pressed entry must come before the empty set, which matches every
		    		      // state.
		    		      StateListDrawable dr = new StateListDrawable(); 
		    		      dr.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(selected_color));
		    		      dr.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(selected_color));
		    		      dr.addState(new int[] { }, new ColorDrawable(color));
		    		      if(version<android.os.Build.VERSION_CODES.JELLY_BEAN)
		    		    	  keypadButton.setBackgroundDrawable(dr);
		    		      else
		    		    	  keypadButton.setBackground(dr); 
		    			}
		   	
		    		// Typing happens on ACTION_DOWN so the tone and digit come at once. Returning
		    		// true takes every touch event, which is why the press state and performClick
		    		// are handled by hand.
		    		keypadButton.setOnTouchListener(new View.OnTouchListener() 
		    		{
						public boolean onTouch(View v, MotionEvent event) 
						{
							if(event.getAction() == MotionEvent.ACTION_DOWN)
							{
								v.setPressed(true);
								// Typing stops once the field has more than 14 characters, which
								// caps keyed input at 15, the most the call button accepts.
								if(mNumberDialed.getText().length() > 14){
									return true;
								}
								// Inserts at the cursor and then restores it, because setText
								// resets the selection. For example, "12345" with the cursor at 2
								// and key 9 pressed gives "12" + "9" + "345" = "129345", with the
								// cursor at 3.
								int index = mNumberDialed.getSelectionStart();
								String part1 = mNumberDialed.getText().toString().substring(0, index);
								String part2 = mNumberDialed.getText().toString().substring(index);
								
								if(selectedButton == 9) {
									tones.startTone(ToneGenerator.TONE_DTMF_S);
									mNumberDialed.setText(part1+"*"+part2);
									index++;
								} else if(selectedButton == 10) {
									tones.startTone(ToneGenerator.TONE_DTMF_P);
									mNumberDialed.setText(part1+"#"+part2);
									index++;
								} else {
									// TONE_DTMF_1 to TONE_DTMF_9 are consecutive constants, so
									// adding the index 0 to 8 picks the tone for digits 1 to 9.
									tones.startTone(ToneGenerator.TONE_DTMF_1 + selectedButton);
									mNumberDialed.setText(part1+String.valueOf(selectedButton+1)+part2);
									index++;
								}
		
								mNumberDialed.setSelection(index);
							} else if(MotionEvent.ACTION_UP == event.getAction()) {
								tones.stopTone();
								v.setPressed(false);			
								v.performClick();

							}
							
							return true;
						}
					});
				
				
			}

			// The 0 key types "0" on press and posts mZeroRunnable for one second later; releasing
			// sooner cancels it, and holding longer turns that "0" into "+".
			final LinearLayout zeroButton = (LinearLayout) getActivity().findViewById(R.id.keypad_button_0);
			if(CompanyValues.values.brand_dialpad_font_colour!=null)
				for(int j=0;j<zeroButton.getChildCount();j++)
					((TextView)zeroButton.getChildAt(j)).setTextColor(dial_font_color);
			
			zeroButton.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						view.setPressed(true);
						if(mNumberDialed.getText().length() > 14){
							return true;
						}
						tones.startTone(ToneGenerator.TONE_DTMF_0);
						int index = mNumberDialed.getSelectionStart();
						String part1 = mNumberDialed.getText().toString().substring(0, index);
						String part2 = mNumberDialed.getText().toString().substring(index);
						mNumberDialed.setText(part1+"0"+part2);
						index++;
						mNumberDialed.setSelection(index);
						mZeroHandler.postDelayed(mZeroRunnable, 1000);
					} else if(MotionEvent.ACTION_UP == motionEvent.getAction()) {
						view.setPressed(false);
						tones.stopTone();
						mZeroHandler.removeCallbacks(mZeroRunnable);
						view.performClick();

					}
					return true;
				}
			});


			// Backspace deletes on release, not on press; holding it for one second runs
			// mBackspaceRunnable, which removes everything before the cursor.
			final LinearLayout backSpace = (LinearLayout) getActivity().findViewById(R.id.back_space);
			if(CompanyValues.values.brand_dialpad_font_colour!=null)
				((ImageView)backSpace.getChildAt(0)).setColorFilter(dial_font_color);
			
			backSpace.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
						view.setPressed(true);
						view.playSoundEffect(SoundEffectConstants.CLICK);
						mZeroHandler.postDelayed(mBackspaceRunnable, 1000);
					} else if(MotionEvent.ACTION_UP == motionEvent.getAction()) {
						view.performClick();
						view.setPressed(false);
						int index = mNumberDialed.getSelectionStart();
						String part1 = mNumberDialed.getText().toString().substring(0, index);
						String part2 = mNumberDialed.getText().toString().substring(index);
						String number = mNumberDialed.getText().toString();
						if(part1.length() > 0){
							// Removes the character before the cursor: "12345" with the cursor at
							// 3 gives "12" + "45" = "1245", with the cursor at 2. Nothing happens
							// when the cursor is at the start.
							mNumberDialed.setText(number.substring(0, part1.length() - 1)+part2);
							mNumberDialed.setSelection(index - 1);
						}
						mZeroHandler.removeCallbacks(mBackspaceRunnable);
					}
					return true;}
				});
			
			
			final LinearLayout add_contect_button = (LinearLayout) getActivity().findViewById(R.id.add_contact);
			if(CompanyValues.values.brand_dialpad_font_colour!=null)
				((ImageView)add_contect_button.getChildAt(0)).setColorFilter(dial_font_color);
			
			// Each key gets its own StateListDrawable, because one drawable instance keeps a
			// single state and callback and cannot back several views.
			if(CompanyValues.values.brand_dialpad_colour!=null)
	    			{
	    		      StateListDrawable dr = new StateListDrawable(); 
	    		      StateListDrawable dr2 = new StateListDrawable(); 
	    		      StateListDrawable dr3 = new StateListDrawable(); 
	    		      dr.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(selected_color));
	    		      dr.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(selected_color));
	    		      dr.addState(new int[] { }, new ColorDrawable(color));
	    		      
		    		      dr2.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(selected_color));
		    		      dr2.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(selected_color));
		    		      dr2.addState(new int[] { }, new ColorDrawable(color));
		    		      
		    		      dr3.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(selected_color));
		    		      dr3.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(selected_color));
		    		      dr3.addState(new int[] { }, new ColorDrawable(color));		    		      
		    		      if(version<android.os.Build.VERSION_CODES.JELLY_BEAN)
		    		      {
		    		    	  zeroButton.setBackgroundDrawable(dr);
		    		    	  backSpace.setBackgroundDrawable(dr2);    
		    		    	  add_contect_button.setBackgroundDrawable(dr3);
		    		      }
		    		      else
		    		      {
		    		    	  zeroButton.setBackground(dr); 
		    		    	  backSpace.setBackground(dr2); 
		    		    	  add_contect_button.setBackground(dr3);
		    		      }

			    			}
			
			
			// Opens the contacts insert screen with the current field text filled in as the phone
			// number.
			add_contect_button.setOnClickListener(new View.OnClickListener() 
			     {
			         @Override
			         public void onClick(View arg0) 
			         {
			        	 Intent intent = new Intent(Intent.ACTION_INSERT);
			        	 intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			        	 intent.putExtra(ContactsContract.Intents.Insert.PHONE, mNumberDialed.getText().toString());
			        	 getActivity().startActivity(intent);
			         }
			     });
			
			final View callButton = getActivity().findViewById(R.id.keypad_call_button);
						
			callButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// With an empty field, a tap fills in the most recent number from the app's
					// recent-calls provider; the LIMIT 1 rides inside the sort string. If the
					// cursor has no rows, the field stays empty and the cursor goes to its end.
					if(mNumberDialed.getText().length()==0) {//if empty
						String[] RECENT_CALLS_PROJECTION = new String[] {
							"phone_number",
								"call_date"
							};
							
							
							String sortOrder = "call_date DESC LIMIT 1";

							Cursor c=getActivity().getContentResolver().query(DialNeoContentProvider.RECENT_CALLS_URI, RECENT_CALLS_PROJECTION, null, null, sortOrder);
							
							 if(c.moveToNext())
							 {
					
								mNumberDialed.setText(c.getString(c.getColumnIndex("phone_number")));
							
							 }
							 c.close();
							mNumberDialed.setSelection(mNumberDialed.getText().length());
					}
					else if(mNumberDialed.getText().length() > 15) { //if number too long
						Toast.makeText(getActivity().getApplicationContext(), "Incorrect number", Toast.LENGTH_SHORT).show();
					} else if(mNumberDialed.getText().length() > 0) { //call 
						
						// A tap calls makecall with false as its last argument, and a long press
						// below calls it with true.
						CallOptionsHelper calloption = new CallOptionsHelper(getActivity(),mNumberDialed,getActivity());
						calloption.makecall(mNumberDialed.getText().toString(), getActivity(), -1L,false);
					}
				}
			});

			callButton.setOnLongClickListener(new View.OnLongClickListener() {
				
				public boolean onLongClick(View arg0) {
					if(mNumberDialed.getText().length() > 0){
						CallOptionsHelper calloption = new CallOptionsHelper(getActivity(),mNumberDialed,getActivity());
						calloption.makecall(mNumberDialed.getText().toString(), getActivity(), -1L,true);
					} else {
						// A long press on an empty field opens showcalback_dialog instead of
						// placing a call.
						CallOptionsHelper calloption = new CallOptionsHelper(getActivity(),mNumberDialed,getActivity());
						calloption.showcalback_dialog();
					}
					// Returning true consumes the long press, so no click follows on release.
					return true;
				}
			});  	
		}
		
		
		
		/**
		 * Worker that fetches a rate for one number; it keeps that number so showcost can check
		 * whether the reply still matches the field.
		 */
		class GetCostThread extends Thread
		{
			
			String data;
						public GetCostThread(String data) {
				this.data=data;
			}

			public void run() {
				// Credentials come from shared preferences and are read on this worker thread each
				// time.
				String 	username=SharedPrefHelper.getvalue("username", getActivity()),
						password=SharedPrefHelper.getvalue("password", getActivity());
				 // The GetRate entry supplies the cost URL and the GetBalance entry the balance URL. A
				 // missing entry leaves the cost empty, which is shown as "N/A".
				 APIApplication api_item=opcode_utils.getApi(getActivity(),APIApplication.TYPE_RATE_CALL);
				// The GetRate entry supplies the cost URL and the GetBalance entry the balance
				// URL. A missing entry leaves the cost empty, which is shown as "N/A".
				String data_cost=""; 
				if(api_item!=null)
				{

				 	// ApiStringParser is set up through static calls, then parseData builds the
				 	// request URL from the API entry's URL template; a null result skips the web
				 	// request.
				 	ApiStringParser.setAuth(username, password); //sets default auth values
					ApiStringParser.setDstNumber(data);
				 	
				 	String temp=ApiStringParser.parseData(api_item.APIURL);
				 	 
				 	if(temp!=null)
				 		data_cost=WebServiceHelper.getcost(temp);
				}
				 
				// Decremented before showcost runs, so its zero check already counts this request
				// as done, even when the UI update is skipped.
				getcostthreadcount--;
				if(!tostop)
				showcost(data,data_cost);
			}
			
		}
		//------------------- initialize runnables
		void initrunables()
		{

			 // Fetches the balance into the balance field. With no API entry or no URL the field
			 // keeps its previous value, so it shows "N/A" only while still null.
			 mGetBalanceRunnable=new Runnable() {
				
				@Override
				public void run() {
					String 	username=SharedPrefHelper.getvalue("username", getActivity()),
							password=SharedPrefHelper.getvalue("password", getActivity());
					  APIApplication api_item=opcode_utils.getApi(getActivity(),APIApplication.TYPE_BALANCE);

					 	if(api_item!=null)
						{
							 	ApiStringParser.setAuth(username, password); //sets default auth values
							 	
							 	String temp=ApiStringParser.parseData(api_item.APIURL);
							 	if(temp!=null)
							 		balance=WebServiceHelper.getbalance(temp);			

						}
					 	if(!tostop)
					showbalance();
					
				}
			};
			
			
			 // Polls the SIP registration every second and shows it in the header: CONNECTED as
			 // registered, CONNECTING as registering, and any other state as not registered.
			 // Because tostop is checked each loop, polling ends within about a second of onStop.
			 mStatusRunnable=new Runnable() {
				
				public void run() {
					while(!tostop) {
						final NgnSipSession.ConnectionState registration_state=mSipHelper.getifregistered();
						mActivity.runOnUiThread(new Runnable() {
	
							@Override
							public void run() {
								if(registration_state==NgnSipSession.ConnectionState.CONNECTED)
									{
										state_image.setImageResource(R.drawable.ab_online);
										state_text.setText("Registered");
									}
										else
										if(registration_state==NgnSipSession.ConnectionState.CONNECTING)
										{
											state_image.setImageResource(R.drawable.ab_registering);
											state_text.setText("Registering");
										}
											else
											{
										state_image.setImageResource(R.drawable.ab_offline);
										state_text.setText("Not Registered");
											}
							}
						});
						try {
		
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}
			};
			// Started in onActivityCreated and replaced in onResume once it has ended.
			mStatusthread=new Thread(mStatusRunnable);
			
	    	// Runs one second into a held 0 and replaces the character before the cursor with "+":
	    	// "44" then 0 gives "440" with the cursor at 3, which becomes "44+", and the cursor
	    	// stays at 3.
	    	mZeroRunnable=new Runnable() {
				
				public void run() {

					int index = mNumberDialed.getSelectionStart();
					String part1 = mNumberDialed.getText().toString().substring(0, index);
					String part2 = mNumberDialed.getText().toString().substring(index);
					String number = mNumberDialed.getText().toString();
					if(number.length() > 0){
						mNumberDialed.setText(part1.substring(0, part1.length() - 1)+"+"+part2);
						mNumberDialed.setSelection(index);
					}
				}
			};
			
	    	// Runs one second into a held backspace and keeps only the text after the cursor:
	    	// "12345" with the cursor at 3 becomes "45".
	    	mBackspaceRunnable=new Runnable() {
	    		
	    					public void run() {

	    						int index = mNumberDialed.getSelectionStart();
	    						String part2 = mNumberDialed.getText().toString().substring(index);
	    						mNumberDialed.setSelection(0);
	    						mNumberDialed.setText(part2);
	    						
	    					}
	    				};
		}
		//------------------------------------------------------
}

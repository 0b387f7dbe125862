/*
 * Runs the in-call screen for one SIP audio session. onCreateView binds and themes the views and
 * leaves the control bar disabled. onActivityCreated then finds the session from the activity's
 * intent extras, takes a reference on it, shows the caller's name from the contacts provider,
 * writes a recent-calls row, and registers receivers for invite events and Bluetooth headset
 * state. handleSipEvent moves the screen through the call states. On connect it enables the
 * controls and starts the proximity sensor and a once-a-second duration timer; on termination it
 * updates the history row, may start a cost lookup, and finishes the activity. onDestroy undoes
 * the registrations, audio routing, timer and session reference.
 */
package com.nordanex.dialneo;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordanex.dialneo.op_code.CompanyValues;
import com.nordanex.dialneo.op_code.opcode_utils;
import com.nordanex.dialneo.op_code_models.APIApplication;
import com.nordanex.dialneo.sip.DialNeoSipEngine;
import com.nordanex.dialneo.utils.ApiStringParser;
import com.nordanex.dialneo.utils.BluetootStateChanged;
import com.nordanex.dialneo.utils.SharedPrefHelper;
import com.nordanex.dialneo.utils.WebServiceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;

import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession.InviteState;
import org.doubango.ngn.utils.NgnTimer;

public class CallFragmentLaw extends CallFragmentParent implements
		SensorEventListener {
	/**
	 * Keys that onCreate reads from the fragment arguments.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private Button mButtonAccept;
	private Button mButtonDecline;

	private View mButtonHangup;
	private TextView mTvDuration, mCallStateString;
	private static final SimpleDateFormat sDurationTimerFormat = new SimpleDateFormat(
			"mm:ss");
	private static final SimpleDateFormat sDurationTimerFormathr = new SimpleDateFormat(
			"HH:mm:ss");
	static {
		// The formats show an elapsed time, not a time of day, so no zone offset is added.
		sDurationTimerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		sDurationTimerFormathr.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private String mParam1;
	private String mParam2;

	private BroadcastReceiver mSipBroadCastRecv;
	/**
	 * Runs mTimerTaskInCall every second once the call is connected; onDestroy cancels it.
	 */
	private final NgnTimer mTimerInCall = new NgnTimer();
	// a TimerTask may only be scheduled once
	private boolean mTimerScheduled = false;
	/**
	 * Engine singleton, used here only to stop the ring tone and ring-back tone when media starts.
	 */
	DialNeoSipEngine mEngine = (DialNeoSipEngine) DialNeoSipEngine.getInstance();
	/**
	 * Wall-clock milliseconds at the first INCALL state, or -1 if the call never connected. It
	 * lets the INCALL setup run only once, and updatehistorytab uses it to compute the duration,
	 * which stays 0 while it is -1.
	 */
	long started_time = -1;
	boolean speakerOn = false;
	AudioManager audioManager;
	ToneGenerator tones;

	/**
	 * Whether the control bar is enabled; set_speaker_mode uses it to pick active or inactive
	 * speaker icons.
	 */
	boolean inconenabled = false;
	private boolean mAnimating = false;
	/**
	 * Read by mAnimationStep: false grows the overlay up to dialpadHeight, true shrinks it to 0.
	 * The click handler flips it before animating, so from the initial true the first click
	 * expands.
	 */
	boolean todisappear = true;
	private static final int ANIMATION_DURATION = 200;
	private Handler mAnimationHandler = new Handler();

	/**
	 * Row id of this call's history entry, taken from the URI returned by insert_to_history.
	 */
	String calId;
	/**
	 * Call type written to history: 0 for outgoing and 2 for incoming. Accept and decline both
	 * change it to 1.
	 */
	int call_type;
	Uri inserteduri;

	ImageView numpad_image;
	ImageView mute_image;
	ImageView hold_image;
	ImageView child_image;

	/**
	 * Full height of the expanded dialpad overlay; -1 until the first dialpad click measures it.
	 */
	int dialpadHeight = -1;
	/**
	 * Current audio route, matching the cases in set_speaker_mode: 0 speaker off, 1 speaker on, 2
	 * Bluetooth.
	 */
	int speaker_mode = 0;
	/**
	 * Maximum range of the proximity sensor; onSensorChanged treats any reading below it as near.
	 */
	private float mMaxRange;
	private Sensor mSensor;
	private SensorManager mSensorManager;
	/**
	 * Set by every onPause so that the next onResume registers the proximity listener again; it
	 * starts false, so the first resume does not register it.
	 */
	boolean startsensorlistener;
	private long mAnimationTime;

	/**
	 * Each run moves the overlay height by the share of ANIMATION_DURATION that has passed since
	 * the last run, so a full open or close takes about 200 ms whatever the frame rate. For
	 * example, with dialpadHeight 800 and 16 ms elapsed, the step is 16 * 800 / 200 = 64 px. The
	 * height is clamped to the range 0 to dialpadHeight, and the runnable reposts itself until it
	 * reaches a bound.
	 */
	private Runnable mAnimationStep = new Runnable() {
		public void run() {
			long currentTime = System.currentTimeMillis();
			float animationStep = (currentTime - mAnimationTime)
					* dialpadHeight / ANIMATION_DURATION;

			ViewGroup.LayoutParams viewParams = dialpad_overlay
					.getLayoutParams();
			// The first else pairs with the inner if and the second else with the outer one: the
			// expand branch clamps at dialpadHeight and the collapse branch clamps at 0.
			if (!todisappear)
				if (viewParams.height + animationStep > dialpadHeight) {
					viewParams.height = dialpadHeight;
					mAnimating = false; // done animating
				} else {
					viewParams.height += animationStep;
				}
			else if (viewParams.height - animationStep < 0) {
				viewParams.height = 0;
				mAnimating = false; // done animating
			} else {
				viewParams.height -= animationStep;
			}
			dialpad_overlay.requestLayout();

			// The time is reset so that the next step measures only its own interval.
			mAnimationTime = currentTime;
			if (mAnimating) {
				mAnimationHandler.postDelayed(mAnimationStep, 0);
			}
		}
	};

	/**
	 * Applies the brand colours from CompanyValues.values to the views bound in onCreateView, so
	 * it must run after them. Any null colour leaves the layout's own look, except the dialpad
	 * overlay, which falls back to a fixed grey.
	 */
	void initComanyTheme(View v) {
		int version = Build.VERSION.SDK_INT;

		if (CompanyValues.values.brand_main_background_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_main_background_colour);
			v.setBackgroundColor(color);
			dialpad_overlay.setBackgroundColor(color);
		} else
			dialpad_overlay.setBackgroundColor(Color.parseColor("#4b4b4c"));
		if (CompanyValues.values.brand_main_font_colour != null)
			((TextView) v.findViewById(R.id.contact_display_name))
					.setTextColor(Color.parseColor(CompanyValues.values
							.brand_main_font_colour));
		if (CompanyValues.values.brand_secondary_font_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_secondary_font_colour);
			mCallStateString.setTextColor(color);
			mTvDuration.setTextColor(color);
		}
		if (CompanyValues.values.brand_nonselecteditem_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_nonselecteditem_colour);
			// Puts an alpha byte in front of a "#RRGGBB" value to make "#4DRRGGBB", a partly
			// transparent shade used for the pressed state; the code expects the six-digit form.
			int color_trans = Color.parseColor("#4D"
					+ CompanyValues.values.brand_nonselecteditem_colour
							.substring(1));

			// A StateListDrawable uses the first entry whose states match, so pressed takes
			// priority over selected and focused, and the empty state set must come last as the
			// fallback.
			StateListDrawable d = new StateListDrawable();
			d.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(color_trans));
			d.addState(new int[] { android.R.attr.state_selected },
					getResources().getDrawable(R.drawable.dialneo_dialpad_selected));
			d.addState(new int[] { android.R.attr.state_focused },
					getResources().getDrawable(R.drawable.dialneo_dialpad_selected));
			// A negated attribute matches when that state is absent, so this entry covers the
			// disabled look that disable_icon_bar triggers.
			d.addState(new int[] { -android.R.attr.state_enabled },
					getResources().getDrawable(R.drawable.dialneo_inactive_call_icons));
			d.addState(new int[] {}, new ColorDrawable(color));
			// setBackground exists only from API 16, so older devices use the deprecated
			// setBackgroundDrawable.
			if (version < Build.VERSION_CODES.JELLY_BEAN)
				dialpad_click.setBackgroundDrawable(d);
			else
				dialpad_click.setBackground(d);

			d = new StateListDrawable();
			d.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(color_trans));
			d.addState(new int[] { android.R.attr.state_selected },
					getResources().getDrawable(R.drawable.dialneo_dialpad_selected));
			d.addState(new int[] { android.R.attr.state_focused },
					getResources().getDrawable(R.drawable.dialneo_dialpad_selected));
			d.addState(new int[] { -android.R.attr.state_enabled },
					getResources().getDrawable(R.drawable.dialneo_inactive_call_icons));
			d.addState(new int[] {}, new ColorDrawable(color));
			if (version < Build.VERSION_CODES.JELLY_BEAN)
				holdbtn.setBackgroundDrawable(d);
			else
				holdbtn.setBackground(d);

			// The mute button shows its selected state with the red drawable and has no focused
			// entry.
			d = new StateListDrawable();
			d.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(color_trans));
			d.addState(new int[] { android.R.attr.state_selected },
					getResources().getDrawable(R.drawable.dialneo_red));
			d.addState(new int[] { -android.R.attr.state_enabled },
					getResources().getDrawable(R.drawable.dialneo_inactive_call_icons));
			d.addState(new int[] {}, new ColorDrawable(color));
			if (version < Build.VERSION_CODES.JELLY_BEAN)
				mutebtn.setBackgroundDrawable(d);
			else
				mutebtn.setBackground(d);

			// The speaker button has no selected or focused entry, so it shows the base colour
			// unless it is pressed or disabled.
			d = new StateListDrawable();
			d.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(color_trans));
			d.addState(new int[] { -android.R.attr.state_enabled },
					getResources().getDrawable(R.drawable.dialneo_inactive_call_icons));
			d.addState(new int[] {}, new ColorDrawable(color));
			if (version < Build.VERSION_CODES.JELLY_BEAN)
				speakerbtn.setBackgroundDrawable(d);
			else
				speakerbtn.setBackground(d);
		}

		int[] keypad_items = { R.id.keypad_button1, R.id.keypad_button2,
				R.id.keypad_button3, R.id.keypad_button4, R.id.keypad_button5,
				R.id.keypad_button6, R.id.keypad_button7, R.id.keypad_button8,
				R.id.keypad_button9, R.id.keypad_button_star,
				R.id.keypad_button_0, R.id.keypad_button_chapar };

		// The -1 starting values are used only when the matching brand colour is non-null, which
		// the checks below ensure.
		int dial_font_color = -1;
		if (CompanyValues.values.brand_dialpad_font_colour != null)
			dial_font_color = Color
					.parseColor(CompanyValues.values.brand_dialpad_font_colour);
		int dial_color = -1;
		if (CompanyValues.values.brand_dialpad_colour != null)
			dial_color = Color
					.parseColor(CompanyValues.values.brand_dialpad_colour);
		int dial_selected_color = -1;
		if (CompanyValues.values.selected_brand_dialpad_colour != null)
			dial_selected_color = Color
					.parseColor(CompanyValues.values.selected_brand_dialpad_colour);

		// Key backgrounds are rebuilt only if at least one dialpad colour is set. A missing
		// pressed colour falls back to the selected drawable, and a missing base colour falls back
		// to transparent.
		if (CompanyValues.values.brand_dialpad_font_colour != null
				|| CompanyValues.values.brand_dialpad_colour != null
				|| CompanyValues.values.selected_brand_dialpad_colour != null)

			for (int i = 0; i < keypad_items.length; i++) {
				StateListDrawable dr = new StateListDrawable();
				if (CompanyValues.values.selected_brand_dialpad_colour != null)
					dr.addState(new int[] { android.R.attr.state_pressed },
							new ColorDrawable(dial_selected_color));
				else
					dr.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.dialneo_dialpad_selected));
				if (CompanyValues.values.brand_dialpad_colour != null)
					dr.addState(new int[] {},
							new ColorDrawable(dial_color));
				else
					dr.addState(new int[] {},
							new ColorDrawable(Color.TRANSPARENT));
				LinearLayout pad = (LinearLayout) v
						.findViewById(keypad_items[i]);
				if (version < Build.VERSION_CODES.JELLY_BEAN)
					pad.setBackgroundDrawable(dr);
				else
					pad.setBackground(dr);

				// Every child of each key layout is cast to TextView, so the key layouts must
				// contain only text views.
				if (CompanyValues.values.brand_dialpad_font_colour != null)
					for (int j = 0; j < pad.getChildCount(); j++)
						((TextView) pad.getChildAt(j))
								.setTextColor(dial_font_color);
			}
		// Tints the four control icons; disable_icon_bar and enable_icon_bar reapply this tint to
		// three of them when they swap images.
		if (CompanyValues.values.brand_nonselecteditem_font_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_nonselecteditem_font_colour);
			numpad_image.setColorFilter(color);
			mute_image.setColorFilter(color);
			hold_image.setColorFilter(color);
			child_image.setColorFilter(color);
		}
	}

	/**
	 * Sets no arguments, so onCreate finds none and mParam1 and mParam2 stay null.
	 */
	public static CallFragmentLaw newInstance(String param1, String param2) {
		CallFragmentLaw fragment = new CallFragmentLaw();
		return fragment;
	}

	public CallFragmentLaw() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	/**
	 * Starts the duration timer if the call is already connected when the screen resumes, and
	 * re-registers the proximity listener after a pause. Because onPause always sets the flag, any
	 * resume after a pause starts the listener, whether or not the call has connected.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Log.d("BOB", "calld fragment onResume()");
		// The timer can also be scheduled from the INCALL branch of handleSipEvent;
		// mTimerScheduled makes sure it is scheduled only once, since scheduling a TimerTask a
		// second time throws.
		if (mSession != null
				&& mSession.getState() == InviteState.INCALL
				&& !mTimerScheduled) {
			mTimerScheduled = true;
			mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);
		}
		if (startsensorlistener) {
			startsensorlistener = false;
			start_sensor_listener();
		}
		if (mSession != null) {
			@SuppressWarnings("deprecation")
			InviteState callState = mSession.getState();

			mCallStateString.setText(getStateDesc(callState));
		}
	}

	@Override
	public void onPause() {
		// Sets the flag before unregistering, so onResume knows to register the sensor again.
		startsensorlistener = true;
		stop_sensor_listener();
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);

		// The tone generator plays local DTMF feedback on the voice-call stream at the top of the
		// 0 to 100 volume scale; onDestroy releases it.
		tones = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);

		View v = null;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Uses the compact layout when the converted screen height is under 568.
		float dp_height = CallFragment.convertPixelsToDp(dm.heightPixels,
				getActivity());
		if (dp_height < 568)
			v = inflater.inflate(R.layout.fragment_call_low, container, false);
		else
			v = inflater.inflate(R.layout.fragment_call, container, false);
		mTvDuration = (TextView) v.findViewById(R.id.call_length_string);
		dialpad_overlay = v.findViewById(R.id.dialpadoverlay);

		dialpad_click = v.findViewById(R.id.dial_overlay_btn);
		icon_holder = v.findViewById(R.id.temp_lay1);

		blackscreen = v.findViewById(R.id.black_screen_oncall);
		mutebtn = v.findViewById(R.id.mute_btn);
		holdbtn = v.findViewById(R.id.hold_btn);
		speakerbtn = v.findViewById(R.id.speaker_btn);

		child_image = (ImageView) v.findViewById(R.id.speaker_imageView);
		mute_image = (ImageView) v.findViewById(R.id.mute_imageView);
		numpad_image = (ImageView) v.findViewById(R.id.numpad_imageView);
		hold_image = (ImageView) v.findViewById(R.id.hold_imageView);

		mCallStateString = (TextView) v.findViewById(R.id.call_state_string);
		mButtonHangup = v.findViewById(R.id.call_hangup_button);
		mButtonAccept = (Button) v.findViewById(R.id.call_accept_button);
		mButtonDecline = (Button) v.findViewById(R.id.call_decline_button);

		// The controls start disabled and stay so until an EARLY_MEDIA or INCALL event calls
		// enable_icon_bar.
		disable_icon_bar();
		dialpad_click.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Measured on the first click, after layout, as the screen height minus the
				// margin, the icon bar height and the hangup button height plus 2. For example, a
				// 1920 px screen at 480 dpi with a 200 px icon bar and a 180 px button gives 1920
				// - (60 + 200 + 182) = 1478.
				if (dialpadHeight < 0) {

					int hangupHeight = mButtonHangup.getHeight() + 2;
					// For example, 240 dpi gives 1.5 * 20 = 30 px and 480 dpi gives 60 px.
					int margin = (int) (getActivity().getResources().getDisplayMetrics().densityDpi / 160f * 20);
					int iconbar = icon_holder.getHeight();

					dialpadHeight = getActivity().getResources()
							.getDisplayMetrics().heightPixels
							- (margin + iconbar + hangupHeight);
				}
				// The button shows as selected while the overlay is expanding or open.
				view.setSelected(todisappear);
				todisappear = !todisappear;
				toggleExpand();
			}
		});

		holdbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hold toggles on the session's own local-hold state, so the button follows the
				// session even if that state changed elsewhere.
				if (mSession.isLocalHeld()) {
					mSession.resumeCall();
					isonhold = false;
					view.setSelected(false);

				} else {
					mSession.holdCall();
					isonhold = true;
					view.setSelected(true);
				}
			}
		});
		mutebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mSession.isMicrophoneMute()) {
					mSession.setMicrophoneMute(false);
					view.setSelected(false);
				} else {
					mSession.setMicrophoneMute(true);
					view.setSelected(true);

				}
			}
		});
		speakerbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// -1 moves to the next route in the cycle; the audio consumer is then told that
				// the route has changed.
				set_speaker_mode(-1);
				mSession.getAudioConsumer().routeChanged();
			}
		});
		initdialbuttons(v);
		initComanyTheme(v);
		return v;
	}

	/**
	 * Undoes what the other lifecycle methods set up. The Bluetooth receiver is unregistered
	 * unconditionally because onActivityCreated registers it before any early return. Audio is
	 * reset to normal mode with speaker, mute and SCO off. decRef balances the incRef taken in
	 * onActivityCreated.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		Log.d("BOB", "call fragment onDestroy()");
		getActivity().unregisterReceiver(brblue);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		audioManager.setBluetoothScoOn(false);
		audioManager.stopBluetoothSco();
		tones.release();

		// The SIP receiver is null when onActivityCreated returned early for a missing session.
		if (mSipBroadCastRecv != null) {
			getActivity().unregisterReceiver(mSipBroadCastRecv);
			mSipBroadCastRecv = null;
		}

		mTimerInCall.cancel();

		if (mSession != null) {
			mSession.setContext(null);
			mSession.decRef();
		}

		super.onDestroy();
	}

	/**
	 * Main setup; it runs after onCreateView, so all the views used here are already bound.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Legacy headset state action, handled by brblue.
		IntentFilter filter = new IntentFilter(
				"android.bluetooth.headset.action.STATE_CHANGED");
		getActivity().registerReceiver(brblue, filter);

		mSensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);

		Bundle b = getActivity().getIntent().getExtras();
		if (b != null)
			mSession = NgnAVSession.getSession(b.getLong("SIP_SESSION_ID"));
		// Without a session there is nothing to show: the main screen is launched if it is not
		// running, and the activity finishes. The return skips the SIP receiver, the history row
		// and the button handlers.
		if (mSession == null) {
			if (!FragmentHolder.started) {
				Intent notificationIntent = new Intent(getActivity(),
						FragmentHolder.class);
				notificationIntent.setAction(Intent.ACTION_MAIN);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(notificationIntent);
			}
			getActivity().finish();
			return;
		}
		// The reference keeps the session alive while this screen uses it; onDestroy releases it.
		mSession.incRef();
		mSession.setContext(getActivity().getApplicationContext());

		long contactID = b.getLong("SIP_CONTACT_ID");

		int callType = b.getInt("SIP_CALL_TYPE");
		String phoneNumber = b.getString("SIP_PHONE_NUMBER");
		// With a contact id, the name comes from the contacts provider. Otherwise the SIP URI is
		// reduced to its user part, for example "sip:1234@host" becomes "1234", and that number is
		// used for the lookup.
		if (contactID >= 0)
			fillMainInfo(contactID, "");
		else {
			Log.e("DISPLAYNAME", phoneNumber);
			phoneNumber = phoneNumber.replace("sip:", "");
			if (phoneNumber.contains("@"))
				phoneNumber = phoneNumber.substring(0,
						phoneNumber.indexOf('@'));
			fillMainInfo(contactID, phoneNumber);
		}

		mSipBroadCastRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleSipEvent(intent);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		getActivity().registerReceiver(mSipBroadCastRecv, intentFilter);

		// Outgoing calls show only hangup and are logged as type 0. Incoming calls show accept and
		// decline and are logged as type 2.
		if (callType == 0) {// OUTGOINGG
			mButtonAccept.setVisibility(View.GONE);
			mButtonDecline.setVisibility(View.GONE);
			mButtonHangup.setVisibility(View.VISIBLE);
			inserteduri = insert_to_history(contactID, 0, phoneNumber,
					contectname);
			call_type = 0;
		} else {
			mButtonAccept.setVisibility(View.VISIBLE);
			mButtonDecline.setVisibility(View.VISIBLE);
			inserteduri = insert_to_history(contactID, 2, phoneNumber,
					contectname);
			call_type = 2;
		}
		calId = inserteduri.getPathSegments().get(1);

		mButtonHangup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hangup finishes the activity right away, without waiting for the TERMINATED
				// event.
				if (mSession != null) {
					mSession.hangUpCall();
					getActivity().finish();
				}

			}
		});
		mButtonAccept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSession != null) {
					mSession.acceptCall();
					call_type = 1;
				}

			}
		});
		mButtonDecline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSession != null) {
					call_type = 1;
					mSession.hangUpCall();
				}

			}
		});
		// Shows the state the session is in now, before any invite event arrives.
		mCallStateString.setText(getStateDesc(mSession.getState()));

		// A headset that is already connected adds the Bluetooth route to the cycle and selects
		// it.
		if (isheadsetconnected()) {
			speaker_mode_count = 3;
			audioManager.setBluetoothScoOn(true);
			set_speaker_mode(2);
		}
	}

	/**
	 * Name stored in the history row; fillMainInfo sets it.
	 */
	String contectname;
	/**
	 * Runs on the timer thread. It computes the time elapsed since the session started and posts
	 * the text update to the UI thread. For example, 65,000 ms shows as "01:05" and 3,725,000 ms
	 * shows as "01:02:05".
	 */
	private final TimerTask mTimerTaskInCall = new TimerTask() {

		@Override
		public void run() {
			if (mSession != null && mTvDuration != null) {
				synchronized (mTvDuration) {

					// The elapsed milliseconds are turned into a Date only so they can be
					// formatted, in UTC; the hours show from one hour on.
					final Date date = new Date((new Date().getTime() - mSession
							.getStartTime()));
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								if (date.getTime() >= 3600000)
									mTvDuration.setText(sDurationTimerFormathr
											.format(date));
								else
									mTvDuration.setText(sDurationTimerFormat
											.format(date));

							} catch (Exception e) {
							}

						}
					});
				}
			}
		}
	};

	/**
	 * Starts SCO when the extra reports connected and stops it when it reports disconnected. Any
	 * other value, including a missing extra (read as -1), is ignored.
	 */
	BroadcastReceiver ScoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
				audioManager.startBluetoothSco();
			} else if (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
					-1) == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
				audioManager.stopBluetoothSco();
			}

		}

	};

	/**
	 * With id -1, the number is looked up through PhoneLookup; on a match the contact's name is
	 * shown, otherwise the number itself. With any other id, the phone rows of that contact are
	 * queried and the first row's display name is shown. If there is no row, contectname is left
	 * unchanged. The views are found through the activity, so the fragment's view must already be
	 * attached.
	 */
	void fillMainInfo(long contactID, String phoneNumber) {
		if (contactID == -1) {
			String[] projection = { ContactsContract.PhoneLookup._ID,
					ContactsContract.Contacts.DISPLAY_NAME };

			Uri contactUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phoneNumber));

			Cursor cursor = getActivity().getContentResolver().query(
					contactUri, projection, null, null, null);
			if (cursor.moveToFirst()) {
				// Only the local copy changes; the caller's contactID, which is later written to
				// history, stays -1.
				contactID = cursor.getLong(cursor
						.getColumnIndex(ContactsContract.PhoneLookup._ID));
				TextView displayName = (TextView) getActivity().findViewById(
						R.id.contact_display_name);
				displayName.setText(cursor.getString(cursor
						.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)));
				contectname = (String) displayName.getText();
			} else {
				TextView displayName = (TextView) getActivity().findViewById(
						R.id.contact_display_name);
				contectname = phoneNumber;
				displayName.setText(contectname);
			}
			cursor.close();
			return;
		}
		Uri phonesUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME };

		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				+ " = ?";
		String[] selectionArgs = { Long.toString(contactID) };
		Cursor cursor = getActivity().getContentResolver().query(phonesUri,
				projection, selection, selectionArgs, null);
		if (cursor.moveToFirst()) {
			TextView displayName = (TextView) getActivity().findViewById(
					R.id.contact_display_name);
			displayName.setText(cursor. 
					getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
			contectname = (String) displayName.getText();
		}
		cursor.close();

	}

	/**
	 * Maps a session state to the label shown under the name; NONE and any unlisted state give
	 * "Unknown".
	 */
	@SuppressWarnings("deprecation")
	private String getStateDesc(InviteState state) {
		String s;
		switch (state) {
		case INCOMING:
			s = "Incoming...";
			break;
		case INPROGRESS:
			s = (mCallStateString.getText() == "Ringing" ? "Ringing"
					: "In Progress");
			break;
		case REMOTE_RINGING:
			s = "Ringing";
			break;
		case EARLY_MEDIA:
			s = "Early media";
			break;
		case INCALL:
			s = "Connected";
			break;
		case TERMINATING:
			s = "Terminating";
			break;
		case TERMINATED:
			s = "Terminated";
			break;
		default:
		case NONE:
			s = "Unknown";
			break;
		}
		return s;
	}

	/**
	 * Acts only on invite events for this fragment's session. It first updates the label from the
	 * event type, then updates the controls, audio and history from the session's current state.
	 */
	private void handleSipEvent(Intent intent) {
		if (mSession == null) {
			Log.e("BOB", "Invalid session object");
			return;
		}
		String action = intent.getAction();
		Log.e("BOB", "SIP Action: " + action);
		if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
			NgnInviteEventArgs args = intent
					.getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
			if (args == null) {
				Log.e("BOB", "Invalid event args");
				return;
			}
			if (args.getSessionId() == mSession.getId()) {
				@SuppressWarnings("deprecation")
				InviteState callState = mSession.getState();
				Log.e("BOB", "SIP Call state: " + callState);
				// A RINGING event shows "Ringing" and a remote hold shows "On Hold" in red. Any
				// other event restores the brand secondary colour, or white, and shows the state
				// label.
				if (args.getEventType() == NgnInviteEventTypes.RINGING) {
					mCallStateString.setText("Ringing");
					Log.e("sam", "Sam Ringing");
				} else if (args.getEventType() == NgnInviteEventTypes.REMOTE_HOLD) {
					mCallStateString.setText("On Hold");
					mCallStateString.setTextColor(Color.parseColor("#be3f3f"));
				} else {
					if (CompanyValues.values.brand_secondary_font_colour != null) {
						int color = Color
								.parseColor(CompanyValues.values.brand_secondary_font_colour);
						mCallStateString.setTextColor(color);
					} else {
						mCallStateString.setTextColor(Color.parseColor("#ffffff"));
					}

					mCallStateString.setText(getStateDesc(callState));
				}

				switch (callState) {
				case REMOTE_RINGING: {
					Log.e("sam", "remote rinfing");
					break;
				}
				// Early media stops the local tones, switches audio to in-call mode and enables
				// the controls, but does not start the duration timer.
				case EARLY_MEDIA: {
					mButtonAccept.setVisibility(View.GONE);
					mButtonDecline.setVisibility(View.GONE);
					mButtonHangup.setVisibility(View.VISIBLE);
					mEngine.getSoundService().stopRingBackTone();
					mEngine.getSoundService().stopRingTone();
					audioManager.setMode(AudioManager.MODE_IN_CALL);

					enable_icon_bar();
					break;
				}
				case INCALL: {

					// The started_time guard makes this setup run once, even if INCALL is reported
					// again.
					if (started_time == -1) {
						mEngine.getSoundService().stopRingBackTone();
						mEngine.getSoundService().stopRingTone();
						audioManager.setMode(AudioManager.MODE_IN_CALL);
						mButtonAccept.setVisibility(View.GONE);
						mButtonDecline.setVisibility(View.GONE);
						mButtonHangup.setVisibility(View.VISIBLE);
						start_sensor_listener();
						started_time = new Date().getTime();
						enable_icon_bar();
						if (mSession != null && !mTimerScheduled) {
							mTimerScheduled = true;
							mTimerInCall
									.schedule(mTimerTaskInCall, 0, 1000);
						}
					}
					break;
				}

				// TERMINATING falls through, so the history row can be updated by both events. The
				// cost thread is guarded by the null check and starts only for outgoing calls.
				case TERMINATING:

				case TERMINATED: {
					updatehistorytab(inserteduri, call_type, calId);
					if (mThreadGetCost == null && call_type == 0) {
						mThreadGetCost = new Thread(new Runnable() {
							@Override
							public void run() {
								// Runs off the UI thread. It reads the cost API entry and sets the
								// stored credentials and this call's uid on the parser. The URL
								// built from them is handed to WebServiceHelper together with the
								// history row id; if no API entry is configured or the parser
								// returns null, nothing happens.
								APIApplication api_item = opcode_utils
										.getApi(mApplcationContext, APIApplication.TYPE_COST);
								if (api_item != null) {
									String username = SharedPrefHelper
											.getvalue(
													"username",
													mApplcationContext);
									String password = SharedPrefHelper
											.getvalue(
													"password",
													mApplcationContext);
									ApiStringParser.setAuth(username, password);
									ApiStringParser.setCallId(mSession
											.getcall_uid());
									String tmp = ApiStringParser
											.parseData(api_item.APIURL);
									if (tmp != null)
										WebServiceHelper
												.startgetinglastcost(
														mApplcationContext,
														calId,
														mSession.getcall_uid(),
														tmp);
								}
							}
						});
						mThreadGetCost.start();
						Log.e("meri", " skski tread jan");
					}

					if (mActivity != null)
						mActivity.finish();

					break;
				}
				default:
					break;
				}
			}
		}
	}

	Thread mThreadGetCost;

	/**
	 * Writes a new recent-calls row with an empty uid and currency and a cost of 0. The date is
	 * formatted in the device's default time zone. The method returns null if the insert throws.
	 */
	Uri insert_to_history(long contact_id, int type, String number, String name) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contact_id);
		values.put("call_type", type);
		values.put("phone_number", number);
		values.put("contact_name", name);
		values.put("call_uid", "");
		values.put("call_cost_currency", "");
		values.put("call_cost", 0);

		Date currDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String currDateStr = dateFormat.format(currDate);

		values.put("call_date", currDateStr);
		Uri uri = null;
		try {
			uri = getActivity().getContentResolver().insert(
					DialNeoContentProvider.RECENT_CALLS_URI, values);
		} catch (Exception e) {

		}
		return uri;
	}

	/**
	 * Updates the row whose _id equals id with the final call type and the duration in whole
	 * seconds. For example, 95,400 ms after connecting the duration is 95; it stays 0 if the call
	 * never connected.
	 */
	void updatehistorytab(Uri uri, int type, String id) {
		ContentValues values = new ContentValues();
		values.put("call_type", type);
		long duration = 0;
		if (started_time != -1) {
			Date datenow = new Date();
			duration = (datenow.getTime() - started_time) / 1000;
		}
		values.put("call_duration", duration);

		mApplcationContext.getContentResolver().update(
				DialNeoContentProvider.RECENT_CALLS_URI, values, "_id=?",
				new String[] { id });
	}

	/**
	 * The array index is the DTMF code: 0-9 for the digits, 10 for star and 11 for the last key.
	 * TONE_DTMF_0 + index picks the matching ToneGenerator tone (10 gives TONE_DTMF_S and 11 gives
	 * TONE_DTMF_P), and the same index is sent to the session.
	 */
	void initdialbuttons(View v) {
		final int[] keypadButtonIdArray = { R.id.keypad_button_0,
				R.id.keypad_button1, R.id.keypad_button2, R.id.keypad_button3,
				R.id.keypad_button4, R.id.keypad_button5, R.id.keypad_button6,
				R.id.keypad_button7, R.id.keypad_button8, R.id.keypad_button9,
				R.id.keypad_button_star, R.id.keypad_button_chapar, };

		for (int i = 0; i < keypadButtonIdArray.length; i++) {
			final int selectedButton = i;
			final View keypadButton = v.findViewById(keypadButtonIdArray[i]);
			keypadButton.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Key down starts the tone and sends the digit; key up stops the tone and
					// performs the click. Returning true consumes every touch event on the key.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setPressed(true);

						tones.startTone(ToneGenerator.TONE_DTMF_0
								+ selectedButton);

						mSession.sendDTMF(selectedButton);
					} else if (MotionEvent.ACTION_UP == event.getAction()) {
						tones.stopTone();
						v.setPressed(false);
						v.performClick();
					}
					return true;
				}
			});
		}
	}

	/** Toggle the expansion of the dialpad overlay. */
	private void toggleExpand() {
		// Clicks that arrive during an animation start nothing new; the first step runs after 10
		// ms.
		if (!mAnimating) {
			mAnimating = true;
			mAnimationTime = System.currentTimeMillis();
			mAnimationHandler.postDelayed(mAnimationStep, 10);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A proximity reading below the maximum range means something is near, and the screen is
		// blacked out.
		if (event.values != null && event.values.length > 0) {
			if (event.values[0] < mMaxRange) {
				show_blackscreen();
			} else {
				hide_blackscreen();
			}
		}
	}

	/**
	 * The null check on mSensor stops a second registration. On a device without a proximity
	 * sensor, nothing is registered.
	 */
	void start_sensor_listener() {
		if (mSensorManager != null && mSensor == null) {
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

			if (mSensor != null) {
				mMaxRange = mSensor.getMaximumRange();
				mSensorManager.registerListener(this, mSensor,
						SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	void stop_sensor_listener() {
		if (mSensorManager != null && mSensor != null) {
			// Unregisters this listener from all sensors and clears mSensor so that
			// start_sensor_listener can register again.
			mSensorManager.unregisterListener(this);
			mSensor = null;
		}
	}

	/**
	 * Number of routes the speaker button cycles through: 2 (off and speaker), or 3 when a
	 * Bluetooth headset adds route 2.
	 */
	int speaker_mode_count = 2;

	/**
	 * -1 advances with (speaker_mode + 1) % speaker_mode_count; for example, mode 2 with a count
	 * of 3 wraps to 0, and mode 1 with a count of 2 also gives 0. Any other value is used
	 * directly, and values outside 0 to 2 change nothing. In every case the icon shows the route
	 * that the next press selects.
	 */
	void set_speaker_mode(int mode) {
		int nextmode = ((speaker_mode + 1) % speaker_mode_count);
		if (mode != -1)
			nextmode = mode;
		else if (mode == -2)
			nextmode = speaker_mode;
		switch (nextmode) {
		case 0: {// speaker off
			speaker_mode = nextmode;
			audioManager.setSpeakerphoneOn(false);
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
			if (inconenabled)
				child_image.setImageResource(R.drawable.call_icon_speaker);
			else
				child_image
						.setImageResource(R.drawable.call_icon_speaker_inactive);
			break;
		}
		case 1: {// speaker on
			speaker_mode = nextmode;
			audioManager.setSpeakerphoneOn(true);
			if (inconenabled) {
				if (speaker_mode_count == 3)
					child_image.setImageResource(R.drawable.call_icon_bluetooth);
				else
					child_image
							.setImageResource(R.drawable.call_icon_handset1);
			} else {
				if (speaker_mode_count == 3)
					child_image
							.setImageResource(R.drawable.call_icon_bluetooth_inactive);
				else
					child_image
							.setImageResource(R.drawable.call_icon_handset_inactive);
			}
			break;
		}
		case 2: {// bluetooth
			speaker_mode = nextmode;
			audioManager.setBluetoothScoOn(true);
			// SCO is started only if the route flag reads back as on after being set.
			if (audioManager.isBluetoothScoOn())
				audioManager.startBluetoothSco();
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			if (inconenabled)
				child_image.setImageResource(R.drawable.call_icon_handset1);
			else
				child_image
						.setImageResource(R.drawable.call_icon_handset_inactive);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Shows the inactive icons and disables all four controls. The speaker icon follows the same
	 * route-to-icon mapping as set_speaker_mode.
	 */
	void disable_icon_bar() {
		if (CompanyValues.values.brand_nonselecteditem_font_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_nonselecteditem_font_colour);
			numpad_image.setColorFilter(color);
			mute_image.setColorFilter(color);
			hold_image.setColorFilter(color);
		}
		inconenabled = false;
		numpad_image.setImageResource(R.drawable.call_icon_numpad_inactive);
		mute_image.setImageResource(R.drawable.call_icon_mute_inactive);
		hold_image.setImageResource(R.drawable.call_icon_hold_inactive);
		switch (speaker_mode) {
		case 0: {// speaker off
			child_image.setImageResource(R.drawable.call_icon_speaker_inactive);
			break;
		}
		case 1: {// speaker on
			if (speaker_mode_count == 3)
				child_image
						.setImageResource(R.drawable.call_icon_bluetooth_inactive);
			else
				child_image
						.setImageResource(R.drawable.call_icon_handset_inactive);
			break;
		}
		case 2: {// bluetooth
			child_image.setImageResource(R.drawable.call_icon_handset_inactive);
			break;
		}
		}

		dialpad_click.setEnabled(false);
		speakerbtn.setEnabled(false);
		mutebtn.setEnabled(false);
		holdbtn.setEnabled(false);
	}

	/**
	 * Mirror of disable_icon_bar with the active icons; it also sets inconenabled, so later route
	 * changes pick the active speaker icons.
	 */
	void enable_icon_bar() {
		if (CompanyValues.values.brand_nonselecteditem_font_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_nonselecteditem_font_colour);
			numpad_image.setColorFilter(color);
			mute_image.setColorFilter(color);
			hold_image.setColorFilter(color);
		}
		inconenabled = true;
		numpad_image.setImageResource(R.drawable.call_icon_dial);
		mute_image.setImageResource(R.drawable.call_icon_mute);
		hold_image.setImageResource(R.drawable.call_icon_hold);

		switch (speaker_mode) {
		case 0: {// speaker off
			child_image.setImageResource(R.drawable.call_icon_speaker);
			break;
		}
		case 1: {// speaker on
			if (speaker_mode_count == 3)
				child_image.setImageResource(R.drawable.call_icon_bluetooth);
			else
				child_image.setImageResource(R.drawable.call_icon_handset1);
			break;
		}
		case 2: {// bluetooth
			child_image.setImageResource(R.drawable.call_icon_handset1);
			break;
		}
		}

		dialpad_click.setEnabled(true);
		speakerbtn.setEnabled(true);
		mutebtn.setEnabled(true);
		holdbtn.setEnabled(true);
	}

	@SuppressWarnings("deprecation")
	boolean isheadsetconnected() {
		// Reads a static headset state held by BluetootStateChanged, so the result depends on what
		// that class last stored.
		return BluetootStateChanged.headsetstate == BluetoothHeadset.STATE_CONNECTED;
	}

	boolean fake_false = false;

	/**
	 * The extra is read as a boxed value and compared with the int constants autoboxed. 2 adds the
	 * Bluetooth route and selects it, 0 drops back to two routes with the speaker off, and other
	 * values are ignored.
	 */
	BroadcastReceiver brblue = new BroadcastReceiver() {
		final private static int STATE_DISCONNECTED = 0;
		final private static int STATE_CONNECTED = 2;
		final private static String EXTRA_STATE = "android.bluetooth.headset.extra.STATE";

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			Object ob = intent.getExtras().get(EXTRA_STATE);
			if (ob != null) {
				if (ob.equals(STATE_CONNECTED)) {
					speaker_mode_count = 3;
					set_speaker_mode(2);
				} else if (ob.equals(STATE_DISCONNECTED)) {
					speaker_mode_count = 2;
					set_speaker_mode(0);
				}
			}
		}
	};

}

/*
 * Runs the in-call screen for one SIP call session. onCreateView inflates and themes the layout
 * and wires the icon-bar buttons and keypad. onActivityCreated then looks up the session by the id
 * in the launching intent, fills in the caller's name and photo, inserts a recent-calls row and
 * registers the invite-event receiver; onCreateView must run first because the views it stores are
 * used here. handleSipEvent reacts to events for that session: it updates the state label, enables
 * the icon bar, and starts the duration timer and proximity sensor. When the call ends it updates
 * the history row, fetches the cost of outgoing calls and finishes the activity. The speaker
 * button, the Bluetooth receivers and the profile listener all share the audio-route state in
 * speaker_mode and speaker_mode_count, and onDestroy undoes the receivers, audio settings and
 * session reference.
 */
package com.nordanex.dialneo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.nordanex.dialneo.utils.ContactHelper;
import com.nordanex.dialneo.utils.SharedPrefHelper;
import com.nordanex.dialneo.utils.WebServiceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;

import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession;
import org.doubango.ngn.utils.NgnTimer;

public class CallFragment extends CallFragmentParent implements
		SensorEventListener {
	/**
	 * Argument keys read back in onCreate; newInstance builds the fragment without an arguments
	 * bundle.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Used for durations under one hour; sDurationTimerFormathr takes over from 3600000 ms on.
	 */
	private static final SimpleDateFormat sDurationTimerFormat = new SimpleDateFormat(
			"mm:ss");
	private static final SimpleDateFormat sDurationTimerFormathr = new SimpleDateFormat(
			"HH:mm:ss");
	static {
		// The formats show an elapsed time, not a time of day, so no zone offset is added.
		sDurationTimerFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		sDurationTimerFormathr.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	// UI
	private TextView mCallStateString;
	/**
	 * Also measured in the dialpad click handler, so its height feeds the dialpad overlay's full
	 * height.
	 */
	private View mButtonHangup;
	private Button mButtonAccept;
	private Button mButtonDecline;
	private TextView mTvDuration;

	/**
	 * The speaker/route icon; set_speaker_mode and the icon-bar methods swap its image.
	 */
	ImageView child_image;
	ImageView numpad_image;
	ImageView mute_image;
	ImageView hold_image;

	/**
	 * mSensor being non-null doubles as the flag that this fragment is registered as a proximity
	 * listener.
	 */
	private SensorManager mSensorManager;
	private Sensor mSensor;

	BluetoothAdapter mBluetoothAdapter;
	BluetoothHeadset mBluetoothHeadset;

	private BroadcastReceiver mSipBroadCastRecv;
	/**
	 * Stays null until the first ended outgoing call starts the cost request, which keeps
	 * TERMINATING and TERMINATED from each starting one.
	 */
	Thread mThreadGetCost;

	/**
	 * Taken from the proximity sensor when the listener starts; any reading below it counts as
	 * near.
	 */
	private float mMaxRange;
	String calId;
	/**
	 * -1 until the first INCALL event, which makes that event's one-time setup run once and marks
	 * the call as connected for the duration saved to history.
	 */
	long started_time = -1;
	boolean speakerOn = false;
	/**
	 * Whether the icon bar is enabled; set_speaker_mode uses it to choose the active or inactive
	 * variant of each route icon.
	 */
	boolean inconenabled = false;
	private boolean mAnimating = false;
	/**
	 * Direction of the current dialpad animation after a tap flips it: false grows the overlay,
	 * true shrinks it.
	 */
	boolean todisappear = true;
	/**
	 * Set by onPause so that onResume restarts the proximity listener that onPause stopped.
	 */
	boolean startsensorlistener;
	private Handler mAnimationHandler = new Handler();
	/**
	 * -1 until the first dialpad tap measures it, after layout has given the views real heights.
	 */
	int dialpadHeight = -1;
	/**
	 * 0 for a call opened with only the hangup button shown, 2 for one opened with accept and
	 * decline, and 1 once accept or decline is pressed; the value is written to the history row.
	 */
	int call_type;
	/**
	 * 0 routes to the earpiece (speakerphone and SCO off), 1 turns speakerphone on, 2 requests
	 * Bluetooth SCO.
	 */
	int speaker_mode = 0;
	private long mAnimationTime;
	private static final int ANIMATION_DURATION = 200;
	/**
	 * URI of this call's recent-calls row, returned by insert_to_history.
	 */
	Uri inserteduri;
	long contactID;
	/**
	 * Display name chosen by fillMainInfo, then stored in the history row.
	 */
	String contectname;
	private String mParam1;
	private String mParam2;

	/**
	 * Number of routes the speaker button cycles through: 2 (modes 0 and 1) without a headset, 3
	 * (modes 0, 1 and 2) with one.
	 */
	int speaker_mode_count = 2;

	private final NgnTimer mTimerInCall = new NgnTimer();
	// a TimerTask may only be scheduled once
	private boolean mTimerScheduled = false;
	/**
	 * Shared SIP engine; only its sound service is used here, to stop ring tones once connected.
	 */
	DialNeoSipEngine mEngine = (DialNeoSipEngine) DialNeoSipEngine
			.getInstance();

	// Updates the call duration label once a second
	private final TimerTask mTimerTaskInCall = new TimerTask() {
		@Override
		public void run() {
			// Elapsed time is now minus the session's start time, formatted in UTC, so 3725000 ms
			// shows as 01:02:05.
			if (mSession != null && mTvDuration != null) {
				synchronized (mTvDuration) {
					final Date date = new Date(new Date().getTime()
							- mSession.getStartTime());
					// The timer runs on its own thread, so the label is set through the UI thread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The HH:mm:ss format is only used from one hour on; below
								// that the label shows mm:ss.
								if (date.getTime() >= 3600000) {
									mTvDuration.setText(sDurationTimerFormathr
											.format(date));
								} else {
									mTvDuration.setText(sDurationTimerFormat
											.format(date));
								}
							} catch (Exception e) {
							}
						}
					});
				}
			}
		}
	};

	/**
	 * On SCO audio reaching the connected state, the route cycle gains the Bluetooth mode and
	 * switches to it.
	 */
	BroadcastReceiver ScoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
				speaker_mode_count = 3;
				set_speaker_mode(2);
			}
		}
	};

	// Switches the audio route when a bluetooth headset connects or
	// disconnects
	BroadcastReceiver brblue = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The profile state arrives as a boxed Integer; with no such extra nothing changes.
			Object ob = intent.getExtras().get(BluetoothProfile.EXTRA_STATE);
			if (ob != null) {
				int state = (Integer) ob;
				if (state == BluetoothProfile.STATE_CONNECTED) {
					speaker_mode_count = 3;
					set_speaker_mode(2);
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					speaker_mode_count = 2;
					set_speaker_mode(0);
				}
			}
		}
	};

	/**
	 * Adds up the current heights of six call-screen views found through the activity; the mute
	 * button calls it before toggling.
	 */
	void check_size() {
		View v = getActivity().findViewById(R.id.contact_image);
		View v2 = getActivity().findViewById(R.id.call_state_string);
		View v3 = getActivity().findViewById(R.id.call_length_string);
		View v4 = getActivity().findViewById(R.id.contact_display_name);
		View v5 = getActivity().findViewById(R.id.call_icon_holder);
		View v6 = getActivity().findViewById(R.id.call_hangup_button);
		int height = 0;
		height += v.getHeight();
		height += v2.getHeight();
		height += v3.getHeight();
		height += v4.getHeight();
		height += v5.getHeight();
		height += v6.getHeight();

		int totalHeight = height + 1;
	}

	/**
	 * Each step moves the overlay height by elapsed ms × dialpadHeight / ANIMATION_DURATION, so a
	 * full open or close takes about 200 ms whatever the frame rate. For example, with
	 * dialpadHeight 1000 and 16 ms since the last step, the height changes by 80 px.
	 */
	private Runnable mAnimationStep = new Runnable() {

		@Override
		public void run() {
			// Animation handler
			long currentTime = System.currentTimeMillis();
			float animationStep = (currentTime - mAnimationTime)
					* dialpadHeight / ANIMATION_DURATION;
			ViewGroup.LayoutParams viewParams = dialpad_overlay.getLayoutParams();
			if (todisappear) {
				// Reaching either end clamps the height and clears mAnimating, which stops the
				// reposting below.
				if (viewParams.height - animationStep < 0) {
					viewParams.height = 0;
					mAnimating = false;
				} else {
					viewParams.height = (int) (viewParams.height - animationStep);
				}
			} else {
				if (viewParams.height + animationStep > dialpadHeight) {
					viewParams.height = dialpadHeight;
					mAnimating = false;
				} else {
					viewParams.height = (int) (viewParams.height + animationStep);
				}
			}
			dialpad_overlay.requestLayout();
			// Save current time for next step
			mAnimationTime = currentTime;

			// If expanding or collapsing repost the handler
			if (mAnimating) {
				mAnimationHandler.postDelayed(mAnimationStep, 0);
			}

		}

	};

	/**
	 * Starts a step loop only when none is running; a tap during an animation just flips
	 * todisappear, and the running loop follows the new direction on its next step.
	 */
	private void toggleExpand() {
		// Set up animation variables
		if (tones == null) {
			tones = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
		}
		if (!mAnimating) {
			mAnimating = true;
			mAnimationTime = System.currentTimeMillis();
			mAnimationHandler.postDelayed(mAnimationStep, 10);
		}
	}

	/**
	 * Factory method for a new instance of this fragment. The parameters are
	 * currently not used.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment CallFragment.
	 */
	public static CallFragment newInstance(String param1, String param2) {
		CallFragment fragment = new CallFragment();
		return fragment;
	}

	public CallFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	ToneGenerator tones;

	@Override
	public void onResume() {
		super.onResume();
		Log.d("BOB", "calld fragment onResume()");
		// Covers returning to a call that is already connected; the INCALL branch of
		// handleSipEvent schedules the same task, and mTimerScheduled keeps it from being
		// scheduled twice.
		if (mSession != null
				&& mSession.getState() == NgnInviteSession.InviteState.INCALL
				&& !mTimerScheduled) {
			mTimerScheduled = true;
			mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);
		}
		// Restarts the listener only when onPause stopped it.
		if (startsensorlistener) {
			startsensorlistener = false;
			start_sensor_listener();
		}
		// Refreshes the label in case the state changed while paused.
		if (mSession != null) {
			NgnInviteSession.InviteState callState = mSession.getState();
			mCallStateString.setText(getStateDesc(callState));
		}
	}

	@Override
	public void onPause() {
		// Stopping the sensor here keeps the black screen from reacting while the fragment is off
		// screen.
		startsensorlistener = true;
		stop_sensor_listener();
		super.onPause();
	}

	/**
	 * Converts by the density ratio to 160 dpi, e.g. 1280 px at 320 dpi is 640 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		audioManager = (AudioManager) getActivity().getSystemService(
				Context.AUDIO_SERVICE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		View v;
		// Screens under 568 dp tall get the compact layout; both layouts must hold the same view
		// ids.
		if (convertPixelsToDp(dm.heightPixels, getActivity()) < 568) {
			v = inflater.inflate(R.layout.fragment_call_low, container, false);

		} else {
			v = inflater.inflate(R.layout.fragment_call, container, false);
		}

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

		// The icon bar stays disabled until EARLY_MEDIA or INCALL enables it.
		disable_icon_bar();

		dialpad_click.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// dialpadHeight is measured once, on the first tap, after layout has given the
				// hangup button and icon bar real heights. It is the screen height minus the icon
				// bar, the hangup button plus 2 px, and a 20 dp margin, e.g. 30 px at 240 dpi.
				if (dialpadHeight < 0) {
					int hangupHeight = mButtonHangup.getHeight() + 2;
					int margin = (int) (20
							* (getActivity().getResources()
									.getDisplayMetrics().densityDpi / 160f));
					int iconbar = icon_holder.getHeight();
					int dialpadm = iconbar + hangupHeight + margin;
					dialpadHeight = getActivity().getResources()
							.getDisplayMetrics().heightPixels
							- dialpadm;
				}
				// Marks the button selected on the tap that opens the pad, then flips todisappear
				// so the animation grows the overlay; the next tap reverses both.
				v.setSelected(todisappear);
				todisappear = !todisappear;

				toggleExpand();
			}
		});
		holdbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles from the session's own local-hold state and mirrors it in isonhold and
				// the button's selected state.
				if (mSession.isLocalHeld()) {
					mSession.resumeCall();
					isonhold = false;
					v.setSelected(false);
				} else {
					mSession.holdCall();
					isonhold = true;
					v.setSelected(true);
				}
			}
		});
		mutebtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				check_size();
				// Toggles from the session's microphone state, with the selected state showing
				// muted.
				if (mSession.isMicrophoneMute()) {
					mSession.setMicrophoneMute(false);
					v.setSelected(false);
				} else {
					mSession.setMicrophoneMute(true);
					v.setSelected(true);
				}
			}
		});
		speakerbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// -1 advances to the next route in the cycle.
				set_speaker_mode(-1);

				// Lets the session's audio consumer pick up the new route.
				mSession.getAudioConsumer().routeChanged();
			}
		});

		initdialbuttons(v);
		initComanyTheme(v);
		// A headset that is already connected starts the call on the Bluetooth route.
		if (isheadsetconnected()) {
			speaker_mode_count = 3;
			set_speaker_mode(2);
		}

		return v;
	}

	/**
	 * Applies the optional brand colours in CompanyValues.values; a null entry keeps the layout
	 * default. Each value goes through Color.parseColor, so each must be a colour string that
	 * method accepts.
	 */
	void initComanyTheme(View v) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		if (CompanyValues.values.brand_main_background_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_main_background_colour);
			v.setBackgroundColor(color);
			dialpad_overlay.setBackgroundColor(color);
		} else {
			// With no brand background, the overlay gets a fixed dark grey.
			dialpad_overlay.setBackgroundColor(Color.parseColor("#4b4b4c"));
		}

		if (CompanyValues.values.brand_main_font_colour != null) {
			TextView t = (TextView) v.findViewById(R.id.contact_display_name);
			t.setTextColor(Color
					.parseColor(CompanyValues.values.brand_main_font_colour));
		}
		if (CompanyValues.values.brand_secondary_font_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_secondary_font_colour);
			mCallStateString.setTextColor(color);
			mTvDuration.setTextColor(color);
		}
		if (CompanyValues.values.brand_nonselecteditem_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_nonselecteditem_colour);
			// Puts alpha 4D in front of the brand colour's hex digits, e.g. "#1a2b3c" becomes
			// "#4D1a2b3c", a translucent variant used for the pressed state.
			int color_trans = Color.parseColor("#4D"
					+ CompanyValues.values.brand_nonselecteditem_colour
							.substring(1));
			// A StateListDrawable uses the first entry whose states match, so pressed wins over
			// selected and focused, and the empty state set added last is the fallback.
			StateListDrawable d = new StateListDrawable();
			d.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(color_trans));
			d.addState(
					new int[] { android.R.attr.state_selected },
					getResources().getDrawable(R.drawable.dialneo_dialpad_selected));
			d.addState(
					new int[] { android.R.attr.state_focused },
					getResources().getDrawable(R.drawable.dialneo_dialpad_selected));
			d.addState(
					new int[] { -android.R.attr.state_enabled },
					getResources().getDrawable(R.drawable.dialneo_inactive_call_icons));
			d.addState(new int[] {}, new ColorDrawable(color));

			// setBackground exists only from Jelly Bean on; older versions use
			// setBackgroundDrawable.
			if (sdk < Build.VERSION_CODES.JELLY_BEAN)
				dialpad_click.setBackgroundDrawable(d);
			else
				dialpad_click.setBackground(d);

			// hold button
			d = new StateListDrawable();
			d.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(color_trans));
			d.addState(
					new int[] { android.R.attr.state_selected },
					getResources().getDrawable(R.drawable.dialneo_dialpad_selected));
			d.addState(
					new int[] { android.R.attr.state_focused },
					getResources().getDrawable(R.drawable.dialneo_dialpad_selected));
			d.addState(
					new int[] { -android.R.attr.state_enabled },
					getResources().getDrawable(R.drawable.dialneo_inactive_call_icons));
			d.addState(new int[] {}, new ColorDrawable(color));
			if (sdk < Build.VERSION_CODES.JELLY_BEAN)
				holdbtn.setBackgroundDrawable(d);
			else
				holdbtn.setBackground(d);
			// mute button
			d = new StateListDrawable();
			d.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(color_trans));
			d.addState(
					new int[] { android.R.attr.state_selected },
					getResources().getDrawable(R.drawable.dialneo_red));
			d.addState(
					new int[] { -android.R.attr.state_enabled },
					getResources().getDrawable(R.drawable.dialneo_inactive_call_icons));
			d.addState(new int[] {}, new ColorDrawable(color));
			if (sdk < Build.VERSION_CODES.JELLY_BEAN)
				mutebtn.setBackgroundDrawable(d);
			else
				mutebtn.setBackground(d);
			// speaker button
			d = new StateListDrawable();
			d.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(color_trans));

			d.addState(
					new int[] { -android.R.attr.state_enabled },
					getResources().getDrawable(R.drawable.dialneo_inactive_call_icons));
			d.addState(new int[] {}, new ColorDrawable(color));
			if (sdk < Build.VERSION_CODES.JELLY_BEAN)
				speakerbtn.setBackgroundDrawable(d);
			else
				speakerbtn.setBackground(d);
		}
		// Layout ids of the twelve keypad cells; each is cast to LinearLayout below.
		int dial_pad_items[] = { R.id.keypad_button1, R.id.keypad_button2,
				R.id.keypad_button3, R.id.keypad_button4, R.id.keypad_button5,
				R.id.keypad_button6, R.id.keypad_button7, R.id.keypad_button8,
				R.id.keypad_button9, R.id.keypad_button_star,
				R.id.keypad_button_0, R.id.keypad_button_chapar };
		// White stays in effect for any of the three dialpad colours left unset.
		int dial_font_color = Color.WHITE;
		if (CompanyValues.values.brand_dialpad_font_colour != null) {
			dial_font_color = Color
					.parseColor(CompanyValues.values.brand_dialpad_font_colour);
		}
		int dial_color = Color.WHITE;
		if (CompanyValues.values.brand_dialpad_colour != null) {
			dial_color = Color
					.parseColor(CompanyValues.values.brand_dialpad_colour);
		}
		int dial_selected_color = Color.WHITE;
		if (CompanyValues.values.selected_brand_dialpad_colour != null) {
			dial_selected_color = Color
					.parseColor(CompanyValues.values.selected_brand_dialpad_colour);
		}
		// The dialpad backgrounds are only rebuilt when at least one of the three colours is
		// configured.
		if (CompanyValues.values.brand_dialpad_font_colour != null
				|| CompanyValues.values.brand_dialpad_colour != null
				|| CompanyValues.values.selected_brand_dialpad_colour != null) {
			for (int i = 0; i < dial_pad_items.length; i++) {
				// Each keypad cell gets its own drawable: a pressed colour (brand or the selected
				// drawable) and a default colour.
				StateListDrawable dr = new StateListDrawable();
				if (CompanyValues.values.selected_brand_dialpad_colour != null) {
					dr.addState(new int[] { android.R.attr.state_pressed },
							new ColorDrawable(dial_selected_color));
				} else {
					dr.addState(new int[] { android.R.attr.state_pressed },
							getResources().getDrawable(R.drawable.dialneo_dialpad_selected));
				}
				if (CompanyValues.values.brand_dialpad_colour != null) {
					dr.addState(new int[] {}, new ColorDrawable(dial_color));
				} else {
					// With no brand dialpad colour the background is fully transparent.
					dr.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
				}
				LinearLayout ll = (LinearLayout) v
						.findViewById(dial_pad_items[i]);
				if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
					ll.setBackgroundDrawable(dr);
				} else {
					ll.setBackground(dr);
				}
				if (CompanyValues.values.brand_dialpad_font_colour != null) {
					// Every child of a keypad cell is cast to TextView, so a cell must contain
					// only text views.
					for (int j = 0; j < ll.getChildCount(); j++) {
						TextView t = (TextView) ll.getChildAt(j);
						t.setTextColor(dial_font_color);
					}
				}
			}
		}
		// Tints the four icon-bar images rather than replacing them, so the active/inactive swaps
		// keep the tint.
		if (CompanyValues.values.brand_nonselecteditem_font_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_nonselecteditem_font_colour);

			numpad_image.setColorFilter(color);
			mute_image.setColorFilter(color);
			hold_image.setColorFilter(color);
			child_image.setColorFilter(color);
		}
	}

	AudioManager audioManager;

	/**
	 * Undoes what the fragment set up: brblue from onActivityCreated, the communication audio mode
	 * with speaker, mute and SCO, the tone generator, the SIP receiver, the timer, and the session
	 * reference taken with incRef.
	 */
	@Override
	public void onDestroy() {
		Log.d("BOB", "call fragment onDestroy()");
		getActivity().unregisterReceiver(brblue);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false);
		audioManager.setBluetoothScoOn(false);
		audioManager.stopBluetoothSco();
		if (tones != null) {
			tones.release();
		}
		if (mSipBroadCastRecv != null) {
			getActivity().unregisterReceiver(mSipBroadCastRecv);
			mSipBroadCastRecv = null;
		}
		mTimerInCall.cancel();
		if (mSession != null) {
			mSession.setContext(null);
			mSession.decRef();
		}
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
					mBluetoothHeadset);
		}
		super.onDestroy();
	}

	/**
	 * When the headset profile proxy connects, the cycle gains the Bluetooth route and switches to
	 * it; when it disconnects, the cycle returns to earpiece and speaker.
	 */
	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET) {
				mBluetoothHeadset = (BluetoothHeadset) proxy;
				speaker_mode_count = 3;

				set_speaker_mode(2);
			}
		}

		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEADSET) {
				mBluetoothHeadset = null;
				speaker_mode_count = 2;
				set_speaker_mode(0);
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Headset connection changes reach brblue for the whole life of the fragment, until
		// onDestroy.
		IntentFilter filter = new IntentFilter(
				BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		getActivity().registerReceiver(brblue, filter);

		mSensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);

		// The launching intent carries the session id; a missing extras bundle or an unknown id
		// leaves mSession null.
		Bundle b = getActivity().getIntent().getExtras();
		if (b != null) {
			mSession = NgnAVSession.getSession(b.getLong("SIP_SESSION_ID"));
		}
		if (mSession == null) {

			// With no session, FragmentHolder is launched as a new task with ACTION_MAIN if its
			// started flag is false, and this activity finishes.
			if (!FragmentHolder.started) {
				Intent notificationIntent = new Intent(getActivity(),
						FragmentHolder.class);
				notificationIntent.setAction(Intent.ACTION_MAIN);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(notificationIntent);
			}
			getActivity().finish();

		} else {
			// Holds a reference to the session until onDestroy releases it with decRef.
			mSession.incRef();
			mSession.setContext(getActivity().getApplicationContext());
			contactID = b.getLong("SIP_CONTACT_ID");

			int call_type = b.getInt("SIP_CALL_TYPE");
			String phone_number = b.getString("SIP_PHONE_NUMBER");

			// A known contact is looked up by id; otherwise the SIP URI is reduced to its user
			// part, e.g. "sip:1234@host" becomes "1234", and looked up by number.
			if (contactID >= 0) {
				fillMainInfo("");
			} else {
				Log.e("DISPLAYNAME", phone_number);

				phone_number = phone_number.replace("sip:", "");

				if (phone_number.contains("@")) {
					phone_number = phone_number.substring(0,
							phone_number.indexOf('@'));
				}
				fillMainInfo(phone_number);

			}
			// Invite events are broadcast, so handleSipEvent receives every session's events and
			// filters by session id.
			mSipBroadCastRecv = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleSipEvent(intent);
				}
			};
			// Registers SIP broadcast receivers
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(NgnInviteEventArgs.ACTION_INVITE_EVENT);
			getActivity().registerReceiver(mSipBroadCastRecv, intentFilter);

			// Type 0 shows only hangup; any other type shows accept and decline.
			if (call_type == 0) {
				mButtonAccept.setVisibility(View.GONE);
				mButtonDecline.setVisibility(View.GONE);
				mButtonHangup.setVisibility(View.VISIBLE);
				this.call_type = 0;
			} else {
				mButtonAccept.setVisibility(View.VISIBLE);
				mButtonDecline.setVisibility(View.VISIBLE);
				this.call_type = 2;
			}

			String contact_name = contectname;
			// For a known contact with stored numbers, the dialled number is added to the saved
			// name, e.g. "Name (1234)".
			if (contactID > 0) {
				int numbers_count = ContactHelper.getNumberCount(getActivity()
						.getContentResolver(), contactID);
				if (numbers_count > 0) {
					contact_name += " (" + phone_number + ")";
				}
			}
			inserteduri = insert_to_history(contactID, this.call_type,
					phone_number, contact_name);

			calId = inserteduri.getPathSegments().get(1);

			// Hangup ends the call and closes the screen at once, without waiting for TERMINATED.
			mButtonHangup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSession != null) {
						mSession.hangUpCall();
						getActivity().finish();
					}

				}
			});
			mButtonAccept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSession != null) {
						mSession.acceptCall();
						CallFragment.this.call_type = 1;
					}

				}
			});
			mButtonDecline.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSession != null) {
						// Sets the type to 1 before hanging up, so the TERMINATED update stores 1.
						CallFragment.this.call_type = 1;
						mSession.hangUpCall();
					}

				}
			});

			mCallStateString.setText(getStateDesc(mSession.getState()));

		}
	}

	/**
	 * With contactID -1, looks the number up through PhoneLookup; a match sets contactID, the name
	 * and the photo, and no match shows the number as the name. Any other id reads the first phone
	 * row of that contact for name and photo. PHOTO_URI is only queried from Honeycomb on, and any
	 * failure while loading the photo, such as a contact with no photo URI, leaves the image
	 * unchanged.
	 */
	void fillMainInfo(String phone_number) {

		if (contactID == -1) {
			Uri uri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(phone_number));

			String[] PROJECTION = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				PROJECTION = new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, };
			} else {
				PROJECTION = new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.PHOTO_URI, };
			}
			Cursor con_cursor = getActivity().getContentResolver().query(uri,
					PROJECTION, null, null, null);
			if (con_cursor.moveToFirst()) {

				contactID = con_cursor.getLong(con_cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				TextView t = (TextView) getActivity().findViewById(
						R.id.contact_display_name);
				t.setText(con_cursor.getString(con_cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME) ));
				// contectname is what onActivityCreated stores as the history name.
				contectname = (String) t.getText();

				ImageView iv = (ImageView) getActivity().findViewById(
						R.id.contact_image);
				Bitmap bitmap;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					try {

						Uri myUri = Uri.parse(con_cursor
								.getString(con_cursor
										.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)));

						bitmap = MediaStore.Images.Media.getBitmap(
								getActivity().getContentResolver(), myUri);
						iv.setImageBitmap(bitmap);
					} catch (Exception ex) {
					}
				}

			} else {
				TextView t = (TextView) getActivity().findViewById(
						R.id.contact_display_name);
				contectname = phone_number;
				t.setText(contectname);
			}
			con_cursor.close();
		} else {

			Uri PHONES_CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

			String[] PHONES_PROJECTION = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				PHONES_PROJECTION = new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, };
			} else {
				PHONES_PROJECTION = new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.PHOTO_URI, };
			}
			String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
					+ " = ?";
			String[] params = new String[] { Long.toString(contactID) };

			Cursor numbersUri = getActivity().getContentResolver().query(
					PHONES_CONTENT_URI, PHONES_PROJECTION, where, params, null);

			if (numbersUri.moveToFirst()) {

				TextView t = (TextView) getActivity().findViewById(
						R.id.contact_display_name);
				t.setText(numbersUri.getString(numbersUri
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
				contectname = (String) t.getText();

				ImageView iv = (ImageView) getActivity().findViewById(
						R.id.contact_image);
				Bitmap bitmap;
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Uri myUri = Uri.parse(numbersUri.getString(numbersUri
								.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)));

						bitmap = MediaStore.Images.Media.getBitmap(
								getActivity().getContentResolver(), myUri);
						iv.setImageBitmap(bitmap);
					}
				} catch (Exception ex) {
				}

			}
			numbersUri.close();
		}
	}

	/**
	 * Maps an invite state to label text; INPROGRESS keeps "Ringing" when the label already shows
	 * it.
	 */
	private String getStateDesc(NgnInviteSession.InviteState state) {
		String s;
		switch (state) {
		case INCOMING:
			s = "Incoming...";
			break;
		case INPROGRESS:
			s = mCallStateString.getText() == "Ringing" ? "Ringing"
					: "In Progress";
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
			s = "Unknown";
			break;
		}
		return s;
	}

	/**
	 * Ignores the event unless there is a session, the action is an invite event, it carries
	 * arguments, and the session id matches this call.
	 */
	private void handleSipEvent(Intent intent) {
		if (mSession == null) {
			Log.e("BOB", "Invalid session object");
			return;
		}
		String action = intent.getAction();
		Log.e("BOB", "SIP Action: " + action);
		if (!NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
			return;
		}
		NgnInviteEventArgs args = (NgnInviteEventArgs) intent
				.getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
		if (args == null) {
			Log.e("BOB", "Invalid event args");
			return;
		}
		if (args.getSessionId() != mSession.getId()) {
			return;
		}
		NgnInviteSession.InviteState callState = mSession.getState();
		Log.e("BOB", "SIP Call state: " + callState);
		// The label follows the event type: ringing and remote hold get their own text, and remote
		// hold a fixed highlight colour; any other event restores the brand or white colour and
		// shows the session state.
		if (args.getEventType() == NgnInviteEventTypes.RINGING) {
			mCallStateString.setText("Ringing");
			Log.e("kim", "Kim Ringing");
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
		// The buttons, audio and cleanup follow the session's current state, not the event type.
		switch (callState) {
		case REMOTE_RINGING:
			Log.e("kim", "remote rinfing");
			break;
		case EARLY_MEDIA:
			mButtonAccept.setVisibility(View.GONE);
			mButtonDecline.setVisibility(View.GONE);
			mButtonHangup.setVisibility(View.VISIBLE);
			// Early media already carries audio, so the communication mode and icon bar are
			// enabled before the call is answered.
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			enable_icon_bar();
			break;
		case INCALL:
			// started_time is set here, so the setup below runs on the first INCALL event only.
			if (started_time == -1) {
				getActivity().setVolumeControlStream(
						AudioManager.STREAM_VOICE_CALL);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				mButtonAccept.setVisibility(View.GONE);
				mButtonDecline.setVisibility(View.GONE);
				mButtonHangup.setVisibility(View.VISIBLE);
				start_sensor_listener();
				started_time = new Date().getTime();
				enable_icon_bar();
				if (mSession != null && !mTimerScheduled) {
					mTimerScheduled = true;
					mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);
				}
			}
			// These run on every INCALL event, including ones after resuming from hold.
			mEngine.getSoundService().stopRingTone();
			mEngine.getSoundService().stopRingBackTone();
			mSession.setSpeakerphoneOn(false);
			break;
		case TERMINATING:
			disable_icon_bar();
			// a terminating call is finished the same way as a terminated one
		case TERMINATED:
			// Saves the final call type and the connected duration to this call's history row.
			updatehistorytab(inserteduri, call_type, calId);
			// Outgoing calls fetch their cost in the background
			if (mThreadGetCost == null && call_type == 0) {
				// Reads the cost API entry, sets authentication from the stored username and
				// password, fills the URL template with the call's uid, and hands the result to
				// WebServiceHelper with the history row id; a missing API entry or a null parsed
				// URL skips the request.
				mThreadGetCost = new Thread(new Runnable() {
					@Override
					public void run() {
						APIApplication api_item = opcode_utils.getApi(
								mApplcationContext, APIApplication.TYPE_COST);
						if (api_item != null) {
							String username = SharedPrefHelper.getvalue(
									"username", mApplcationContext);
							String password = SharedPrefHelper.getvalue(
									"password", mApplcationContext);
							ApiStringParser.setAuth(username, password);
							ApiStringParser.setCallId(mSession.getcall_uid());
							String tmp = ApiStringParser
									.parseData(api_item.APIURL);
							if (tmp != null) {
								WebServiceHelper.startgetinglastcost(
										mApplcationContext, calId,
										mSession.getcall_uid(), tmp);
							}
						}
					}
				});
				mThreadGetCost.start();
				Log.e("meri", " skski tread jan");
			}
			// Closes the screen once the call is over.
			if (mActivity != null) {
				mActivity.finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Inserts a recent-calls row with an empty call uid and currency, zero cost, and the local
	 * time as "yyyy-MM-dd HH:mm:ss". Returns null if the insert throws, so callers get no row URI
	 * in that case.
	 */
	Uri insert_to_history(long contact_id, int type, String number,
			String name) {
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
	 * Updates the row whose _id equals id. The duration is whole seconds since the call connected,
	 * e.g. 125400 ms gives 125, and is 0 if INCALL never arrived.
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

	void initdialbuttons(View v) {
		// Index in this array is the DTMF digit and tone to play
		int[] keypadButtonIdArray = { R.id.keypad_button_0,
				R.id.keypad_button1, R.id.keypad_button2, R.id.keypad_button3,
				R.id.keypad_button4, R.id.keypad_button5, R.id.keypad_button6,
				R.id.keypad_button7, R.id.keypad_button8, R.id.keypad_button9,
				R.id.keypad_button_star, R.id.keypad_button_chapar };
		// Index 10 is star and 11 the last key, matching ToneGenerator's TONE_DTMF_S and
		// TONE_DTMF_P after TONE_DTMF_0 to TONE_DTMF_9.
		for (int i = 0; i < keypadButtonIdArray.length; i++) {
			final int selectedButton = i;
			View keypadButton = v.findViewById(keypadButtonIdArray[i]);
			keypadButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The tone plays locally while the key is held, but no DTMF is sent while the
					// call is on local hold.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setPressed(true);
						tones.startTone(ToneGenerator.TONE_DTMF_0
								+ selectedButton);
						if (!mSession.isLocalHeld()) {
							mSession.sendDTMF(selectedButton);
						}
					} else if (MotionEvent.ACTION_UP == event.getAction()) {
						tones.stopTone();
						v.setPressed(false);
						v.performClick();
					}
					// Consuming every touch event means the view never clicks on its own, so
					// release calls performClick directly.
					return true;
				}
			});
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if ((event.values != null) && (event.values.length > 0)) {
			// A reading below the sensor's maximum range means something is near the screen, which
			// shows the black screen; anything else hides it.
			if (event.values[0] < mMaxRange) {
				show_blackscreen();
			} else {
				hide_blackscreen();
			}
		}
	}

	void start_sensor_listener() {
		// Registers only when not already registered; a device without a proximity sensor leaves
		// mSensor null and nothing happens.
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
			mSensorManager.unregisterListener(this);
			// Clearing mSensor lets a later start_sensor_listener register again.
			mSensor = null;
		}

	}

	/**
	 * -1 moves to the next route: (speaker_mode + 1) % speaker_mode_count, so with two routes
	 * 0→1→0 and with three 0→1→2→0. Any other value is used as the route itself, and values
	 * outside 0 to 2 change nothing.
	 */
	void set_speaker_mode(int mode) {
		int newmode = (speaker_mode + 1) % speaker_mode_count;
		if (mode != -1) {
			newmode = mode;
		} else if (mode == -2) {
			newmode = speaker_mode;
		}
		switch (newmode) {
		case 0:
			speaker_mode = newmode;
			audioManager.setSpeakerphoneOn(false);
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
			if (inconenabled) {
				child_image.setImageResource(R.drawable.call_icon_speaker);
			} else {
				child_image
						.setImageResource(R.drawable.call_icon_speaker_inactive);
			}
			break;
		case 1:
			speaker_mode = newmode;
			audioManager.setSpeakerphoneOn(true);
			if (inconenabled) {
				if (speaker_mode_count == 3) {
					child_image
							.setImageResource(R.drawable.call_icon_bluetooth);

				} else {
					child_image
							.setImageResource(R.drawable.call_icon_handset1);
				}
			} else {
				if (speaker_mode_count == 3) {
					child_image
							.setImageResource(R.drawable.call_icon_bluetooth_inactive);
				} else {
					child_image
							.setImageResource(R.drawable.call_icon_handset_inactive);
				}
			}
			break;
		case 2:
			// If enabling SCO throws, speaker_mode and the icon stay unchanged.
			try {
				audioManager.setBluetoothScoOn(true);
				// SCO is started only if the manager reports SCO on after the request.
				if (audioManager.isBluetoothScoOn()) {
					audioManager.startBluetoothSco();
				}
			} catch (Exception ex) {
				break;
			}

			speaker_mode = newmode;
			if (inconenabled) {
				child_image.setImageResource(R.drawable.call_icon_handset1);
			} else {
				child_image
						.setImageResource(R.drawable.call_icon_handset_inactive);
			}
			break;
		}
	}

	/**
	 * Swaps the bar icons to their inactive images and disables the four buttons, which then show
	 * the disabled entry of their theme drawables.
	 */
	void disable_icon_bar() {
		inconenabled = false;

		numpad_image.setImageResource(R.drawable.call_icon_numpad_inactive);
		mute_image.setImageResource(R.drawable.call_icon_mute_inactive);
		hold_image.setImageResource(R.drawable.call_icon_hold_inactive);
		switch (speaker_mode) {
		case 0:
			child_image.setImageResource(R.drawable.call_icon_speaker_inactive);
			break;
		case 1:
			if (speaker_mode_count == 3) {
				child_image
						.setImageResource(R.drawable.call_icon_bluetooth_inactive);

			} else {
				child_image
						.setImageResource(R.drawable.call_icon_handset_inactive);
			}
			break;
		case 2:
			child_image.setImageResource(R.drawable.call_icon_handset_inactive);
			break;
		}
		dialpad_click.setEnabled(false);
		speakerbtn.setEnabled(false);
		mutebtn.setEnabled(false);
		holdbtn.setEnabled(false);
	}

	/**
	 * Reverses disable_icon_bar, picking the active route icon from speaker_mode and
	 * speaker_mode_count.
	 */
	void enable_icon_bar() {
		inconenabled = true;
		numpad_image.setImageResource(R.drawable.call_icon_dial);

		mute_image.setImageResource(R.drawable.call_icon_mute);
		hold_image.setImageResource(R.drawable.call_icon_hold);
		switch (speaker_mode) {
		case 0:
			child_image.setImageResource(R.drawable.call_icon_speaker);
			break;
		case 1:
			if (speaker_mode_count == 3) {
				child_image.setImageResource(R.drawable.call_icon_bluetooth);

			} else {
				child_image.setImageResource(R.drawable.call_icon_handset1);
			}
			break;
		case 2:
			child_image.setImageResource(R.drawable.call_icon_handset1);
			break;

		}
		dialpad_click.setEnabled(true);
		speakerbtn.setEnabled(true);
		mutebtn.setEnabled(true);
		holdbtn.setEnabled(true);
	}

	/**
	 * Reads the headset state kept in a static field of BluetootStateChanged.
	 */
	boolean isheadsetconnected() {
		return BluetootStateChanged.headsetstate == BluetoothHeadset.STATE_CONNECTED;
	}

	/**
	 * Only changes the audio mode before Eclair; on later versions it does nothing.
	 */
	private void setInCallMode(boolean bInCall) {
		if (bInCall) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
		} else {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		}

	}

	// Device models that need the audio mode switched around speakerphone
	// changes
	boolean useSetModeToHackSpeaker() {
		// Exact model names, compared without regard to case.
		String model = android.os.Build.MODEL;
		return model.equalsIgnoreCase("GT-I9000")
				|| model.equalsIgnoreCase("GT-I5500")
				|| model.equalsIgnoreCase("SPH-D700")
				|| model.equalsIgnoreCase("SGH-I897")
				|| model.equalsIgnoreCase("SGH-T959")
				|| model.equalsIgnoreCase("SCH-I500")
				|| model.equalsIgnoreCase("SCH-I400")
				|| model.equalsIgnoreCase("blade")
				|| model.equalsIgnoreCase("htc_supersonic")
				|| model.equalsIgnoreCase("U8110")
				|| model.equalsIgnoreCase("U8150");
	}

	private void setSpeakerphoneOn(boolean on) {
		// Before Eclair the route is set with setRouting. After that, the listed models get
		// setSpeakerphoneOn wrapped between MODE_IN_CALL and MODE_NORMAL, and other models call it
		// directly.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR) {
			audioManager
					.setRouting(AudioManager.MODE_IN_CALL,
							(on ? AudioManager.ROUTE_SPEAKER
									: AudioManager.ROUTE_EARPIECE),
							AudioManager.ROUTE_ALL);
		} else {
			if (useSetModeToHackSpeaker()) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			audioManager.setSpeakerphoneOn(on);
			if (useSetModeToHackSpeaker()) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		}
		speakerOn = on;

	}
}

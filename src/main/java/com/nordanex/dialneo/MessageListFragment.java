/*
 * Shows one SMS-style conversation sent over SIP: a cursor loader lists the stored messages for
 * the current number, a compose area sends new text through a doubango messaging session, and a
 * broadcast receiver writes each send's outcome back into the content provider. The recipient
 * comes from the fragment arguments, or is chosen later from the contacts picker or the
 * autocomplete field through setcontact_to, which restarts the loader and fetches the per-message
 * rate on a worker thread. The cost display state (cost_rate, cost_currency) is written by that
 * worker and read by the text watcher. Views are bound in onCreateView, so onActivityCreated and
 * the listeners depend on it having run first.
 */
package com.nordanex.dialneo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordanex.dialneo.UImodels.CallCostItem;
import com.nordanex.dialneo.UImodels.UIHelper;
import com.nordanex.dialneo.op_code.CompanyValues;
import com.nordanex.dialneo.op_code.opcode_utils;
import com.nordanex.dialneo.op_code_models.APIApplication;
import com.nordanex.dialneo.op_code_models.ServerItem;
import com.nordanex.dialneo.sip.SipHelper;
import com.nordanex.dialneo.sip.siputils;
import com.nordanex.dialneo.utils.ApiStringParser;
import com.nordanex.dialneo.utils.ContactHelper;
import com.nordanex.dialneo.utils.MessagesHelper;
import com.nordanex.dialneo.utils.SharedPrefHelper;
import com.nordanex.dialneo.utils.WebServiceHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.doubango.ngn.events.NgnMessagingEventArgs;
import org.doubango.ngn.events.NgnMessagingEventTypes;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnMessagingSession;
import org.doubango.ngn.sip.NgnSipSession;
import org.doubango.ngn.sip.NgnSipStack;

/**
 * Serves as the list fragment, as the loader callback for the message cursor, and as the click
 * listener both for autocomplete suggestions (onItemClick) and for long presses on messages
 * (onItemLongClick).
 */
public class MessageListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	TextView mTvCount, mTvCost, mTvCostLabel;
	ProgressBar mPbCost;
	MessageListAdapter mAdapter;
	private peopleAdapter mpeopleAdapter;
	AutoCompleteTextView numberEditText;
	EditText messageEditText;
	SipHelper msipHelper;
	INgnSipService msipservice;
	ListView list_view;
	ImageButton sendButton;
	View i_btn;
	String sRemoteParty;
	/**
	 * Row id of the most recently inserted outgoing message; message_reciver uses it to set the
	 * delivery state, so only the latest send is tracked at a time.
	 */
	long last_message_id;
	Handler msg_handler;
	MessageCostObserver messagetable_observer;
	/**
	 * A negative value means no rate is known yet; the rate runnable then shows N/A, and the text
	 * watcher leaves the cost text untouched unless the rate is positive.
	 */
	double cost_rate = -1;
	String cost_currency = "";
	/**
	 * Gives at least one integer digit and exactly three decimals, so 0.1 is formatted as 0.100.
	 */
	DecimalFormat df = new DecimalFormat("#0.000");
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mName;
	private String mNumber;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @param param1
	 *            Parameter 1.
	 * @param param2
	 *            Parameter 2.
	 * @return A new instance of fragment MessageListFragment.
	 */
	public static MessageListFragment newInstance(String param1, String param2) {
		// param1 is read back as the contact name and param2 as the number in onCreate.
		MessageListFragment fragment = new MessageListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public MessageListFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mName and mNumber stay null, yet onCreateView and onResume call
		// length() on them, so this fragment is meant to be built through newInstance.
		if (getArguments() != null) {
			mName = getArguments().getString(ARG_PARAM1);
			mNumber = getArguments().getString(ARG_PARAM2);
		}
		// The Handler is created on the main thread, so the observer's onChange callbacks arrive
		// there and may touch the adapter.
		msg_handler = new Handler();
		messagetable_observer = new MessageCostObserver(msg_handler);
	}

	// Fetches the per-message rate for mNumber and shows the cost on the UI thread
	Runnable mGetRateRunnable = new Runnable() {
		public void run() {

			String username = SharedPrefHelper.getvalue("username",
					getActivity());
			String password = SharedPrefHelper.getvalue("password",
					getActivity());
			APIApplication api_item = opcode_utils.getApi(getActivity(), APIApplication.TYPE_RATE_SMS);
			if (api_item != null) {
				// ApiStringParser holds auth and destination in shared state, so setAuth,
				// setDstNumber and parseData must run in this order with nothing between them.
				ApiStringParser.setAuth(username, password);
				ApiStringParser.setDstNumber(MessageListFragment.this.mNumber);
				String temp = ApiStringParser.parseData(api_item.APIURL);
				if (temp != null) {
					// This is a blocking network call, which is why the runnable runs on its own
					// Thread. The fields change only on a non-null result, so a failed lookup
					// leaves cost_rate at its earlier value.
					CallCostItem cost_item = WebServiceHelper.getcostsync(temp);
					if (cost_item != null) {
						cost_currency = cost_item.currency;
						cost_rate = cost_item.cost;
					}

				}
			}
			// The network call can outlast the fragment; if it was detached in the meantime,
			// getActivity is null and the UI update is dropped.
			if (getActivity() == null || mTvCost == null)
				return;
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					int length = messageEditText.length();
					// Counts 160-character parts with integer division: 0 characters gives
					// (-1/160)+1 = 1, 160 gives 1, 161 gives 2, and 320 gives 2.
					int parts = ((length - 1) / 160) + 1;
					String cost_text = df.format(cost_rate * parts) + "";
					// Cuts the text rather than rounding it: a rate of 12.5 for one part formats
					// as 12.500 and becomes 12.50.
					if (cost_text.length() > 5) {
						cost_text = cost_text.substring(0, 5);
					}
					cost_text += " " + cost_currency;
					// Checked after formatting, so a negative rate replaces the whole text,
					// currency included.
					if (cost_rate < 0)
						cost_text = "N/A";
					mTvCost.setText(cost_text);
					mTvCost.setVisibility(View.VISIBLE);
					mPbCost.setVisibility(View.GONE);
					mTvCostLabel.setVisibility(View.GONE);
				}
			});
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Depends on onCreateView having run, because messageEditText is used below and is bound
		// there.
		msipHelper = SipHelper.getInstance(getActivity());
		msipservice = msipHelper.getsipservice();
		mAdapter = new MessageListAdapter(getActivity()
				.getApplicationContext(), null);
		setListAdapter(mAdapter);
		list_view = getListView();
		list_view.setOnItemLongClickListener(this);

		messageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Sends when the keyboard reports the message_send action id, or IME_NULL for a
				// hardware Enter key.
				if (id == R.id.message_send || id == EditorInfo.IME_NULL) {
					send_button_lisener();
					return true;
				}
				return false;
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// initMessageAccount returns the name to display and replaces mName; an empty result
		// leaves the action bar title as it was.
		mName = MessagesHelper.initMessageAccount(getActivity().getContentResolver(), mName, mNumber);
		if(mName.length()>0){
			((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(mName);
		}
		// Loader id 0 is the same id that setcontact_to restarts.
		getLoaderManager().initLoader(0, null, this);
		// Registered with notifyForDescendants true, so changes under child URIs also refresh the
		// list; onPause unregisters it.
		getActivity()
				.getContentResolver()
				.registerContentObserver(
						DialNeoContentProvider.MESSAGE_LIST_URI, true,
						messagetable_observer);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getContentResolver().unregisterContentObserver(
				messagetable_observer);
	}

	@Override
	public void onStart() {
		super.onStart();

		IntentFilter filter = new IntentFilter(
				NgnMessagingEventArgs.ACTION_MESSAGING_EVENT);
		// Paired with onStop so the receiver is active only while the fragment is started; the
		// filter matches every messaging event broadcast, not only the ones for this conversation.
		getActivity().registerReceiver(message_reciver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();

		getActivity().unregisterReceiver(message_reciver);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_message_input, container,
				false);
		i_btn = v.findViewById(R.id.btn_get_from_contacts);
		numberEditText = (AutoCompleteTextView) v
				.findViewById(R.id.number_edittext);
		messageEditText = (EditText) v.findViewById(R.id.message_input_field);
		mTvCount = (TextView) v.findViewById(R.id.tv_count);
		mTvCost = (TextView) v.findViewById(R.id.message_input_cost);
		mTvCostLabel = (TextView) v.findViewById(R.id.tv_cost_label);
		mPbCost = (ProgressBar) v.findViewById(R.id.pb_getrate);
		// A number given at creation starts the rate lookup right away; otherwise the lookup
		// starts once setcontact_to picks a recipient.
		if (mNumber.length() > 0) {
			Thread t = new Thread(mGetRateRunnable);
			mPbCost.setVisibility(View.VISIBLE);
			t.start();
		}
		i_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentcontact_picker = new Intent(Intent.ACTION_PICK);
				intentcontact_picker.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				// Started from the activity with request code 1, so the picked contact arrives in
				// the activity's onActivityResult, not in this fragment.
				getActivity().startActivityForResult(intentcontact_picker, 1);
			}
		});


		// With a fixed number the recipient row is hidden; otherwise the autocomplete field is
		// wired to peopleAdapter and to onItemClick.
		if (mNumber.length() > 0) {
			View to_layout = v.findViewById(R.id.message_to_layout);
			to_layout.setVisibility(View.GONE);

		} else {
			mpeopleAdapter = new peopleAdapter(getActivity());
			numberEditText.setAdapter(mpeopleAdapter);
			numberEditText.setOnItemClickListener(this);
		}
		messageEditText.addTextChangedListener(new TextWatcher() {
			int before, after;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				// Uses the same part count as the rate runnable, so 161 characters show the
				// counter 161/2.
				int parts = ((length - 1) / 160) + 1;
				mTvCount.setText(length + "/" + parts);

				String cost_text = df.format(cost_rate * parts) + "";
				if (cost_text.length() > 5) {
					cost_text = cost_text.substring(0, 5);
				}
				cost_text += " " + cost_currency;
				// A rate of zero or below never overwrites the cost text here, so N/A set by the
				// rate runnable stays.
				if (cost_rate > 0) {
					mTvCost.setText(cost_text);
				}
			}
		});

		sendButton = (ImageButton) v.findViewById(R.id.message_input_button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send_button_lisener();

			}

		});
		// Must run after sendButton is assigned above, because it styles that button.
		initcompanyvalues(v);
		return v;

	}

	void initcompanyvalues(View v) {
		// Each brand colour is applied only when it is set; Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		if (CompanyValues.values.brand_main_background_colour != null) {
			v.setBackgroundColor(Color
					.parseColor(CompanyValues.values.brand_main_background_colour));
		}
		if (CompanyValues.values.brand_main_font_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_main_font_colour);
			messageEditText.setTextColor(color);
			numberEditText.setTextColor(color);
		}
		if (CompanyValues.values.brand_secondary_font_colour != null) {
			int color = Color
					.parseColor(CompanyValues.values.brand_secondary_font_colour);
			mTvCount.setTextColor(color);
			mTvCostLabel.setTextColor(color);
			mTvCost.setTextColor(color);
			messageEditText.setHintTextColor(color);
			numberEditText.setHintTextColor(color);
		}
		if (CompanyValues.values.brand_secondary_background_colour != null) {
			v.findViewById(R.id.message_to_layout)
					.setBackgroundColor(
							Color.parseColor(CompanyValues.values.brand_secondary_background_colour));
			numberEditText
					.setBackgroundColor(Color
							.parseColor(CompanyValues.values.brand_secondary_background_colour));
		}
		if (CompanyValues.values.brand_nonselecteditem_font_colour != null) {
			sendButton
					.setColorFilter(Color
							.parseColor(CompanyValues.values.brand_nonselecteditem_font_colour));
		}
		if (CompanyValues.values.selected_brand_Item_colour != null) {
			int version = android.os.Build.VERSION.SDK_INT;
			int selected_color = Color
					.parseColor(CompanyValues.values.selected_brand_Item_colour);
			// StateListDrawable uses the first state that matches, so the empty catch-all state is
			// added last; otherwise it would hide the pressed colour.
			StateListDrawable dr = new StateListDrawable();
			dr.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(selected_color));
			dr.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(selected_color));
			dr.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
			// setBackground exists from API 16 (Jelly Bean), so older devices use the deprecated
			// setBackgroundDrawable.
			if (version < android.os.Build.VERSION_CODES.JELLY_BEAN)

				sendButton.setBackgroundDrawable(dr);
			else
				sendButton.setBackground(dr);
			dr = new StateListDrawable();
			dr.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(selected_color));
			dr.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(selected_color));
			dr.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
			if (version < android.os.Build.VERSION_CODES.JELLY_BEAN)

				i_btn.setBackgroundDrawable(dr);
			else
				i_btn.setBackground(dr);
		} else {
			// Without a selected brand colour, the same pressed and transparent backgrounds are
			// built with a fixed light grey.
			int version = android.os.Build.VERSION.SDK_INT;
			int selected_color = Color.parseColor("#e2e2e2");
			StateListDrawable dr = new StateListDrawable();
			dr.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(selected_color));
			dr.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(selected_color));
			dr.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
			if (version < android.os.Build.VERSION_CODES.JELLY_BEAN)

				sendButton.setBackgroundDrawable(dr);
			else
				sendButton.setBackground(dr);

			dr = new StateListDrawable();
			dr.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(selected_color));
			dr.addState(new int[] { android.R.attr.state_pressed },
					new ColorDrawable(selected_color));
			dr.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
			if (version < android.os.Build.VERSION_CODES.JELLY_BEAN)

				i_btn.setBackgroundDrawable(dr);
			else
				i_btn.setBackground(dr);
		}
	}

	public void setcontact_to(String name, String number) {
		// Needs the fragment's view to exist; it hides the recipient row once a number is chosen.
		View to_layout = getView().findViewById(R.id.message_to_layout);
		to_layout.setVisibility(View.GONE);
		// Spaces are stripped so the number matches the number_list selection and the SIP URI,
		// e.g. "555 12 34" becomes "5551234".
		mNumber = number.replace(" ", "");
		mName = name;
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(name);
		// mName is replaced by the helper's returned value, while the action bar keeps the title
		// set from the raw name just above.
		mName = MessagesHelper.initMessageAccount(getActivity().getContentResolver(), name, number);
		// Restarts rather than initialises the loader, because its selection argument mNumber has
		// changed.
		getLoaderManager().restartLoader(0, null, this);
		messageEditText.requestFocus();
		Thread t = new Thread(mGetRateRunnable);
		mPbCost.setVisibility(View.VISIBLE);
		t.start();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		final String[] MESSAGE_LIST_PROJECTION = new String[] {
				"_id",
				"number_list",
				"message_text_list",
				"message_date_list",
				"message_call_cost",
				"message_state_list" };
		// Dates are stored as yyyy-MM-dd HH:mm:ss strings, whose text order matches time order, so
		// the ascending sort puts the newest message last.
		String sortOrder = "message_date_list asc";
		return new CursorLoader(getActivity(),
				DialNeoContentProvider.MESSAGE_LIST_URI,
				MESSAGE_LIST_PROJECTION,
				"number_list=?", new String[]{mNumber}, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> pLoader, Cursor pCursor) {
		// swapCursor does not close the previous cursor, which is left to the loader that owns it.
		mAdapter.swapCursor(pCursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> pLoader) {
		mAdapter.swapCursor(null);
	}

	/**
	 * Returns false without sending when the message is empty. The From URI is built from the
	 * stored username and the "SIP" server address; sip_server is used without a null check.
	 */
	boolean sendMessage(UUID call_id) {
		boolean ret = true;
		String content = messageEditText.getText().toString();
		if (content.length() < 1)
			return false;
		ServerItem sip_server = opcode_utils.getsipserver(getActivity(), "SIP");
		// The remote URI is built from mNumber, so a recipient must be set before this is called.
		final String remotePartyUri = siputils.makeValidSipMessageUri(mNumber);

		NgnSipStack sip_stack = msipservice.getSipStack();
		NgnMessagingSession imSession = NgnMessagingSession
				.createOutgoingSession(sip_stack, remotePartyUri);
		imSession.setFromUri("sip:"
				+ SharedPrefHelper.getvalue("username", getActivity()) + "@"
				+ sip_server.ServerIpAddress);
		// The UUID is passed as the call id, so the later messaging event can be matched to the
		// row stored with the same id.
		ret = imSession.sendTextMessage(messageEditText.getText().toString(),
				call_id);
		return ret;
	}

	class MessageCostObserver extends ContentObserver {

		public MessageCostObserver(Handler handler) {
			super(handler);
		}

		/**
		 * Only redraws the rows; re-querying is left to the CursorLoader, which watches its own
		 * cursor.
		 */
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * SUCCESS marks the last sent message with state 200 and, when the GetLastActionCost API exists,
	 * fetches its SMS cost on a worker thread; any other event marks it 407. The session is released
	 * afterwards in both cases.
	 */
	BroadcastReceiver message_reciver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// EXTRA_EMBEDDED carries the event arguments, and EXTRA_MSG_CALLID carries the id that
			// was sent with the message.
			NgnMessagingEventArgs args = (NgnMessagingEventArgs) intent
					.getExtras().get(NgnMessagingEventArgs.EXTRA_EMBEDDED);
			final String callid = (String) intent.getExtras().get(
					NgnMessagingEventArgs.EXTRA_MSG_CALLID);
			NgnMessagingSession session;
			if (args.getEventType().equals(NgnMessagingEventTypes.SUCCESS)) {
				// Passes both the row id and the call id, tying the new state to the row inserted
				// in send_button_lisener.
				MessagesHelper.updateMessageState(getActivity()
						.getContentResolver(), 200, last_message_id, callid);
				final Context ctx = context;
				APIApplication api_item = opcode_utils.getApi(getActivity(), APIApplication.TYPE_COST);
				if (api_item != null) {
					String username = SharedPrefHelper.getvalue("username",
							getActivity());
					String password = SharedPrefHelper.getvalue("password",
							getActivity());
					ApiStringParser.setAuth(username, password);
					ApiStringParser.setCallId(callid);
					final String temp = ApiStringParser
							.parseData(api_item.APIURL);
					if (temp != null) {
						// The cost request runs off the main thread, and it captures ctx because
						// the fragment may be detached by the time the thread runs.
						Thread t = new Thread(new Runnable() {
							public void run() {
								WebServiceHelper.getSmsCost(ctx, temp, callid);
							}
						});
						t.start();
					}
				}

			} else {
					MessagesHelper.updateMessageState(
							getActivity().getContentResolver(),
							407, last_message_id, callid);
			}
			// The session is looked up by the event's id and released after either branch.
			session = NgnMessagingSession.getSession(args.getSessionId());
			NgnMessagingSession.releaseSession(session);
		}
	};

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		peoplemodelclass p = (peoplemodelclass) mpeopleAdapter
				.getItem(position);
		String name, number;
		// For a typed-in entry, the name field holds the number itself; the contact lookup
		// supplies a display name and falls back to that number.
		if (p.issendsmsto) {
			number = p.name;
			name = ContactHelper.getContactNameFromPhone(getActivity(), p.name);
			if (name == null)
				name = p.name;
		} else {
			name = p.name;
			number = p.phone;
		}
		setcontact_to(name, number);
	}

	void send_button_lisener() {
		// Empty text only shows a prompt; nothing is sent or stored.
		if (messageEditText.getText().length() > 0) {

			Date currDate = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String currDateStr = dateFormat.format(currDate);
			// A send is attempted only while the SIP registration is CONNECTED; otherwise UIHelper
			// shows its default dialog.
			if (msipHelper.getifregistered() == NgnSipSession.ConnectionState.CONNECTED) {
				// With no recipient yet but text in the number field, that text is adopted through
				// setcontact_to and the method calls itself again, so the send continues with
				// mNumber set.
				if(mNumber.length()<1&&numberEditText.getText().length()>0){
					String name = ContactHelper.getContactNameFromPhone(getActivity(), numberEditText.getText().toString());
					if(name==null)
						name = numberEditText.getText().toString().replace(" ", "");
					String number =  numberEditText.getText().toString().replace(" ", "");
					setcontact_to(name, number);
					send_button_lisener();
					return;
				}else if(mNumber.length()<1){
					UIHelper.showdilog(getActivity(), "Please fill number fieled");
					return;
				}
				
				// A fresh UUID per send links the outgoing SIP message, the inserted row and the
				// later broadcast.
				UUID msg_callid = UUID.randomUUID();
				boolean sent = sendMessage(msg_callid);
				if (sent) {
					// The row is inserted with both trailing values at 0; message_reciver later
					// sets its state to 200 or 407 through last_message_id.
					last_message_id = MessagesHelper.insertMessageList(
							getActivity().getContentResolver(), mNumber,
							messageEditText.getText().toString(), currDateStr,
							0, 0,
							msg_callid);
					// Cleared only after the text has been read for the insert; clearing also
					// fires the text watcher, which resets the counter to 0/1.
					messageEditText.setText("");
					mAdapter.isnewview = true;
				} else {
					last_message_id = MessagesHelper.insertMessageList(
							getActivity().getContentResolver(), mNumber,
							messageEditText.getText().toString(), currDateStr,
							0, 0,
							msg_callid);
					messageEditText.setText("");
					mAdapter.isnewview = true;
				}
			} else {
				UIHelper.showdilog(getActivity());
			}
		} else {
			UIHelper.showdilog(getActivity(), "please fill message field");
		}
		return;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The message TextView's tag holds the row _id as a string, which the delete query later
		// uses.
		TextView tv = (TextView) view.findViewById(R.id.list_message_text);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The item order matters: index 0 copies and index 1 deletes, matching the switch in
		// onmessageoptionclicklistener.
		builder.setTitle("Message Options").setItems(
				new String[] { "Copy Text", "Delete" },
				new onmessageoptionclicklistener(tv.getTag().toString(), tv.getText()
						.toString(), getActivity()));
		AlertDialog alert_dilog = builder.create();
		alert_dilog.show();

		return false;
	}

	class onmessageoptionclicklistener implements DialogInterface.OnClickListener {

		String number, text, id;
		Context ctx;

		/**
		 * The id and the text are captured when the dialog opens, so they stay fixed even if the
		 * list changes before a choice is made.
		 */
		public onmessageoptionclicklistener(String id, String text, Context ctx) {
			this.id = id;
			this.text = text;
			this.ctx = ctx;
		}

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				ClipboardManager clipboard = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", text);
				clipboard.setPrimaryClip(clip);
				break;
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("Delete Message?");

				builder.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The row's number is read before the delete, because the row and
								// its number_list value are gone afterwards.
								Cursor c = getActivity().getContentResolver()
										.query(DialNeoContentProvider.MESSAGE_LIST_URI,
												null, "_id=?",
												new String[] { id }, null);
								String own_no = null;
								if (c.moveToFirst()) {
									own_no = c.getString(c
											.getColumnIndex("number_list"));
								}
								c.close();
								getActivity()
										.getContentResolver()
										.delete(DialNeoContentProvider.MESSAGE_LIST_URI,
												"_id=?", new String[] { id });
								if (own_no != null) {
									// Update the thread preview with the newest remaining message, or drop the thread
									c = getActivity().getContentResolver()
											.query(DialNeoContentProvider.MESSAGE_LIST_URI,
													null,
													"number_list=?",
													new String[] { own_no },
													"_id DESC LIMIT 1");
									// Sorting by _id DESC with LIMIT 1 picks the most recently
									// inserted remaining message, not the one with the latest
									// date.
									if (c.moveToFirst()) {
										String lastmsg = c
												.getString(c
														.getColumnIndex("message_text_list"));
										ContentValues cv = new ContentValues();
										cv.put("message_text", lastmsg);
										c.close();
										getActivity()
												.getContentResolver()
												.update(DialNeoContentProvider.MESSAGE_THREAD_URI,
														cv,
														"number=?",
														new String[] { own_no });
									} else {
										// No messages are left for that number, so the whole
										// thread entry is deleted.
										getActivity()
												.getContentResolver()
												.delete(DialNeoContentProvider.MESSAGE_THREAD_URI,
														"number=?",
														new String[] { own_no });
										c.close();
									}
								}

							}
						});
				builder.setNegativeButton("Cancle", null);
				AlertDialog d = builder.create();
				d.show();
				break;
			default:
				break;
			}
		}
	}

}

/*
 * Asks for the user's own number in a dialog, prefilled from and saved back to preferences, then
 * asks the provider to call the user back. The request runs on a new thread. It fills the web
 * call-back URL template with both numbers and the stored login, then fetches the result as XML.
 * The outcome is shown as a toast, posted back through a Handler made on the calling thread. Build
 * the dialog with newInstance so the target number is in the arguments.
 */
package com.nordanex.dialneo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.nordanex.dialneo.op_code.opcode_utils;
import com.nordanex.dialneo.op_code_models.APIApplication;
import com.nordanex.dialneo.utils.ApiStringParser;
import com.nordanex.dialneo.utils.SharedPrefHelper;
import com.nordanex.dialneo.utils.WebServiceHelper;

import org.w3c.dom.Document;

/**
 * Easy Call-Back: asks for the user's own number (kept under MY_NUMBER), then asks the
 * operator's WebCallBack API to call the user and connect the number.
 */
public class CallbackNumberDialog extends DialogFragment {

	static final String ARG_NUMBER = "number";

	/**
	 * The target number travels in the arguments, so it survives the fragment being re-created.
	 */
	public static CallbackNumberDialog newInstance(String number) {
		CallbackNumberDialog dialog = new CallbackNumberDialog();
		Bundle args = new Bundle();
		args.putString(ARG_NUMBER, number);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The application context is used because the toast and the preference writes can run
		// after the dialog and its activity are gone.
		final Context context = getActivity().getApplicationContext();
		final String number = getArguments().getString(ARG_NUMBER);
		final EditText own = new EditText(getActivity());
		own.setInputType(InputType.TYPE_CLASS_PHONE);
		own.setHint("Your phone number");
		own.setText(SharedPrefHelper.getvalue(SharedPrefHelper.MY_NUMBER, context));
		return new AlertDialog.Builder(getActivity()).setTitle("Easy Call-Back")
				.setMessage("We call you at this number, then connect you to " + number + ".").setView(own)
				.setPositiveButton("Call me back", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String mine = own.getText().toString().trim();
						// An empty entry saves nothing and sends nothing; the dialog still closes
						// on the button, so the user has to open it again.
						if (mine.length() == 0) {
							Toast.makeText(context, "Enter your own phone number for the call-back", Toast.LENGTH_LONG).show();
							return;
						}
						// Saved before the request, so the next dialog is prefilled even if the
						// provider refuses.
						SharedPrefHelper.setdata(SharedPrefHelper.MY_NUMBER, mine, context);
						requestCallback(context, mine, number);
					}
				}).setNegativeButton("Cancel", null).create();
	}

	/**
	 * The Handler binds to the caller's thread, so call this from a thread with a Looper, such as
	 * the main thread; the network work happens off it.
	 */
	static void requestCallback(final Context context, final String mine, final String number) {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// With no call-back API configured for this operator, no request is made and the
				// result is a refusal.
				APIApplication api = opcode_utils.getApi(context, APIApplication.TYPE_WEB_CALLBACK);
				boolean accepted = false;
				if (api != null) {
					ApiStringParser.setSrcNumber(mine);
					ApiStringParser.setDstNumber(number);
					ApiStringParser.setAuth(SharedPrefHelper.getvalue("username", context),
							SharedPrefHelper.getvalue("password", context));
					// parseData reads the numbers and credentials set just above, so these setters
					// must run first.
					String url = ApiStringParser.parseData(api.APIURL);
					Document answer = url == null ? null : WebServiceHelper.getxmldocument(url);
					// Accepted only when a document came back and it has no element named Error
					// anywhere; a null URL or a failed fetch both count as refused.
					accepted = answer != null && answer.getElementsByTagName("Error").getLength() == 0;
				}
				final String msg = accepted ? "Call-back requested: you will be called at " + mine
						: "The provider did not accept the call-back";
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}
}

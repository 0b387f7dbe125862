/*
 * Decides how an outgoing call is placed: through the SIP helper (VOIP), through the phone's own
 * dialer, through a callback service, or by dialing a call-through number with the target number
 * appended. makecall either routes the call at once from stored preferences and the network mode,
 * or shows a chooser dialog whose handlers call the same routing methods. All of these share the
 * number, context and optional number field saved on the instance. The callback path needs the
 * ActionBarActivity passed to the three-argument constructor. The call-through path uses the
 * location last geocoded into DialNeoLocationService and falls back to a list of countries.
 */
package com.nordanex.dialneo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nordanex.dialneo.CallbackNumberDialog;
import com.nordanex.dialneo.DialNeoDBHelper;
import com.nordanex.dialneo.R;
import com.nordanex.dialneo.UImodels.UIHelper;
import com.nordanex.dialneo.op_code.opcode_utils;
import com.nordanex.dialneo.op_code_models.APIApplication;
import com.nordanex.dialneo.op_code_models.IvrApplication;
import com.nordanex.dialneo.sip.SipHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CallOptionsHelper {
    EditText number_field;
    Context mcontext;
    SipHelper mSipHelper;
    long contact_id;
    String numb;
    static CallOptionsHelper obj;
    ActionBarActivity mActivity;

    /**
     * Each constructor fills only some fields. mSipHelper, numb and contact_id are set only by
     * makecall, so the dialogs that dial numb or use the SIP helper depend on makecall having run
     * first.
     */
    public CallOptionsHelper(EditText tv) {
        number_field = tv;
    }

    public CallOptionsHelper(Context con) {
        mcontext = con;
    }

    public CallOptionsHelper(Context con, EditText tv, Activity a) {
        mcontext = con;
        number_field = tv;
        mActivity = (ActionBarActivity) a;
    }

    public CallOptionsHelper() {

    }

    /**
     * When isextended is true, the chooser includes the callback and call-through rows. Otherwise
     * the preferences decide: with "always ask" on, the extended chooser is shown anyway; with it
     * off, the network mode selects VOIP or the phone dialer.
     */
    public void makecall(String number, Context con, long con_id, boolean isextended) {
        mSipHelper = SipHelper.getInstance(con);
        numb = number;
        contact_id = con_id;
        mcontext = con;
        if (isextended) {
            show_pickup_dialog(isextended);
        } else {
            Log.e("Babo", "calling");
            if (!SharedPrefHelper.getboolvalue("always_ask_enabled", con)) {
                int con_mode = NetworkConnectionMode.getMode(con);
                // A mode other than 1 or 2 matches no case, so no call is placed and the field is
                // not cleared.
                switch (con_mode) {

                    // wifi connection
                    case 2:
                        if (SharedPrefHelper.getboolvalue("wifi_viop_enabled", con)) {
                            // The number field is cleared only after the call is handed off; it
                            // may be null when a constructor without an EditText was used.
                            mSipHelper.makeOutgoingCall(con, con_id, number);
                            if (number_field != null)
                                number_field.setText("");
                        } else {
                            call_defaul_dialer();
                        }
                        break;
                    // mobile data connection
                    case 1:
                        if (SharedPrefHelper.getboolvalue("mobile_viop_enabled", con)) {
                            mSipHelper.makeOutgoingCall(con, con_id, number);
                            if (number_field != null)
                                number_field.setText("");
                        } else {
                            call_defaul_dialer();
                        }
                        break;
                }
            } else {
                show_pickup_dialog(true);
            }
        }
    }

    void call_defaul_dialer() {
        // ACTION_CALL starts the call directly rather than opening the dialer for confirmation.
        String url = "tel:" + numb;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        mcontext.startActivity(intent);
        if (number_field != null)
            number_field.setText("");
    }

    /**
     * The second option is offered only when the WebCallBack API is configured. The item positions
     * match the switch cases below.
     */
    void call_defaul_callback() {
        String[] items;

        if (opcode_utils.getApi(mcontext, APIApplication.TYPE_WEB_CALLBACK) != null)
            items = new String[]{"DID Call-Back",
                    "Easy Call-Back"};
        else
            items = new String[]{"DID Call-Back"};

        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext)
                .setTitle("Choose calling method");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                switch (which) {
                    case 0:
                        ArrayList<IvrApplication> data_list = opcode_utils.getAll_IVR_options(mcontext, true);
                        // Dials the first entry of the list returned for the flag true.
                        String url = "tel:" + data_list.get(0).number;
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                        mcontext.startActivity(intent);
                        if (number_field != null)
                            number_field.setText("");
                        break;
                    case 1:
                        show_callback_number_pichup();
                        break;
                    default:
                        break;
                }
            }

        });

        builder.show();

    }

    void show_callback_number_pichup() {
        CallbackNumberDialog dilog = CallbackNumberDialog.newInstance(numb);
        // Uses mActivity's support fragment manager, so this works only when the three-argument
        // constructor supplied an ActionBarActivity.
        dilog.show(mActivity.getSupportFragmentManager(), "test");
    }

    void call_voip_calltrough(String calltrough_number) {
        // A comma in a tel URI is a pause, so the access number is dialed first and numb is sent
        // after the pause, as in "tel:5550100,12345".
        String url = "tel:" + calltrough_number + "," + numb;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
        mcontext.startActivity(intent);
        if (number_field != null)
            number_field.setText("");
    }

    /**
     * Positions 0 and 1 are always VOIP and Mobile. CallBack and Pin-Less Dialing follow when
     * added; Pin-Less Dialing alone sits at position 2 and is handled as case 3.
     */
    void show_pickup_dialog(boolean isextended) {
        ArrayList<String> items = new ArrayList<String>();

        ArrayList<Integer> icons = new ArrayList<Integer>();

        items.add("VOIP");
        items.add("Mobile");
        icons.add(R.drawable.call_earth);
        icons.add(R.drawable.call_mobile);
        if (isextended) {
            boolean addback = false;
            boolean addtrough = false;
            // Scans every row of ivrapplication. Each flag becomes true if any row has that
            // purpose, so each extra option is added at most once, with its icon at the same index
            // as its label.
            SQLiteDatabase db = new DialNeoDBHelper(mcontext).getReadableDatabase();
            Cursor c = db.query("ivrapplication", null, null, null, null, null, null);
            while (c.moveToNext()) {
                if (c.getString(c.getColumnIndex("ivr_purpose")).equals("CallBack")) {
                    addback = true;
                } else if (c.getString(c.getColumnIndex("ivr_purpose")).equals("CallThrough")) {
                    addtrough = true;
                }

            }
            c.close();
            db.close();
            if (addback) {
                icons.add(R.drawable.call_back);
                items.add("CallBack");
            }
            if (addtrough) {
                icons.add(R.drawable.call_through);
                items.add("Pin-Less Dialing");
            }

        }

        ListAdapter adapter = new ArrayAdapterWithIcon(mcontext, items, icons);

        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext)
                .setTitle("Choose calling method")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Maps the tapped row to a case. With items [VOIP, Mobile, Pin-Less
                        // Dialing], tapping row 2 finds "Pin-Less Dialing", not "CallBack", so it
                        // switches on 3 (call-through). With all four items, row 2 is CallBack and
                        // row 3 is call-through.
                        switch (item == 2 && !"CallBack".equals(items.get(item)) ? 3 : item) {

                            case 0:
                                mSipHelper.makeOutgoingCall(mcontext, -1, numb);
                                if (number_field != null)
                                    number_field.setText("");
                                break;
                            case 1:
                                call_defaul_dialer();
                                break;
                            case 2:

                                call_defaul_callback();


                                break;
                            case 3:
                                //call through
                                if (DialNeoLocationService.lastlocationupdate != null && (int) ((new Date().getTime() - DialNeoLocationService.lastlocationupdate.getTime()) / (3600 * 1000)) <= 24
                                		) {
                                    // Looks up a call-through number for the city and country last
                                    // stored by the location classes.
                                    String calltrough_number = opcode_utils.getCallTrough(mcontext, DialNeoLocationService.city_name, DialNeoLocationService.country_name);
                                    if (calltrough_number != null)
                                        call_voip_calltrough(calltrough_number);
                                    else
                                        UIHelper.showdilog(mcontext, "No Call-Through service in your country");
                                } else {
                                    show_country_pickup_dialog();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });

        builder.show();
    }

    /**
     * Maps the tapped row index straight to data_list, so the rows must be built in the same order
     * as data_list, as show_country_pickup_dialog does.
     */
    class oncalloptionclicklistener implements DialogInterface.OnClickListener {

        ArrayList<IvrApplication> data_list = null;

        public oncalloptionclicklistener(ArrayList<IvrApplication> data_list) {
            this.data_list = data_list;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            call_voip_calltrough(data_list.get(which).number);
        }

    }

    void show_country_pickup_dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setTitle("Select Service Option");
        // Each row reads "country (city)", one per entry returned for the flag false, in list
        // order.
        ArrayList<IvrApplication> data_list = opcode_utils.getAll_IVR_options(mcontext, false);
        oncalloptionclicklistener listener_alert = new oncalloptionclicklistener(data_list);
        ArrayList<String> data_source = new ArrayList<String>();
        for (IvrApplication ivr : data_list) {

            data_source.add(ivr.country_name + " (" + ivr.city_name + ")");
        }

        builder.setItems(data_source.toArray(new String[data_source.size()]), listener_alert);
        builder.show();
    }

    public void showcalback_dialog() {
        // Nothing is shown when the list for the flag true is empty. Otherwise a single CallBack
        // row opens call_defaul_callback.
        ArrayList<IvrApplication> data_list = opcode_utils.getAll_IVR_options(mcontext, true);
        if (data_list.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
            builder.setTitle("Select Service Option");

            ListAdapter adapter = new ArrayAdapterWithIcon(mcontext, new String[]{"CallBack"}, new Integer[]{R.drawable.call_back});

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    call_defaul_callback();
                }
            });
            builder.show();
        }


    }

    /**
     * Shows each text row with the drawable at the same index as a left icon, so images must hold
     * at least as many entries as items.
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
            textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            // Converts 12 dp to pixels for the screen density, for example 24 px on a display with
            // density 2.0.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()
                    )
            );
            return view;
        }
    }
}

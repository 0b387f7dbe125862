/*
 * Reacts to connectivity broadcasts by deciding when the SIP stack must re-register. It tracks the
 * last connected network kind (-1 none, 1 mobile, 2 wifi) and forces registration when a mobile or
 * wifi network connects after none or with a different kind than before. During an active call, a
 * wifi that returns with the same IP and network id within 15 seconds of a loss skips
 * re-registration. Wifi details and the time of the last loss are recorded after the decision, so
 * each check compares against the previous event.
 */
package com.nordanex.dialneo.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import org.doubango.ngn.sip.NgnAVSession;

public class ConnectionChangedReceiver extends BroadcastReceiver {


    static final String tag = "ConnectionChangedReceiver";
    boolean iswifion;
    boolean ismobileon;
    /**
     * IP and network id of the last connected wifi, read by forceRegister on a later event.
     */
    int last_known_wifi_ip;
    int last_known_wifi_id;
    Runnable r=new Runnable() {
        @Override
        public void run() {
            isrunned=false;
        }
    };
    /**
     * Starts at -1, so the first mobile or wifi connection after creation always forces
     * registration.
     */
    int lastknownconectedtype=-1;
    boolean isrunned=false;
    Handler handler;


    public ConnectionChangedReceiver() {
        handler=new Handler();
    }

    /**
     * Reads wifi info only while the network reports connected; otherwise the previously recorded
     * IP and id are kept.
     */
    void recordWifi(NetworkInfo networkInfo,Context context)
    {
        if (networkInfo.isConnected()) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null) {
                last_known_wifi_ip=wifiInfo.getIpAddress();
                last_known_wifi_id=wifiInfo.getNetworkId();
                Log.d(tag,"wifi: network ip"+last_known_wifi_ip);

            }

        }

    }
    /**
     * Seconds since the epoch; it starts at 0, which keeps the 15-second window in forceRegister
     * closed until a loss is recorded.
     */
    long last_no_connection;
    void forceRegister(Context context,NetworkInfo networkinfo)
    {
        SipHelper helper= SipHelper.getInstance(context);
        // The wifi shortcut applies only while at least one audio/video session exists; otherwise
        // registration always proceeds.
        if(NgnAVSession.getSessions().size()>0)
        {
            if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                // Same wifi came back shortly after losing connectivity during a call: skip re-registration
                if(wifiInfo.getIpAddress()==last_known_wifi_ip&&wifiInfo.getNetworkId()==last_known_wifi_id)
                {
                    // Example: loss recorded at 1000 s, wifi back at 1010 s gives 10 < 15, so
                    // registration is skipped; back at 1016 s gives 16, so it proceeds.
                    if((System.currentTimeMillis()/1000)-last_no_connection<15)
                    {
                        Log.e(tag, "Error we are handling!!!!!!");
                        return;
                    }
                }

            }
        }

        helper.forceRegistration();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.d(tag, "Network Change event");
            boolean noConnectivity = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            NetworkInfo aNetworkInfo = (NetworkInfo) intent.getExtras().get(
                    ConnectivityManager.EXTRA_NETWORK_INFO);
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // The active network is used only for the log lines below; all decisions use the
            // network named in the broadcast.
            NetworkInfo aNetworkInfoActive = connMgr.getActiveNetworkInfo();

            Log.d(tag, "state: "
                    + aNetworkInfo.getState().toString()
                    + ", network: " + aNetworkInfo.getTypeName()
                    + ", Reason: " + aNetworkInfo.getReason());



            if (noConnectivity) {
                if(aNetworkInfoActive!=null)
                {
                    Log.d(tag,"active network conected is "+aNetworkInfoActive.isConnected());
                }
                else
                {
                    Log.d(tag,"active network is null");
                }

                Log.d(tag, "No Connection");
                // Resetting to -1 makes the next mobile or wifi connection force registration even
                // if it is the same kind as before.
                lastknownconectedtype=-1;
            }
            if (aNetworkInfo.isAvailable()&&aNetworkInfo.isConnected()) {
                if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE||aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    int currentnetworktype=0;

                    if (aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.d(tag, "Current Connection Type Moblie");
                        currentnetworktype=1;
                    } else {
                        Log.d(tag, "Current Connection Type NOT Moblie");
                        currentnetworktype=2;
                    }

                            // Example: wifi (2) was last, mobile (1) connects: 2 != 1, so the type
                            // becomes 1 and registration is forced; another mobile event then
                            // needs none.
                            if (lastknownconectedtype == -1) {
                                lastknownconectedtype = currentnetworktype;
                                forceRegister(context,aNetworkInfo);
                                Log.d(tag, "Force Register Previewsly no Network was available");
                            } else if (lastknownconectedtype != currentnetworktype) {
                                lastknownconectedtype = currentnetworktype;
                                forceRegister(context,aNetworkInfo);
                                Log.d(tag, "Force Register NetWork Type Changed");
                            } else {
                                Log.d(tag, "NO Register needed");
                            }


                }
            }
            // recordWifi runs after the re-registration checks, so forceRegister compares this wifi
            // with the one recorded before.
            if (aNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                recordWifi(aNetworkInfo,context);
            }
            if(noConnectivity)
            {
                // Stored in seconds to match the 15-second comparison in forceRegister.
                last_no_connection=System.currentTimeMillis()/1000;
            }
        }
    }
}
